/*
 * Shows a tooltip popup below an anchor view and scales it in. It also prepares the matching
 * scale-out animation for later dismissal and can play a ripple over a second view. All positions
 * come from getLocationInWindow. The popup, its views and the ripple view belong to the
 * TooltipController passed in; this class only configures them. It is a Runnable so it can be
 * posted, and each run reuses the controller's single popup.
 */
package app.scanner;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

public final class TooltipPresenter implements Runnable {

    public final TooltipController owner;
    public final int textRes;
    public final boolean showPulse;
    public final View pulseView;
    public final View anchorView;
    public final int gravity;

    public TooltipPresenter(TooltipController owner, View anchor, int text, boolean pulse, View pulseView) {
        this.owner = owner;
        this.anchorView = anchor;
        this.textRes = text;
        this.showPulse = pulse;
        // The gravity is always 0 here, so the TOP branches in run are not taken and the popup is
        // placed at the anchor's bottom edge.
        this.gravity = 0;
        this.pulseView = pulseView;
    }

    @Override
    public final void run() {
        TooltipPopup popup = this.owner._popupState;
        popup.messageText.setText(this.textRes);
        int[] anchorViewLocation = new int[2];
        View anchor = this.anchorView;
        anchor.getLocationInWindow(anchorViewLocation);
        // For example, an anchor at (100, 400) sized 80 by 40 gives the rect (100, 400, 180, 440),
        // a center x of 140 and, with gravity 0, a popup top of 440.
        int left = anchorViewLocation[0];
        int top = anchorViewLocation[1];
        int right = anchor.getWidth() + left;
        int bottom = anchorViewLocation[1] + anchor.getHeight();

        Rect anchorRect = new Rect(left, top, right, bottom);
        int anchorCenterX = anchorRect.centerX();
        int anchorCenterY = 0;
        if (this.gravity == Gravity.TOP) {
            anchorCenterY = anchorRect.top;
        } else {
            anchorCenterY = anchorRect.bottom;
        }

        View tooltipView = popup.tooltipView;
        // The anchor center x is handed to a layout listener on the tooltip view. The listener is
        // registered before the popup is shown, so it is in place for the first layout.
        tooltipView.getViewTreeObserver().addOnGlobalLayoutListener(new CenterOnLayoutListener(popup, anchorCenterX));
        // The tooltip content is always shown; the pulse flag only controls the ripple.
        tooltipView.setVisibility(View.VISIBLE);
        View arrow = popup.arrowView;
        if (this.gravity == Gravity.TOP) {
            // With TOP gravity the arrow is measured unconstrained, so its measured height is
            // valid for lifting the popup by that amount.
            arrow.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        }

        PopupWindow window = popup.popup;
        int popupTop = this.gravity == Gravity.TOP ? anchorCenterY - arrow.getMeasuredHeight() : anchorCenterY;
        window.showAtLocation(anchor, Gravity.TOP, 0, popupTop);
        // The content scales from the point at the anchor's center x on its own top edge, so the
        // zoom grows downward from there.
        window.getContentView().setPivotX((float) anchorCenterX);
        window.getContentView().setPivotY(0.0F);
        ObjectAnimator zoomAnimation = ObjectAnimator.ofPropertyValuesHolder(window.getContentView(), PropertyValuesHolder.ofFloat("scaleX", new float[]{0.0F, 1.0F}), PropertyValuesHolder.ofFloat("scaleY", new float[]{0.0F, 1.0F}), PropertyValuesHolder.ofFloat("alpha", new float[]{0.0F, 1.0F}));
        zoomAnimation.setInterpolator(new AccelerateInterpolator());
        zoomAnimation.setDuration(250L);
        zoomAnimation.start();
        zoomAnimation.start();
        // The scale-out animation is built but not started here. It is stored in
        // popup.arrowAnimator with a DismissOnAnimationEnd listener attached.
        ObjectAnimator dismissAnimation = ObjectAnimator.ofPropertyValuesHolder(window.getContentView(), PropertyValuesHolder.ofFloat("scaleX", new float[]{1.0F, 0.0F}), PropertyValuesHolder.ofFloat("scaleY", new float[]{1.0F, 0.0F}), PropertyValuesHolder.ofFloat("alpha", new float[]{1.0F, 0.0F}));
        dismissAnimation.addListener(new DismissOnAnimationEnd(popup));
        dismissAnimation.setInterpolator(new DecelerateInterpolator());
        dismissAnimation.setDuration(200L);
        popup.arrowAnimator = dismissAnimation;

        // Shows a repeating ripple centered on the pulse view
        Runnable onAnimationEnd = new Runnable() {
            @Override
            public final void run() {
                TooltipController controller = TooltipPresenter.this.owner;
                View target = TooltipPresenter.this.pulseView;
                int[] targetLocation = new int[2];
                target.getLocationInWindow(targetLocation);
                int targetLeft = targetLocation[0];
                int targetTop = targetLocation[1];
                int targetRight = target.getWidth() + targetLeft;
                int targetBottom = target.getHeight() + targetLocation[1];
                Rect targetRect = new Rect(targetLeft, targetTop, targetRight, targetBottom);
                View ripple = controller._anchorView;
                ripple.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = ripple.getLayoutParams();
                // The ripple is a square of 0.75 times the target's longer side, centered on the
                // target. A 120 by 80 target gives a size of 90, placed 45 left of and above its
                // center.
                int size = (int) ((target.getHeight() > target.getWidth() ? target.getHeight() : target.getWidth()) * 0.75F);
                layoutParams.width = size;
                layoutParams.height = size;
                ripple.setLayoutParams(layoutParams);
                float centerX = targetRect.centerX();
                float halfSize = size / 2.0F;
                ripple.setX(centerX - halfSize);
                ripple.setY(targetRect.centerY() - halfSize);
                controller._anim = new AnimatorSet();
                // Each animation repeats twice after its first run, so the ripple scales from 1 to
                // controller._popupOffset and fades three times, 4.5 seconds in all.
                ObjectAnimator scaleXAnimation = ObjectAnimator.ofFloat(ripple, "scaleX", new float[]{1.0F, controller._popupOffset});
                scaleXAnimation.setDuration(1500L);
                scaleXAnimation.setRepeatCount(2);
                scaleXAnimation.setRepeatMode(ObjectAnimator.RESTART);
                ObjectAnimator scaleYAnimation = ObjectAnimator.ofFloat(ripple, "scaleY", new float[]{1.0F, controller._popupOffset});
                scaleYAnimation.setDuration(1500L);
                scaleYAnimation.setRepeatCount(2);
                scaleYAnimation.setRepeatMode(ObjectAnimator.RESTART);
                ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(ripple, "alpha", new float[]{1.0F, 0.0F});
                alphaAnimation.setDuration(1500L);
                alphaAnimation.setRepeatCount(2);
                alphaAnimation.setRepeatMode(ObjectAnimator.RESTART);
                controller._anim.playTogether(scaleXAnimation, scaleYAnimation, alphaAnimation);
                controller._anim.start();
            }
        };
        // The ripple starts 300 ms after the popup is shown, and only when showPulse is set.
        if (this.showPulse) {
            anchor.postDelayed(onAnimationEnd, 300L);
        }
    }
}
