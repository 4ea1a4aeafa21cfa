/*
 * A RelativeLayout that draws highlight shapes over the bounds of target views. While the layout
 * is attached, the shared layout listener is registered on each target's view, so layout changes
 * of a target reach it. onDraw then paints a rounded rectangle, a circle or a plain rectangle for
 * each target, using the public paint.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.guidance;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.RelativeLayout;

import guidance.HighlightLayoutListener;
import guidance.HighlightTarget;

public class HighLightView extends RelativeLayout {
    public Paint paint;

    /**
     * The targets and the listener must be set before the view is attached, because listeners are
     * added only in onAttachedToWindow.
     */
    public HighlightTarget[] highlights;
    public HighlightLayoutListener layoutListener;

    public HighLightView(Context context) {
        super(context);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (highlights != null) {
            for (HighlightTarget highlight : highlights) {
                highlight.view.addOnLayoutChangeListener(layoutListener);
            }
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        // Removes the same listener from every target view that was registered on attach.
        if (highlights != null && layoutListener != null) {
            for (HighlightTarget highlight : highlights) {
                highlight.view.removeOnLayoutChangeListener(layoutListener);
            }
        }
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (highlights != null) {
            for (HighlightTarget hightlight : highlights) {
                // Targets whose bounds are not yet known are skipped. The paint must be set once
                // any target has bounds.
                if (hightlight.floatBounds != null) {
                    final float radius = hightlight.radius;
                    // Kind 1 draws a rounded rectangle with the target's radius, kind 2 a circle
                    // of that radius centred on the bounds, and any other kind a plain rectangle.
                    if (hightlight.kind == 1) {
                        canvas.drawRoundRect(hightlight.floatBounds, radius, radius, paint);
                    } else if (hightlight.kind == 2) {
                        canvas.drawCircle(hightlight.floatBounds.centerX(), hightlight.floatBounds.centerY(), radius, paint);
                    } else {
                        canvas.drawRect(hightlight.floatBounds, paint);
                    }

                }
            }
        }
    }
}
