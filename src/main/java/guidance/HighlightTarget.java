/*
 * Describes one highlighted view: its kind, its radius and its visible screen rectangle in integer
 * and float form. Both rectangles start empty and are filled by HighlightState and
 * HighlightLayoutListener.
 */
package guidance;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

public final class HighlightTarget {

    public final int kind;
    public final View view;
    public final Rect bounds;
    public final RectF floatBounds;
    public final float radius;

    public HighlightTarget(int type, float radius, View view) {
        this.view = view;
        this.kind = type;
        this.radius = radius;
        this.bounds = new Rect();
        this.floatBounds = new RectF();
    }
}
