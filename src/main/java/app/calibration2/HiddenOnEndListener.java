/*
 * Sets a view to GONE when an animation ends; RevealAnimatorListener uses it so the faded-out
 * tooltip layout stops taking up layout space.
 */
package app.calibration2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.annotation.NonNull;

public final class HiddenOnEndListener extends AnimatorListenerAdapter {

    @NonNull
    private final View targetView;

    public HiddenOnEndListener(@NonNull View targetView) {
        this.targetView = targetView;
    }

    @Override
    public final void onAnimationEnd(Animator a) {
        super.onAnimationStart(a);
        this.targetView.setVisibility(View.GONE);
    }
}
