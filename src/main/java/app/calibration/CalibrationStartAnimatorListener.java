/*
 * Animator listener that returns the dialog to its pre-calibration state. At the start of the
 * animation it hides the support layout and fades out the cancelled and full-screen bottom
 * layouts. At the end it restarts the background ripple, allows outside touches, zeroes the
 * calibration animation, relabels and enables the start button, shows the top and bottom layouts,
 * resumes the small video and fades the tooltip area back in.
 */
package app.calibration;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.cyteria.ixlanor.ai.plumbing.R;

public final class CalibrationStartAnimatorListener extends AnimatorListenerAdapter {
    public final CalibrationDialogFragment fragment;

    public CalibrationStartAnimatorListener(CalibrationDialogFragment calibrationDialogFragment) {
        this.fragment = calibrationDialogFragment;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        CalibrationDialogFragment calibrationDialogFragment = this.fragment;
        // The support layout is hidden at once while the other layouts fade, so it is gone before
        // the fades finish.
        calibrationDialogFragment.supportLayout.setVisibility(View.GONE);
        CalibrationDialogFragment.fadeOut(calibrationDialogFragment.calibrationCancelledLayout);
        CalibrationDialogFragment.fadeOut(calibrationDialogFragment.fullScreenBottomLayouts);
        super.onAnimationStart(animator);
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        CalibrationDialogFragment calibrationDialogFragment = this.fragment;
        calibrationDialogFragment.rippleAnimation.animateBackground();
        // Outside touches are allowed again only once the dialog is back in its idle state.
        calibrationDialogFragment.outsideTouchEnabled = true;
        // Progress is reset to 0 so the next calibration's animation starts from the beginning.
        calibrationDialogFragment.calibrationAnimation.setProgress(0);
        calibrationDialogFragment.startStopButton.setText(R.string.start_calibration);
        calibrationDialogFragment.startStopLayout.setEnabled(true);
        calibrationDialogFragment.topLayout.setVisibility(View.VISIBLE);
        calibrationDialogFragment.bottomLayouts.setVisibility(View.VISIBLE);
        calibrationDialogFragment.playSmallVideo();
        CalibrationDialogFragment.fadeIn(calibrationDialogFragment.tooltipBottomLayout);
        super.onAnimationEnd(animator);
    }
}
