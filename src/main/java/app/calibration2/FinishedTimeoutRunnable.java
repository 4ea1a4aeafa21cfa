/*
 * Delayed task that ends the finished screen. A resumed fragment hands off to its presenter's
 * hideProgress, while a fragment that is not resumed gets its finished layout hidden, its top
 * layout shown and its progress reset.
 */
package app.calibration2;

import android.view.View;

public final class FinishedTimeoutRunnable implements Runnable {
    public final WirelessCalibrationFragment fragment;

    public FinishedTimeoutRunnable(final WirelessCalibrationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.isResumed()) {
            fragment.presenter.hideProgress();
        } else {
            fragment.calibrationFinishedLayout.setVisibility(View.GONE);
            fragment.topLayout.setVisibility(View.VISIBLE);
            fragment.animationView.setProgress(0);
        }
    }
}
