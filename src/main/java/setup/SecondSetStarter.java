/*
 * Animator listener on the forward set that starts the return set when the forward set ends,
 * handing control to the second half of the loop.
 */
package setup;

import android.animation.Animator;

public final class SecondSetStarter implements Animator.AnimatorListener {
    public final AnimatedSetupFragment fragment;

    public SecondSetStarter(final AnimatedSetupFragment animatedSetupFragment) {
        this.fragment = animatedSetupFragment;
    }

    @Override
    public void onAnimationStart(final Animator animation) {
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        // After onDestroy returnSet is null and the chain ends here.
        if (fragment.returnSet != null) {
            fragment.returnSet.start();
        }
    }

    @Override
    public void onAnimationCancel(final Animator animation) {
    }

    @Override
    public void onAnimationRepeat(final Animator animation) {
    }
}
