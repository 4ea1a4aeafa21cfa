/*
 * Holds a context, an initially empty list, and optional target and listener references, plus a
 * nested show and hide callback interface. The listener field is typed HostListener, not the
 * nested Listener.
 */
package ui.host;

import android.content.Context;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ViewHost {

    @Nullable
    public LocationResultHandler target;
    @Nullable
    public HostListener          listener;
    @NotNull
    public final Context         context;
    @NotNull
    public final ArrayList       queue;

    public ViewHost(@NotNull Context context) {
        this.context = context;
        this.queue = new ArrayList<>();
    }

    public interface Listener {

        void onShow();

        void onHide();
    }

}
