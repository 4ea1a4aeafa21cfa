package app.wifisetup.alerts;

import android.view.View;
import android.view.animation.Animation;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.wifisetup.WifiSetupFragment;

/**
 * Wi-Fi SetupFragment Slide-Up Animation Listener
 */
public final class FirstAnimationListener implements Animation.AnimationListener {

    public final WifiSetupFragment fragment;

    /**
     * Constructor
     */
    public FirstAnimationListener(final WifiSetupFragment wifiSetupFragment) {
        this.fragment = wifiSetupFragment;
    }

    /**
     * @see android.view.animation.Animation.AnimationListener#onAnimationEnd(android.view.animation.Animation)
     */
    @Override
    public final void onAnimationEnd(final Animation animation) {
        // When the slide-up finishes, playAnimation() is called on startAnimation, which is already configured
        // by then.
        this.fragment.startAnimation.playAnimation();
    }

    /**
     * @see android.view.animation.Animation.AnimationListener#onAnimationRepeat(android.view.animation.Animation)
     */
    @Override
    public final void onAnimationRepeat(final Animation animation) {
    }

    /**
     * @see android.view.animation.Animation.AnimationListener#onAnimationStart(android.view.animation.Animation)
     */
    @Override
    public final void onAnimationStart(final Animation animation) {
        final WifiSetupFragment wifiSetupFragment = this.fragment;
        // cancelAnimation() is called first, before the repeat count and resource are set.
        wifiSetupFragment.startAnimation.cancelAnimation();
        // -1 is the usual INFINITE repeat count, so the animation loops until something stops it.
        wifiSetupFragment.startAnimation.setRepeatCount(-1);
        wifiSetupFragment.startAnimation.setAnimation(R.raw.wireless_setup_1_animation);
        // The view is shown last, so it appears already set to the first setup resource.
        wifiSetupFragment.startAnimation.setVisibility(View.VISIBLE);
    }
}
