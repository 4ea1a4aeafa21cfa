/*
 * Ripple layout that measures its first child after layout, stacks four copies of a background
 * drawable over it, and animates their scale and alpha together in one looping AnimatorSet. Ring
 * views and animators are kept in two lists shared with subclasses, and clear() ends the set and
 * removes the rings, so each run starts empty. Detaching from the window clears automatically.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;


import com.cyteria.ixlanor.ai.plumbing.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This class will perform a programmatically added Animation loop on top of the target area.
 */
public class RippleBackgroundAnimation extends RelativeLayout {

    private static final float RINGS_COUNT = 4f;

    private static final long ANIMATION_DURATION = 3000L;

    private int _backgroundResId;

    /**
     * Target scales come from attributes; any value below 1, including the 0 default, is
     * overwritten by the computed maximum on the first animateBackground run and stays
     * overwritten.
     */
    protected float _targetScaleX;

    protected float _targetScaleY;

    protected AnimatorSet _animatorSet;

    protected List<View> _addedViews = new ArrayList<>();

    protected ArrayList<Animator> _animatorList = new ArrayList<>();

    public RippleBackgroundAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);

        _animatorSet = new AnimatorSet();
        _animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

        // Styleable entries are read by index: 1 and 2 are the target scales, 0 the ring drawable
        // with a fallback; recycle runs even if a read throws.
        TypedArray arr = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RippleBackgroundAnimation, 0, 0);
        try {
            _targetScaleX = arr.getFloat(1, 0.0f);
            _targetScaleY = arr.getFloat(2, 0.0f);
            _backgroundResId = arr.getResourceId(0, R.drawable.calibrate_button_wrap_vector);
        }
        finally {
            arr.recycle();
        }
    }

    /**
     * Clearing happens at once, but measuring is posted so the child has a size; if it is still 0
     * wide or high, no rings are added.
     */
    public void animateBackground() {
        clear();

        post(() -> {
            View ref = getChildAt(0);
            int width = ref.getWidth();
            int height = ref.getHeight();

            if (width == 0 || height == 0) {
                return;
            }

            // Padding is the smaller free space, so rings fit on both axes. Example: a 100x50
            // child in a 300x150 layout gives padding min(200, 100) = 100, maxScaleX 2.0,
            // maxScaleY 3.0.
            float padding = Math.min(getWidth() - width, getHeight() - height);

            float maxScaleX = (width + padding) / width;
            float maxScaleY = (height + padding) / height;

            if (_targetScaleX < 1f) {
                _targetScaleX = maxScaleX;
            }

            if (_targetScaleY < 1f) {
                _targetScaleY = maxScaleY;
            }

            // A target of 1 or more is kept but capped at the maximum that fits.
            float scaleX = Math.min(maxScaleX, _targetScaleX);
            float scaleY = Math.min(maxScaleY, _targetScaleY);

            Rect parentRect = new Rect();
            this.getGlobalVisibleRect(parentRect);
            Rect viewRect = new Rect();
            ref.getGlobalVisibleRect(viewRect);

            // Offset is the child's visible top-left relative to this layout's, so each ring lands
            // over the child.
            float offX = viewRect.left - parentRect.left;
            float offY = viewRect.top - parentRect.top;

            for (int i = 0; i < RINGS_COUNT; i++) {
                ImageView icon = new ImageView(getContext());
                icon.setImageResource(getBackgroundResId(this));
                icon.setScaleType(ImageView.ScaleType.FIT_XY);
                icon.setX(offX);
                icon.setY(offY);
                addView(icon, new RelativeLayout.LayoutParams(width, height));
                _addedViews.add(icon);
                icon.setAlpha(0f);

                // Given one value, the animator runs from the ring's starting scale of 1 to the
                // target on every repeat.
                ObjectAnimator xTransfer = ObjectAnimator.ofFloat(icon, "scaleX", scaleX);
                xTransfer.setRepeatCount(ObjectAnimator.INFINITE);
                xTransfer.setRepeatMode(ObjectAnimator.RESTART);
                // Delays stagger the rings by 3000 / 4 = 750 ms: 0, 750, 1500 and 2250 ms.
                xTransfer.setStartDelay((long) (ANIMATION_DURATION / RINGS_COUNT * i));
                xTransfer.setDuration(ANIMATION_DURATION);
                _animatorList.add(xTransfer);

                ObjectAnimator yTransfer = ObjectAnimator.ofFloat(icon, "scaleY", scaleY);
                yTransfer.setRepeatCount(ObjectAnimator.INFINITE);
                yTransfer.setRepeatMode(ObjectAnimator.RESTART);
                yTransfer.setStartDelay((long) (ANIMATION_DURATION / RINGS_COUNT * i));
                yTransfer.setDuration(ANIMATION_DURATION);
                _animatorList.add(yTransfer);

                // Each cycle fades a ring in, halfway out, then to nothing.
                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(icon, "alpha", 0f, 1f, 0.5f, 0f);
                alphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                alphaAnimator.setRepeatMode(ObjectAnimator.RESTART);
                alphaAnimator.setStartDelay((long) (ANIMATION_DURATION / RINGS_COUNT * i));
                alphaAnimator.setDuration(ANIMATION_DURATION);
                _animatorList.add(alphaAnimator);
            }

            // A fresh set replaces the constructor's one, so its interpolator applies to every
            // animator gathered this run.
            _animatorSet = new AnimatorSet();
            _animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            _animatorSet.playTogether(_animatorList);
            _animatorSet.start();
        });
    }

    /**
     * The set is ended before the list is emptied and the rings are removed, so no animator keeps
     * driving a removed view.
     */
    public void clear() {
        if (_animatorSet != null) {
            _animatorSet.end();
        }

        if (_animatorList != null) {
            _animatorList.clear();
        }

        if (_addedViews != null) {
            for (View view : _addedViews) {
                // Only views still in this layout are removed; the list is emptied either way.
                if (view.getParent() == this) {
                    removeView(view);
                }
            }
            _addedViews.clear();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        clear();

        super.onDetachedFromWindow();
    }

    public static int getBackgroundResId(RippleBackgroundAnimation rippleBackgroundAnimation) {
        return rippleBackgroundAnimation._backgroundResId;
    }
}
