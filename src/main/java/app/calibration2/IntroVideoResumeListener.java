/*
 * Calibration result listener that ignores the reported step and asks the target intro dialog to
 * resume its big video.
 */
package app.calibration2;

import app.calibration.CalibrationDialogFragment;

public final class IntroVideoResumeListener implements CalibrationDialogFragment.CalibrationResultListener {

    public final CalibrationIntroDialog target;

    public IntroVideoResumeListener(CalibrationIntroDialog target) {
        this.target = target;
    }

    @Override
    public void onResult(int step) {
        target.resumeBigVideo();
    }
}
