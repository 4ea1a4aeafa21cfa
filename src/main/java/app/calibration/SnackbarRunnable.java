/*
 * Runnable that switches the dialog to its calibration-finished display. It dismisses any showing
 * snackbar, shows the finished layout and hides the background, then schedules ResetViewsRunnable
 * to run 2000 ms later on the finished layout, which either dismisses the dialog or restores its
 * idle views.
 */
package app.calibration;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public final class SnackbarRunnable implements Runnable {
    public final CalibrationDialogFragment fragment;

    public SnackbarRunnable(CalibrationDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        CalibrationDialogFragment calibrationDialogFragment = this.fragment;
        Snackbar snackbar = calibrationDialogFragment.snackbar;
        // The snackbar field may be null when none was shown.
        if (snackbar != null) {
            snackbar.dismiss();
        }
        calibrationDialogFragment.calibrationFinishedLayout.setVisibility(View.VISIBLE);
        calibrationDialogFragment.backgroundLayout.setVisibility(View.GONE);
        // Posting on the finished layout ties the delayed reset to that view's message queue.
        calibrationDialogFragment.calibrationFinishedLayout.postDelayed(new ResetViewsRunnable(calibrationDialogFragment), 2000L);
    }
}
