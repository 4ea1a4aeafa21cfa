/*
 * Sets a view to VISIBLE as soon as an animation starts, so a fade-in can run on a view that was
 * GONE; RevealAnimatorListener uses it for the full-screen controls.
 */
package app.calibration2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.annotation.NonNull;

public final class VisibleOnStartListener extends AnimatorListenerAdapter {

    @NonNull
    private final View targetView;

    public VisibleOnStartListener(@NonNull View targetView) {
        this.targetView = targetView;
    }

    @Override
    public final void onAnimationStart(Animator a) {
        super.onAnimationStart(a);
        this.targetView.setVisibility(View.VISIBLE);
    }
}
