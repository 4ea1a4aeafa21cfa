/*
 * Places a dialog window inside a margin-inset rectangle. When an anchor point is known, it closes
 * the dialog with a two-step circular reveal instead of at once. Callers set centerX and centerY
 * directly, and setContentView records the view the animation runs on. animatorSet doubles as an
 * in-progress marker, so further dismiss calls during the animation are ignored.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.tooltip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.view.WindowManager;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.views.HiddenBarsDialog;

import android.view.animation.DecelerateInterpolator;

public class TooltipDialog extends HiddenBarsDialog
{
    public int centerX;
    public int centerY;
    public View contentView;
    public AnimatorSet animatorSet;

    public TooltipDialog(Context context) {
        super(context);
    }

    /**
     * Each side is inset by tooltip_margin. For example, x=10, width=300 and a 16px margin give a
     * window at x=26 with width 268. A missing window or a non-positive size leaves the layout
     * untouched.
     */
    public final void setWindowBounds(int x, int y, int width, int height) {
        Window window = getWindow();
        if (window != null && height > 0 && width > 0) {
            int margin = getContext().getResources().getDimensionPixelSize(R.dimen.tooltip_margin);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = 8388659;
            attributes.x = x + margin;
            attributes.width = width - (2 * margin);
            attributes.y = y + margin;
            attributes.height = height - (2 * margin);
            window.setAttributes(attributes);
        }
    }

    @Override
    public final void dismiss() {
        // With no anchor (either coordinate is 0), or with a missing or destroyed owner activity,
        // the dialog closes immediately without animating.
        if (centerX == 0 || centerY == 0 || getOwnerActivity() == null || getOwnerActivity().isDestroyed()) {
            super.dismiss();
            return;
        }
        if (animatorSet != null || !isShowing()) {
            return;
        }
        View view = contentView;
        int left = view.getLeft();
        int cx = view.getWidth() / 2 + left;
        int cy = view.getTop() + view.getHeight() / 2;
        int maxRadius = Math.max(view.getWidth(), view.getHeight());
        int minRadius = Math.min(view.getWidth(), view.getHeight());

        // First step: over 100ms the view's circle shrinks from its larger side to its smaller
        // side, centered on the view.
        Animator hideAnimator = ViewAnimationUtils.createCircularReveal(view, cx, cy, maxRadius, minRadius);
        hideAnimator.setDuration(100L);

        View view2 = contentView;
        // Second step: over 500ms the circle collapses from the smaller side to nothing around the
        // anchor point.
        Animator showAnimator = ViewAnimationUtils.createCircularReveal(view2, centerX, centerY, Math.min(view2.getWidth(), contentView.getHeight()), 0.0f);
        showAnimator.setInterpolator(new DecelerateInterpolator());
        showAnimator.setDuration(500L);

        animatorSet = new AnimatorSet();
        animatorSet.playSequentially(hideAnimator, showAnimator);
        animatorSet.start();

        animatorSet.addListener(new AnimatorListenerAdapter() {
            public final void onAnimationEnd(Animator animator) {
                // The dialog may already be closed when the animation ends, so it is closed here
                // only if still showing. Clearing animatorSet allows a later animated dismiss.
                if (isShowing()) {
                    TooltipDialog.super.dismiss();
                }
                animatorSet = null;
            }
        });
    }

    @Override
    public final void setContentView(View view) {
        super.setContentView(view);
        contentView = view;
    }
}
