/*
 * Update listener that ends a purchase button's animation after a time limit; the limit is checked
 * on each frame of the animator it is attached to.
 */
package purchase.dialog;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;

import com.cyteria.ixlanor.ai.plumbing.presentation.purchasedialog.PurchaseDialogButton;

/** Cancels the button's animator set and resets its scale once {@code duration} ms have passed since {@code startTime}. */
public final class PurchaseButtonAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final PurchaseDialogButton button;
    public final long duration;
    public final long startTime;

    public PurchaseButtonAnimationListener(PurchaseDialogButton button, long startTime, long duration) {
        this.button = button;
        this.startTime = startTime;
        this.duration = duration;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Uses wall-clock elapsed time; for example, startTime 1000 and duration 3000 keep
        // animating through 4000 and stop on the first frame after that.
        if (System.currentTimeMillis() - this.startTime > this.duration) {
            PurchaseDialogButton purchaseDialogButton = this.button;
            AnimatorSet animatorSet = purchaseDialogButton.animatorSet;
            // Null means an earlier frame already stopped it, so later frames do nothing.
            if (animatorSet != null) {
                animatorSet.cancel();
                purchaseDialogButton.animatorSet = null;
                // Animates the scale back to 1 instead of snapping it.
                purchaseDialogButton.animate().scaleX(1.0f).scaleY(1.0f);
            }
        }
    }
}
