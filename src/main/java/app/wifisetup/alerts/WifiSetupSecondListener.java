/*
 * Animator listener for the second stage of the setup intro. When its animator starts, it shows
 * animationWaves. When the animator ends, it slides continueAnimation up with a new
 * SecondAnimationListener, which sets up and then plays that view's animation.
 */
package app.wifisetup.alerts;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import app.util.AnimationUtils2;
import com.cyteria.ixlanor.ai.plumbing.presentation.wifisetup.WifiSetupFragment;

/**
 * Wi-Fi SetupFragment Slide-Up Animation Listeners
 */
@SuppressWarnings("Convert2Diamond")
public final class WifiSetupSecondListener extends AnimatorListenerAdapter {

    /**
     * The fragment whose views are shown and animated.
     */
    public final WifiSetupFragment fragment;

    /**
     * Constructor
     */
    public WifiSetupSecondListener(final WifiSetupFragment wifiSetupFragment) {
        this.fragment = wifiSetupFragment;
    }

    /* (non-Javadoc)
     * @see android.animation.AnimatorListenerAdapter#onAnimationEnd(android.animation.Animator)
     */
    @Override
    public final void onAnimationEnd(final Animator animation) {
        super.onAnimationEnd(animation);
        // A new SecondAnimationListener is created for each end. It configures continueAnimation
        // when the slide begins and plays it when the slide ends.
        AnimationUtils2.slideUp(this.fragment.continueAnimation, new SecondAnimationListener(this.fragment));
    }

    /* (non-Javadoc)
     * @see android.animation.AnimatorListenerAdapter#onAnimationStart(android.animation.Animator)
     */
    @Override
    public final void onAnimationStart(final Animator animation) {
        super.onAnimationStart(animation);
        // The waves become visible as soon as this animator starts, before the slide-up.
        this.fragment.animationWaves.setVisibility(View.VISIBLE);
    }
}
