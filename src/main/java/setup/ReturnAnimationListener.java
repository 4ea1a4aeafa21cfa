/*
 * Animator listener on the return set that closes the setup animation loop by starting the
 * fragment's forward set again when the return set ends.
 */
package setup;

import android.animation.Animator;
import android.animation.ObjectAnimator;

public final class ReturnAnimationListener implements Animator.AnimatorListener {
    public final AnimatedSetupFragment fragment;
    /**
     * The first animator of the forward set; it is held so that its start delay can be changed
     * between loops.
     */
    public final ObjectAnimator animator;

    public ReturnAnimationListener(final AnimatedSetupFragment animatedSetupFragment, final ObjectAnimator magnetToCyteria) {
        this.fragment = animatedSetupFragment;
        this.animator = magnetToCyteria;
    }

    @Override
    public void onAnimationStart(final Animator animation) {
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        // forwardSet is null after onDestroy, and the loop then stops here.
        if (fragment.forwardSet != null) {
            // Set before starting, so each repeat waits 1500 ms instead of the first run's 250 ms;
            // the value is the same on every loop.
            animator.setStartDelay(1500);
            fragment.forwardSet.start();
        }
    }

    @Override
    public void onAnimationCancel(final Animator animation) {
    }

    @Override
    public void onAnimationRepeat(final Animator animation) {
    }
}
