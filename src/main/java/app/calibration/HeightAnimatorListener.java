/*
 * Update listener that drives the background layout's height from an int animator. Each frame it
 * writes the animated value into the shared layout params and reapplies them so the new height
 * takes effect.
 */
package app.calibration;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

public final class HeightAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final CalibrationDialogFragment fragment;
    public final ViewGroup.LayoutParams layoutParams;

    public HeightAnimatorListener(CalibrationDialogFragment fragment, ViewGroup.LayoutParams layoutParams) {
        this.fragment = fragment;
        this.layoutParams = layoutParams;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        CalibrationDialogFragment calibrationDialogFragment = this.fragment;
        ViewGroup.LayoutParams layoutParams = this.layoutParams;
        // The animator must produce Integer values, such as one built with ofInt, or this cast
        // fails.
        layoutParams.height = ((Integer) valueAnimator.getAnimatedValue()).intValue();
        // Reapplying the params, not just mutating them, is what makes the view pick up the new
        // height.
        calibrationDialogFragment.backgroundLayout.setLayoutParams(layoutParams);
    }
}
