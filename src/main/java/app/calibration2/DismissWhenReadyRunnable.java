/*
 * Posted task that closes the calibration fragment if the fragment is still resumed when the task
 * runs. Otherwise it only rewinds the progress animation to zero and leaves the fragment open.
 */
package app.calibration2;

public final class DismissWhenReadyRunnable implements Runnable {
    public final WirelessCalibrationFragment wirelessCalibrationFragment;

    public DismissWhenReadyRunnable(final WirelessCalibrationFragment wirelessCalibrationFragment) {

        this.wirelessCalibrationFragment = wirelessCalibrationFragment;
    }

    @Override
    public void run() {
        if (wirelessCalibrationFragment.isResumed()) {
            wirelessCalibrationFragment.dismiss();
        } else {
            wirelessCalibrationFragment.animationView.setProgress(0);
        }
    }
}
