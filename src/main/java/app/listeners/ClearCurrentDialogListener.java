package app.listeners;

import app.calibration.CalibrationDialogFragment;

public final class ClearCurrentDialogListener implements CalibrationDialogFragment.CalibrationResultListener
{
    public final MainFlowController owner;

    public ClearCurrentDialogListener(final MainFlowController owner) {
        super();
        this.owner = owner;
    }

    /**
     * The result code is ignored. Any outcome drops scanDialog before all dialogs are
     * dismissed.
     */
    @Override
    public final void onResult(int i) {
        final MainFlowController owner = this.owner;
        owner.scanDialog = null;
        owner.dismissAllDialogs();
    }
}
