/*
 * Ripple variant that animates around any given view rather than the first child: animateFromView
 * lays four rings over that view and scales them from 1.6 to the inherited target scales on a 2000
 * ms cycle. Rings and animators go into the parent's shared lists, so the inherited clear() also
 * stops and removes them.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.views;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyteria.ixlanor.ai.plumbing.R;

/**
 * This class will perform a programmatically added Animation loop on top of the target area.
 */
public class RippleTargetViewBackgroundAnimation extends RippleBackgroundAnimation {

    /**
     * These hide the parent's constants, so configureAnimator staggers rings by 2000 / 4 = 500 ms:
     * 0, 500, 1000 and 1500.
     */
    private static final float RINGS_COUNT = 4f;

    private static final long ANIMATION_DURATION = 2000L;

    public RippleTargetViewBackgroundAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void animateFromView(RippleTargetViewBackgroundAnimation animation, View view) {
        int width = view.getWidth();
        int height = view.getHeight();

        if (width == 0 || height == 0) {
            return;
        }

        // Target scales are used as read from attributes, without the parent's cap or fallback; an
        // unset one stays 0, so rings shrink from 1.6 to nothing.
        float scaleX = animation._targetScaleX;
        float scaleY = animation._targetScaleY;

        Rect parentRect = new Rect();
        animation.getGlobalVisibleRect(parentRect);
        Rect viewRect = new Rect();
        view.getGlobalVisibleRect(viewRect);

        float offX = viewRect.left - parentRect.left;
        float offY = viewRect.top - parentRect.top;

        for (int i = 0; i < RINGS_COUNT; i++) {
            ImageView icon = new ImageView(animation.getContext());
            // A fixed drawable with FIT_CENTER, which keeps its aspect ratio, is used instead of
            // the parent's configured drawable.
            icon.setImageResource(R.drawable.calibrate_btn_wrap_vector);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            icon.setX(offX);
            icon.setY(offY);
            animation.addView(icon, new RelativeLayout.LayoutParams(width, height));
            animation._addedViews.add(icon);
            icon.setAlpha(0f);

            ObjectAnimator xTransfer = ObjectAnimator.ofFloat(icon, "scaleX", 1.6f, scaleX);
            animation.configureAnimator(i, xTransfer);

            ObjectAnimator yTransfer = ObjectAnimator.ofFloat(icon, "scaleY", 1.6f, scaleY);
            animation.configureAnimator(i, yTransfer);

            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(icon, "alpha", 0f, 1f, 0.5f, 0f);
            animation.configureAnimator(i, alphaAnimator);
        }

        // The animator list is not emptied here, so animators left from an earlier run start again
        // with the new ones.
        animation._animatorSet = new AnimatorSet();
        animation._animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animation._animatorSet.playTogether(animation._animatorList);
        animation._animatorSet.start();
    }

    /**
     * Applies the shared repeat, delay and duration settings to whichever animator is passed and
     * adds it to the list.
     */
    public final void configureAnimator(int repeatIndex, ObjectAnimator alphaAnimator) {
        alphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        alphaAnimator.setRepeatMode(ObjectAnimator.RESTART);
        alphaAnimator.setStartDelay((long) (ANIMATION_DURATION / RINGS_COUNT * repeatIndex));
        alphaAnimator.setDuration(ANIMATION_DURATION);
        _animatorList.add(alphaAnimator);
    }
}
