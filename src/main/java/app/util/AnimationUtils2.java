/*
 * Two 500 ms entry animations. slideUp moves a Lottie view up into place and holds it there, and
 * fadeIn raises a view's alpha from 0 to 1 on an accelerating curve.
 */
package app.util;

import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.airbnb.lottie.LottieAnimationView;

public final class AnimationUtils2 {

    public static void slideUp(final LottieAnimationView view, Animation.AnimationListener a) {
        // The starting Y offset is the view's height, so a 200 px tall view starts 200 px lower
        // and ends at its layout position.
        Animation animate = new TranslateAnimation(0, 0, view.getHeight(), 0);
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
        animate.setAnimationListener(a);
    }

    public static void fadeIn(final View view, AnimatorListenerAdapter a) {
        view.setAlpha(0f);
        view.animate()
                .alpha(1f)
                .setDuration(500)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(a)
                .start();
    }
}
