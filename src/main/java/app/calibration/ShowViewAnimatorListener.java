/*
 * Animator listener that makes its view visible as the animation starts, so a fade-in is visible
 * from its first frame.
 */
package app.calibration;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class ShowViewAnimatorListener extends AnimatorListenerAdapter {
    public final View view;

    public ShowViewAnimatorListener(View view) {
        this.view = view;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        super.onAnimationStart(animator);
        this.view.setVisibility(View.VISIBLE);
    }
}
