/*
 * Animator listener that, when its animation ends, switches the fragment's gifImage to the second
 * GIF and hooks up GifLoopListener, so that every completed GIF loop then starts
 * secondAnimatorSet.
 */
package setup;

import android.animation.Animator;

import com.cyteria.ixlanor.ai.plumbing.R;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

public final class GifStartListener implements Animator.AnimatorListener {
    public final ConnectionFragment fragment;

    public GifStartListener(final ConnectionFragment connectionFragment) {
        this.fragment = connectionFragment;
    }

    @Override
    public void onAnimationStart(final Animator animation) {

    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        try {
            // A new drawable is decoded and replaces secondGif on every end callback; if decoding
            // throws, the error is only logged and gifImage keeps its previous drawable.
            fragment.secondGif = new GifDrawable(fragment.getResources(), R.drawable.cyteria_cable_connection_part_2);
            // Plays the GIF at eight times its normal frame rate.
            fragment.secondGif.setSpeed(8f);
            fragment.gifImage.setImageDrawable(fragment.secondGif);
            fragment.secondGif.addAnimationListener(new GifLoopListener(fragment));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAnimationCancel(final Animator animation) {

    }

    @Override
    public void onAnimationRepeat(final Animator animation) {

    }
}
