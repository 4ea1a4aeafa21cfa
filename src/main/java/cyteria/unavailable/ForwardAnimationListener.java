/*
 * Restarts the first crossfade set whenever the set it listens to, secondAnimators, ends, closing
 * the error screen's animation loop.
 */
package cyteria.unavailable;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class ForwardAnimationListener extends AnimatorListenerAdapter {

    public final CyteriaUnavailableFragment fragment;

    public ForwardAnimationListener(CyteriaUnavailableFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        fragment.firstAnimators.start();
    }
}
