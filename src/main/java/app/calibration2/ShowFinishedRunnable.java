/*
 * Posted task that switches to the finished screen. It drops any snackbar, shows the finished
 * layout over a hidden background, and after two seconds hands over to FinishedTimeoutRunnable.
 */
package app.calibration2;

import android.view.View;

public final class ShowFinishedRunnable implements Runnable {

    public final WirelessCalibrationFragment fragment;

    public ShowFinishedRunnable(final WirelessCalibrationFragment wirelessCalibrationFragment) {
        fragment = wirelessCalibrationFragment;
    }

    @Override
    public void run() {
        if (fragment.snackbar != null) {
            fragment.snackbar.dismiss();
        }
        fragment.calibrationFinishedLayout.setVisibility(View.VISIBLE);
        fragment.backgroundLayout.setVisibility(View.GONE);
        fragment.calibrationFinishedLayout.postDelayed(new FinishedTimeoutRunnable(fragment), 2000);
    }
}
