/*
 * Animator listener that sets its view to GONE when the animation ends, so a faded-out view also
 * stops taking up layout space.
 */
package app.calibration;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class HideViewAnimatorListener extends AnimatorListenerAdapter {
    public final View view;

    public HideViewAnimatorListener(View view) {
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        onAnimationStart(animator);
        this.view.setVisibility(View.GONE);
    }
}
