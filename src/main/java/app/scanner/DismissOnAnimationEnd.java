/*
 * Closes the tooltip's popup window only when the animation it listens to ends, so the popup stays
 * on screen for the whole animation.
 */
package app.scanner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class DismissOnAnimationEnd extends AnimatorListenerAdapter {

    public final TooltipPopup tooltip;

    public DismissOnAnimationEnd(TooltipPopup tooltip) {
        this.tooltip = tooltip;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        tooltip.popup.dismiss();
    }
}
