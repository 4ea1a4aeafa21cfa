/*
 * Reads the fragment's animatorSet field each time the set ends, so after stopAnimation sets it to
 * null nothing restarts. The start, cancel and repeat callbacks do nothing.
 */
package whatsnew;

import android.animation.Animator;
import android.animation.AnimatorSet;

/** Restarts the fragment's animation set when it ends so the fade loops. */
public final class LoopAnimationListener implements AnimatorSet.AnimatorListener {
    public final StudFragment fragment;

    public LoopAnimationListener(StudFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onAnimationStart(Animator animation) {
    }

    @Override public void onAnimationEnd(Animator animation) {
        AnimatorSet animatorSet = fragment.animatorSet;
        if (animatorSet != null) {
            animatorSet.start();
        }
    }

    @Override public void onAnimationCancel(Animator animation) {
    }

    @Override public void onAnimationRepeat(Animator animation) {
    }
}
