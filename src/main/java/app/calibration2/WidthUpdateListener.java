/*
 * Drives the card's width during the expand animation, writing each frame's integer value into a
 * LayoutParams shared with HeightUpdateListener.
 */
package app.calibration2;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

public final class WidthUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    @NonNull
    private final CalibrationIntroDialog fragment;

    @NonNull
    private final ViewGroup.LayoutParams layoutParams;

    public WidthUpdateListener(@NonNull CalibrationIntroDialog fragment, @NonNull ViewGroup.LayoutParams layoutParams) {
        this.fragment = fragment;
        this.layoutParams = layoutParams;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator a) {
        int animatedValue = (Integer) a.getAnimatedValue();
        // Reapplying the shared LayoutParams on each frame also carries the height set by the
        // other listener.
        this.layoutParams.width = animatedValue;
        this.fragment.backgroundLayout.setLayoutParams(this.layoutParams);
    }
}
