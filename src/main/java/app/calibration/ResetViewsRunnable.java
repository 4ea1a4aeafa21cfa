/*
 * Runnable that ends the calibration-finished display: a resumed dialog is dismissed, otherwise
 * the finished layout is hidden, the top and bottom layouts shown again and the calibration
 * animation progress reset to 0.
 */
package app.calibration;

import android.view.View;

public final class ResetViewsRunnable implements Runnable {
    public final CalibrationDialogFragment fragment;

    public ResetViewsRunnable(CalibrationDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        CalibrationDialogFragment calibrationDialogFragment = this.fragment;
        // A resumed dialog is dismissed and the view resets are skipped.
        if (calibrationDialogFragment.isResumed()) {
            calibrationDialogFragment.dismiss();
            return;
        }
        calibrationDialogFragment.calibrationFinishedLayout.setVisibility(View.GONE);
        calibrationDialogFragment.bottomLayouts.setVisibility(View.VISIBLE);
        calibrationDialogFragment.topLayout.setVisibility(View.VISIBLE);
        calibrationDialogFragment.calibrationAnimation.setProgress(0);
    }
}
