/*
 * Immutable model of a gradient stroke along a path. It holds width, opacity, transparency,
 * colour, cap, join, a fixed miter limit, and a dash pattern with both a float offset and an
 * integer animated offset. toContent creates a GradientStrokeContent for the given drawable and
 * layer.
 */
package app.shape;

import java.util.ArrayList;
import java.util.List;

import app.animatable.AnimatableFloatValue;
import app.animatable.AnimatableIntegerValue;

import app.layer.BaseLayer;

import app.drawable.LottieDrawable;

import app.content.Content;
import app.content.GradientStrokeContent;

public final class GradientStroke implements ContentModel {
    public final AnimatableFloatValue opacity;
    public final AnimatableFloatValue width;
    public final AnimatableFloatValue dashOffset;
    /**
     * A plain float, so it stays fixed while the animatable fields change over time.
     */
    public final float miterLimit;
    public final String name;
    public final boolean hidden;
    public final PathShape path;
    public final AnimatableIntegerValue dashOffsetAnimated;
    public final AnimatableFloatValue transparency;
    public final AnimatableIntegerValue color;
    /**
     * Cap and join reuse the enums declared in ShapeStroke.
     */
    public final ShapeStroke.LineCap lineCap;
    public final ShapeStroke.LineJoin lineJoin;
    /**
     * Holds the caller's list itself rather than a copy, so the caller's later changes show
     * through.
     */
    public final List<AnimatableIntegerValue> dashPattern;

    /**
     * Accepts an ArrayList but stores it behind the List interface.
     */
    public GradientStroke(String name, PathShape path, AnimatableFloatValue opacity, AnimatableFloatValue width, AnimatableFloatValue dashOffset, AnimatableFloatValue transparency, AnimatableIntegerValue color, ShapeStroke.LineCap lineCap, ShapeStroke.LineJoin lineJoin, float miterLimit, ArrayList<AnimatableIntegerValue> dashPattern, AnimatableIntegerValue dashOffsetAnimated, boolean hidden) {
        this.name = name;
        this.path = path;
        this.opacity = opacity;
        this.width = width;
        this.dashOffset = dashOffset;
        this.transparency = transparency;
        this.color = color;
        this.lineCap = lineCap;
        this.lineJoin = lineJoin;
        this.miterLimit = miterLimit;
        this.dashPattern = dashPattern;
        this.dashOffsetAnimated = dashOffsetAnimated;
        this.hidden = hidden;
    }

    @Override
    public Content toContent(LottieDrawable lottieDrawable, BaseLayer baseLayer) {
        return new GradientStrokeContent(lottieDrawable, baseLayer, this);
    }
}
