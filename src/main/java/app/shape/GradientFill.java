/*
 * Immutable model of a gradient fill over a path. It holds a fill type, animated start and end
 * points, opacity, highlight length and a hidden flag. toContent builds a GradientFillContent,
 * which reads these values when drawing.
 */
package app.shape;

import android.graphics.Path;

import app.animatable.AnimatableFloatValue;

import app.layer.BaseLayer;

import app.drawable.LottieDrawable;

import app.content.Content;
import app.content.GradientFillContent;

public final class GradientFill implements ContentModel {
    public final String name;
    public final AnimatableFloatValue opacity;
    public final Path.FillType fillType;
    public final boolean hidden;
    public final AnimatableFloatValue highlightLength;
    public final AnimatableFloatValue startPoint;
    public final PathShape path;
    public final AnimatableFloatValue endPoint;


    /**
     * Parameter order differs from field order: name comes first, path second and hidden last.
     */
    public GradientFill(String name, PathShape path, Path.FillType fillType, AnimatableFloatValue startPoint, AnimatableFloatValue endPoint, AnimatableFloatValue opacity, AnimatableFloatValue highlightLength, boolean hidden) {
        this.path = path;
        this.fillType = fillType;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.opacity = opacity;
        this.highlightLength = highlightLength;
        this.name = name;
        this.hidden = hidden;
    }

    @Override
    public Content toContent(LottieDrawable lottieDrawable, BaseLayer baseLayer) {
        return new GradientFillContent(lottieDrawable, baseLayer, this);
    }
}
