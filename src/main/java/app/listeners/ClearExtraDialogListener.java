package app.listeners;

import app.calibration.CalibrationDialogFragment;

public final class ClearExtraDialogListener implements CalibrationDialogFragment.CalibrationResultListener
{
    public final MainFlowController owner;

    public ClearExtraDialogListener(final MainFlowController owner) {
        super();
        this.owner = owner;
    }

    /**
     * The result code is ignored. Any outcome drops the calibration dialog before all dialogs are
     * dismissed.
     */
    @Override
    public final void onResult(int i) {
        final MainFlowController owner = this.owner;
        owner.dialog = null;
        owner.dismissAllDialogs();
    }
}
