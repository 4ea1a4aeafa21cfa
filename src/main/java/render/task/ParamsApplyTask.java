/*
 * Passes a context and a list to the current renderer's updateTargets when run executes.
 */
package render.task;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class ParamsApplyTask implements Runnable {

    public final RenderController  controller;
    public final List              listeners;
    public final Context           context;


    public ParamsApplyTask(RenderController controller, ArrayList views, Context context) {
        this.controller = controller;
        // Keeps a reference to the caller's list, not a copy, so entries added before run executes
        // are still passed on.
        this.listeners = views;
        this.context = context;
    }

    @Override
    public void run() {
        controller.renderer.updateTargets(this.context, listeners);
    }

}
