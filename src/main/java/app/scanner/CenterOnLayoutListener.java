/*
 * Waits for the next global layout pass, then shifts the tooltip's arrow horizontally so its
 * middle sits at xCenter.
 */
package app.scanner;

import android.view.ViewTreeObserver;

public final class CenterOnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    
    public final TooltipPopup tooltip;
    public final int xCenter;
    
    public CenterOnLayoutListener(TooltipPopup tooltip, int xCenter) {
        this.tooltip = tooltip;
        this.xCenter = xCenter;
    }
    
    @Override
    public final void onGlobalLayout() {
        // Removing itself first makes this a one-shot adjustment, not one that repeats on every
        // later layout.
        tooltip.arrowView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // The width is known only after layout; with xCenter 200 and a 40 px arrow, the left edge
        // goes to 180.
        tooltip.arrowView.setX(xCenter - (tooltip.arrowView.getWidth() / 2f));
    }
}
