/*
 * Deferred step that passes its delay and flag to the fragment's TooltipController.scheduleHide.
 * It does nothing if the fragment has lost its context or has no controller yet.
 */
package app.scanner;

public final class DelayedStateUpdateTask implements Runnable {
    
    public final ResultsFragment fragment;
    public final boolean flag;
    public final long delayMillis;
    
    public DelayedStateUpdateTask(ResultsFragment fragment, boolean flag, long delayMillis) {
        this.fragment = fragment;
        this.flag = flag;
        this.delayMillis = delayMillis;
    }
    
    @Override
    public final void run() {
        // A null context means the fragment is no longer attached, so its controller is left
        // alone.
        if (fragment.getContext() == null) return;
        if (fragment.tooltipController != null) {
            TooltipController controller = fragment.tooltipController;
            long delay = delayMillis;
            boolean flag = this.flag;
            controller.scheduleHide(delay, flag);
        }
    }
}
