/*
 * Starts the second crossfade set whenever the set it listens to, firstAnimators, ends, so the
 * error screen's fade swaps back.
 */
package cyteria.unavailable;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class ReverseAnimationListener extends AnimatorListenerAdapter {

    public final CyteriaUnavailableFragment fragment;

    public ReverseAnimationListener(CyteriaUnavailableFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        fragment.secondAnimators.start();
    }
}
