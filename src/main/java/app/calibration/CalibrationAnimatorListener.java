/*
 * Drives the dialog's switch from tutorial to a running calibration as an animator listener. When
 * the animation starts it pauses the small video and fades out the tooltip area. When it ends it
 * asks the presenter to start calibration, pauses the big video, swaps the tutorial layout for the
 * calibration-started and support layouts, and fades the full-screen bottom layouts in.
 */
package app.calibration;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class CalibrationAnimatorListener extends AnimatorListenerAdapter {
    /**
     * The dialog whose views and presenter both callbacks act on.
     */
    public final CalibrationDialogFragment fragment;

    public CalibrationAnimatorListener(CalibrationDialogFragment calibrationDialogFragment) {
        this.fragment = calibrationDialogFragment;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        CalibrationDialogFragment calibrationDialogFragment = this.fragment;
        calibrationDialogFragment.pauseSmallVideo();
        CalibrationDialogFragment.fadeOut(calibrationDialogFragment.tooltipBottomLayout);
        super.onAnimationStart(animator);
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        CalibrationDialogFragment calibrationDialogFragment = this.fragment;
        // Calibration is started only once the transition has finished, so the calibration views
        // are shown right after the scanner is asked to begin.
        calibrationDialogFragment.presenter.startCalibration();
        calibrationDialogFragment.pauseBigVideo();
        calibrationDialogFragment.tutorialAndVideoLayout.setVisibility(View.GONE);
        calibrationDialogFragment.calibrationStartedLayout.setVisibility(View.VISIBLE);
        calibrationDialogFragment.supportLayout.setVisibility(View.VISIBLE);
        CalibrationDialogFragment.fadeIn(calibrationDialogFragment.fullScreenBottomLayouts);
        super.onAnimationEnd(animator);
    }
}
