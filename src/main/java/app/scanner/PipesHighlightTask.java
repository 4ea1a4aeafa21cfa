/*
 * Points a tooltip at the given pipes view and then calls onDelayedAction(4800, true) on the
 * fragment. The fragment's TooltipController is created on first use and is kept for later tasks.
 */
package app.scanner;

import android.view.View;

public final class PipesHighlightTask implements Runnable {
    
    public final ShowPipesTask task;
    public final View view;
    
    public PipesHighlightTask(ShowPipesTask task, View view) {
        this.task = task;
        this.view = view;
    }
    
    @Override
    public final void run() {
        ResultsFragment fragment = task.fragment;
        if (fragment.getContext() == null) return;
        // The controller is created lazily, so only the first run pays for it, and it anchors to
        // tooltipRoot.
        if (fragment.tooltipController == null) {
            fragment.tooltipController = new TooltipController(fragment.getActivity(), fragment.tooltipRoot);
        }
        TooltipController controller = fragment.tooltipController;
        controller._popupOffset = 1.5F;
        // The tooltip is shown later on the controller's handler, after the popup offset has been
        // set to 1.5 for this display.
        controller._handler.post(new TooltipPresenter(controller, view, task.gravity, true, view));
        fragment.onDelayedAction(4800L, true);
    }
}
