/*
 * Immutable model of a solid fill. Colour and opacity are animated values, and it also holds a
 * fill type and enabled and hidden flags. toContent creates a ShapeFillContent for the given
 * drawable and layer.
 */
package app.shape;

import android.graphics.Path;

import app.animatable.AnimatableFloatValue;

import app.layer.BaseLayer;

import app.drawable.LottieDrawable;

import app.content.Content;
import app.content.ShapeFillContent;

public final class ShapeFill implements ContentModel {
    public final AnimatableFloatValue color;
    public final boolean fillEnabled;
    public final boolean hidden;
    public final Path.FillType fillType;
    public final AnimatableFloatValue opacity;
    public final String name;



    /**
     * Every field is assigned exactly as passed, with no checks, so null values reach the content
     * object unchanged.
     */
    public ShapeFill(String name, boolean fillEnabled, Path.FillType fillType, AnimatableFloatValue color, AnimatableFloatValue opacity, boolean hidden) {
        this.name = name;
        this.fillEnabled = fillEnabled;
        this.fillType = fillType;
        this.color = color;
        this.opacity = opacity;
        this.hidden = hidden;
    }

    @Override
    public Content toContent(LottieDrawable lottieDrawable, BaseLayer baseLayer) {
        return new ShapeFillContent(lottieDrawable, baseLayer, this);
    }

    /**
     * Only fillEnabled is printed, and the colour label appears with no value after it.
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("ShapeFill{color=, fillEnabled=");
        stringBuilder.append(this.fillEnabled);
        stringBuilder.append('}');
        return stringBuilder.toString();
    }
}
