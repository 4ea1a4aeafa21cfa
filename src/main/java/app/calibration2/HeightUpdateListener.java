/*
 * Drives the card's height during the expand animation. On each frame, the animator's integer
 * value is written into a LayoutParams shared with WidthUpdateListener and reapplied to
 * backgroundLayout.
 */
package app.calibration2;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

public final class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    @NonNull
    private final CalibrationIntroDialog fragment;

    @NonNull
    private final ViewGroup.LayoutParams layoutParams;

    public HeightUpdateListener(@NonNull CalibrationIntroDialog fragment, @NonNull ViewGroup.LayoutParams layoutParams) {
        this.fragment = fragment;
        this.layoutParams = layoutParams;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator a) {
        int animatedValue = (Integer) a.getAnimatedValue();
        // Because the same LayoutParams also holds the width being animated, each setLayoutParams
        // pushes both current values at once.
        this.layoutParams.height = animatedValue;
        this.fragment.backgroundLayout.setLayoutParams(this.layoutParams);
    }

}
