/*
 * Hosts one ImageView and exposes three custom drawable states (all, partial, none purchased), so
 * a selector image can change with how much has been bought. setPurchaseButtonState sets exactly
 * one of the three flags and calls refreshDrawableState. The framework then calls
 * onCreateDrawableState, which merges the matching attribute into the state, and the child image
 * mirrors it. setPulseAnimation separately starts or stops an endless scale pulse held in
 * animatorSet.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.purchasedialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyteria.ixlanor.ai.plumbing.R;

import purchase.dialog.PurchaseButtonAnimationListener;

public class PurchaseDialogButton extends RelativeLayout {

    public static final int[] ALL_PURCHASED_STATE = new int[]{R.attr.all_purchased};
    public static final int[] PARTIAL_PURCHASED_STATE = new int[]{R.attr.partial_purchased};
    public static final int[] NONE_PURCHASED_STATE = new int[]{R.attr.none_purchased};

    public final ImageView imageView;
    public boolean allPurchased = false;
    public boolean partiallyPurchased = false;
    public boolean nonePurchased = false;
    public AnimatorSet animatorSet;

    public PurchaseDialogButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        ViewGroup.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(imageView, layoutParams);
        // The image copies this layout's drawable state, which is how the custom purchase states
        // reach its selector drawable.
        imageView.setDuplicateParentStateEnabled(true);
        imageView.setImageResource(R.drawable.purchase_selector_plus);
    }

    public final void setPulseAnimation(long millis, boolean shouldPlay) {
        if (!shouldPlay) {
            // Scale is reset only when a pulse was running, so a second call with false does
            // nothing.
            if (animatorSet != null) {
                animatorSet.cancel();
                animatorSet = null;
                ViewPropertyAnimator animate = this.animate();
                animate.scaleX(1f);
                animate.scaleY(1f);
            }
            return;
        }
        // A call with shouldPlay true while a pulse already runs is ignored, including its millis
        // value.
        if (animatorSet == null) {
            animatorSet = new AnimatorSet();
            ValueAnimator scaleXAnimation = ObjectAnimator.ofFloat(this, "scaleX", 1.5f);
            ValueAnimator scaleYAnimation = ObjectAnimator.ofFloat(this, "scaleY", 1.5f);

            // The listener gets the start time and duration only for a positive millis; zero or
            // negative adds no listener.
            if (millis > 0) {
                final long now = System.currentTimeMillis();
                scaleXAnimation.addUpdateListener(new PurchaseButtonAnimationListener(this, now, millis));
            }

            // The single target value animates from the current scale (normally 1) to 1.5 and
            // back, forever on both axes.
            scaleXAnimation.setRepeatCount(ValueAnimator.INFINITE);
            scaleXAnimation.setRepeatMode(ValueAnimator.REVERSE);
            scaleYAnimation.setRepeatCount(ValueAnimator.INFINITE);
            scaleYAnimation.setRepeatMode(ValueAnimator.REVERSE);

            animatorSet.playTogether(scaleXAnimation, scaleYAnimation);
            animatorSet.start();
        }
    }

    @Override
    public final int[] onCreateDrawableState(int extraSpace) {
        // Room is reserved for all three custom states, because the public flags could all be set
        // at once.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 3);
        if (allPurchased) {
            mergeDrawableStates(drawableState, ALL_PURCHASED_STATE);
        }
        if (partiallyPurchased) {
            mergeDrawableStates(drawableState, PARTIAL_PURCHASED_STATE);
        }
        if (nonePurchased) {
            mergeDrawableStates(drawableState, NONE_PURCHASED_STATE);
        }
        return drawableState;
    }

    public void setButtonResource(int resId) {
        imageView.setImageResource(resId);
    }

    // 0: nothing purchased, 2: everything purchased, any other value: partially purchased
    public void setPurchaseButtonState(int numPurchased) {
        Log.i("PurchaseDialogButton", "Setting purchase button state " + numPurchased);
        // Example: 0 gives none purchased, 2 gives all purchased, and 1, 5 or -1 fall to default
        // and give partial. Placing default before case 2 does not change which label matches.
        switch (numPurchased) {
            case 0:
                allPurchased = false;
                partiallyPurchased = false;
                nonePurchased = true;
                break;
            default:
                allPurchased = false;
                partiallyPurchased = true;
                nonePurchased = false;
                break;
            case 2:
                allPurchased = true;
                partiallyPurchased = false;
                nonePurchased = false;
        }
        // Without this the flags change but the drawable keeps showing the old state until
        // something else refreshes it.
        refreshDrawableState();
    }
}
