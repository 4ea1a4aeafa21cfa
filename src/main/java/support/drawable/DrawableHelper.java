/*
 * Returns a Drawable for a resource id with a single static call that passes the context and id
 * unchanged to d0_2.d().f. Besides that, the class holds only the constant null EMPTY.
 */
package support.drawable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.d0_2;

import java.util.WeakHashMap;

@SuppressLint("RestrictedAPI")
public final class DrawableHelper {

    public static final Object EMPTY = null;

    static {
        new ThreadLocal<>();
        new WeakHashMap<>(0);
    }

    /**
     * Loads a drawable through AppCompat's shared resource manager.
     */
    public static Drawable getDrawable(Context context, int resource) {
        return d0_2.d().f(context, resource);
    }
}
