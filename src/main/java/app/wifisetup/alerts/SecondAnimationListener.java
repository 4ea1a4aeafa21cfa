/*
 * Drives the second stage of the Wi-Fi setup intro and is attached by WifiSetupSecondListener to
 * the slide-up of continueAnimation. When the slide starts, it resets that view, loads the second
 * looping animation and brings in the continue text, the no-light button and the continue layout.
 * When the slide ends, it plays the animation it loaded.
 */
package app.wifisetup.alerts;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.wifisetup.WifiSetupFragment;

/**
 * Wi-Fi SetupFragment Slide-Up Animation Listener
 */
@SuppressWarnings("Convert2Diamond")
public final class SecondAnimationListener implements Animation.AnimationListener {

    public final WifiSetupFragment fragment;

    /**
     * Constructor
     */
    public SecondAnimationListener(final WifiSetupFragment wifiSetupFragment) {
        this.fragment = wifiSetupFragment;
    }

    /**
     * @see android.view.animation.Animation.AnimationListener#onAnimationEnd(android.view.animation.Animation)
     */
    @Override
    public final void onAnimationEnd(final Animation animation) {
        // When the slide-up finishes, playAnimation() is called on continueAnimation, which was configured in
        // onAnimationStart.
        this.fragment.continueAnimation.playAnimation();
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
        // The view is stopped before its repeat count, progress and resource are changed, and only
        // then made visible.
        wifiSetupFragment.continueAnimation.cancelAnimation();
        wifiSetupFragment.continueAnimation.setRepeatCount(-1);
        // Progress goes back to the first frame, so the playAnimation() call in onAnimationEnd
        // starts from the beginning.
        wifiSetupFragment.continueAnimation.setProgress(0.0f);
        wifiSetupFragment.continueAnimation.setAnimation(R.raw.wireless_setup_2_animation);
        wifiSetupFragment.continueAnimation.setVisibility(View.VISIBLE);
        if (wifiSetupFragment.getView() != null) {
            // The offset is half the fragment view's width: a 1080-pixel view gives 540.0, which
            // is passed to createTranslateAnimator for each of the three controls.
            final float width = wifiSetupFragment.getView().getWidth() / 2.0f;
            final ObjectAnimator translateAnimator1 = WifiSetupFragment.createTranslateAnimator(width, wifiSetupFragment.continueText);
            final ObjectAnimator translateAnimator2 = WifiSetupFragment.createTranslateAnimator(width, wifiSetupFragment.noLightButton);
            final ObjectAnimator translateAnimator3 = WifiSetupFragment.createTranslateAnimator(width, wifiSetupFragment.continueLayout);
            final AnimatorSet animatorSet = new AnimatorSet();
            // The text animator runs before the button animator. The layout animator is added with
            // no ordering, so it starts together with the first one.
            animatorSet.playSequentially(translateAnimator1, translateAnimator2);
            animatorSet.play(translateAnimator3);
            animatorSet.start();
            return;
        }
        // These direct visibility changes run only when the fragment has no view whose width can
        // be measured.
        wifiSetupFragment.continueText.setVisibility(View.VISIBLE);
        wifiSetupFragment.noLightButton.setVisibility(View.VISIBLE);
        wifiSetupFragment.continueLayout.setVisibility(View.VISIBLE);
    }
}
