/*
 * Dismiss callback for a tooltip dialog that sets the controller's connectionDialog back to null,
 * so MainFlowController stops holding the closed dialog.
 */
package app.listeners;

import cyteria.tooltip.TooltipDialogFragment;

public final class DialogDismissListener implements TooltipDialogFragment.DismissCallback {
    public final MainFlowController controller;

    public DialogDismissListener(MainFlowController arg1) {
        super();
        this.controller = arg1;
    }

    @Override  // cyteria.tooltip.TooltipDialogFragment$DismissCallback
    public void onDismiss() {
        controller.connectionDialog = null;
    }
}
