/*
 * Plays a one-time circular reveal of a tooltip's content view after its first layout, growing
 * from the tooltip's centerX/centerY point over 500 ms with an accelerating curve.
 */
package cyteria.tooltip;

import android.animation.Animator;
import android.view.View;
import android.view.ViewAnimationUtils;

import com.cyteria.ixlanor.ai.plumbing.presentation.tooltip.TooltipDialog;

import android.view.animation.AccelerateInterpolator;

public final class RevealAnimationListener implements View.OnLayoutChangeListener {
    public final TooltipDialog tooltip;

    public RevealAnimationListener(TooltipDialog tooltip) {
        this.tooltip = tooltip;
    }

    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Unregisters first so later layout passes never restart the reveal.
        v.removeOnLayoutChangeListener(this);
        // A zero on either coordinate skips the animation; the end radius is the larger view side,
        // e.g. 900 for a 400×900 view.
        if (!(tooltip.centerX == 0 || tooltip.centerY == 0)) {
            Animator animator = ViewAnimationUtils.createCircularReveal(v, tooltip.centerX, tooltip.centerY, 0.0f, (float) Math.max(v.getWidth(), v.getHeight()));
            animator.setInterpolator(new AccelerateInterpolator());
            animator.setDuration(500);
            animator.start();
        }
    }
}
