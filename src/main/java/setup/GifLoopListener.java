/*
 * GIF listener that starts the fragment's secondAnimatorSet each time a GIF loop completes; the
 * loop number is ignored.
 */
package setup;

import pl.droidsonroids.gif.AnimationListener;

public final class GifLoopListener implements AnimationListener {

    public final ConnectionFragment fragment;

    public GifLoopListener(final ConnectionFragment connectionFragment) {
        this.fragment = connectionFragment;
    }

    @Override
    public void onAnimationCompleted(final int loopNumber) {
        // Nothing starts while secondAnimatorSet is null.
        if (fragment.secondAnimatorSet != null) {
            fragment.secondAnimatorSet.start();
        }
    }
}
