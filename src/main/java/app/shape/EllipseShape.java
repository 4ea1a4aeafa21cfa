/*
 * Immutable model of an ellipse: a position, an animated size, and hidden and reversed flags.
 * toContent turns it into an EllipseContent for the given drawable and layer, and that content
 * does the drawing.
 */
package app.shape;

import android.graphics.PointF;

import app.animatable.AnimatableFloatValue;
import app.animatable.AnimatablePointValue;

import app.layer.BaseLayer;

import app.drawable.LottieDrawable;

import app.content.Content;
import app.content.EllipseContent;

public final class EllipseShape implements ContentModel {
    public final String name;
    public final boolean hidden;
    public final boolean reversed;
    public final AnimatableFloatValue size;
    public final AnimatablePointValue<PointF, PointF> position;

    public EllipseShape(String name, AnimatablePointValue<PointF, PointF> position, AnimatableFloatValue size, boolean hidden, boolean reversed) {
        this.name = name;
        this.position = position;
        this.size = size;
        this.hidden = hidden;
        this.reversed = reversed;
    }

    @Override
    public Content toContent(LottieDrawable lottieDrawable, BaseLayer baseLayer) {
        // A new content object is made on each call, and this model holds no drawing state.
        return new EllipseContent(lottieDrawable, baseLayer, this);
    }
}
