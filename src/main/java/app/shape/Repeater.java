/*
 * Immutable model of a repeater: a fixed number of copies, with animated offset, anchor point,
 * position, rotation, scale, and start and end opacity. toContent wraps it in a RepeaterContent
 * for the given drawable and layer.
 */
package app.shape;

import android.graphics.PointF;

import app.animatable.AnimatableIntegerValue;
import app.animatable.AnimatablePointValue;

import app.layer.BaseLayer;

import app.drawable.LottieDrawable;

import app.content.Content;
import app.content.RepeaterContent;

public final class Repeater implements ContentModel {
    /**
     * A plain int, so the number of copies does not animate. Only the fields typed as animatable
     * values change over time.
     */
    public final int copies;
    public final AnimatableIntegerValue scale;
    public final AnimatableIntegerValue startOpacity;
    public final String name;
    public final AnimatablePointValue<PointF, PointF> anchorPoint;
    public final AnimatableIntegerValue rotation;
    public final AnimatableIntegerValue position;
    public final AnimatableIntegerValue endOpacity;
    public final AnimatableIntegerValue offset;
    public final boolean hidden;

    /**
     * anchorPoint arrives as a raw AnimatablePointValue and is stored under the PointF-typed
     * field.
     */
    public Repeater(String name, int copies, AnimatableIntegerValue offset, AnimatablePointValue anchorPoint, AnimatableIntegerValue position, AnimatableIntegerValue rotation, AnimatableIntegerValue scale, AnimatableIntegerValue startOpacity, AnimatableIntegerValue endOpacity, boolean hidden) {
        this.name = name;
        this.copies = copies;
        this.offset = offset;
        this.anchorPoint = anchorPoint;
        this.position = position;
        this.rotation = rotation;
        this.scale = scale;
        this.startOpacity = startOpacity;
        this.endOpacity = endOpacity;
        this.hidden = hidden;
    }

    @Override
    public Content toContent(LottieDrawable lottieDrawable, BaseLayer baseLayer) {
        return new RepeaterContent(lottieDrawable, baseLayer, this);
    }
}
