/*
 * Dismiss callback that first clears the controller's tooltip field, so dismissTooltip no longer
 * reaches the closed dialog, and then forwards the dismissal to the wrapped listener when one was
 * given.
 */
package app.listeners;

import app.scanner.PopupDismissListener;
import cyteria.tooltip.TooltipDialogFragment;

public final class TooltipDismissListener implements TooltipDialogFragment.DismissCallback {
    public final TooltipDialogFragment.DismissCallback nextListener;
    public final MainFlowController mainController;

    public TooltipDismissListener(MainFlowController arg1, PopupDismissListener arg2) {
        super();
        this.mainController = arg1;
        this.nextListener = arg2;
    }
    @Override  // cyteria.tooltip.TooltipDialogFragment$DismissCallback
    public void onDismiss() {
        mainController.tooltip = null;
        if(nextListener != null) {
            nextListener.onDismiss();
        }
    }
}
