/*
 * Calibration result listener that ignores the result code: on any outcome it clears the owner's
 * reconnectDialog field, then calls dismissAllDialogs on the owner.
 */
package app.listeners;

import app.calibration.CalibrationDialogFragment;

public final class ClearPendingDialogListener implements CalibrationDialogFragment.CalibrationResultListener
{
    public final MainFlowController owner;

    public ClearPendingDialogListener(final MainFlowController owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onResult(int i) {
        final MainFlowController owner = this.owner;
        owner.reconnectDialog = null;
        owner.dismissAllDialogs();
    }
}
