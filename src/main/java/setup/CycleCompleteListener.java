/*
 * Animator listener that calls startGifAnimation on its ConnectionFragment when the animation
 * ends; start, cancel and repeat are ignored.
 */
package setup;

import android.animation.Animator;

public final class CycleCompleteListener implements Animator.AnimatorListener {
    public final ConnectionFragment fragment;

    public CycleCompleteListener(final ConnectionFragment connectionFragment) {
        this.fragment = connectionFragment;
    }

    @Override
    public void onAnimationStart(final Animator animation) {

    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        // On Android a cancelled animator also reports its end, so cancelling still reaches
        // startGifAnimation.
        fragment.startGifAnimation();
    }

    @Override
    public void onAnimationCancel(final Animator animation) {

    }

    @Override
    public void onAnimationRepeat(final Animator animation) {

    }
}
