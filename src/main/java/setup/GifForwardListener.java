/*
 * GIF listener that starts the fragment's firstAnimatorSet each time a GIF loop completes; the
 * loop number is ignored.
 */
package setup;

import pl.droidsonroids.gif.AnimationListener;

public final class GifForwardListener implements AnimationListener {

    public final ConnectionFragment fragment;

    public GifForwardListener(final ConnectionFragment connectionFragment) {
        this.fragment = connectionFragment;
    }

    @Override
    public void onAnimationCompleted(final int loopNumber) {
        // Nothing starts while firstAnimatorSet is null.
        if (fragment.firstAnimatorSet != null) {
            fragment.firstAnimatorSet.start();
        }
    }
}
