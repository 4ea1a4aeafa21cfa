/*
 * Posted work that dismisses the calibration dialog if it is resumed, and otherwise only resets
 * its calibration animation progress to 0.
 */
package app.calibration;

public final class DismissOrResetRunnable implements Runnable {
    public final CalibrationDialogFragment fragment;

    public DismissOrResetRunnable(CalibrationDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        CalibrationDialogFragment fragment = this.fragment;
        if (fragment.isResumed()) {
            fragment.dismiss();
        } else {
            fragment.calibrationAnimation.setProgress(0);
        }
    }
}
