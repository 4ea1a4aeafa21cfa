/*
 * Immutable model of one path: a name, an index, animated path data and a hidden flag. toContent
 * turns it into a ShapePathContent. toString shows the name and index; for example, the name Path
 * 1 with index 0 prints ShapePath{name=Path 1, index=0}.
 */
package app.shape;

import app.animatable.AnimatableFloatValue;

import app.layer.BaseLayer;

import app.drawable.LottieDrawable;

import app.content.Content;
import app.content.ShapePathContent;

public final class ShapePath implements ContentModel {
    public final int index;
    public final String name;
    public final boolean hidden;
    public final AnimatableFloatValue pathData;


    public ShapePath(String name, int index, AnimatableFloatValue pathData, boolean hidden) {
        this.name = name;
        this.index = index;
        this.pathData = pathData;
        this.hidden = hidden;
    }

    @Override
    public Content toContent(LottieDrawable lottieDrawable, BaseLayer baseLayer) {
        // Each call returns a new content object that is built from this model.
        return new ShapePathContent(lottieDrawable, baseLayer, this);
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("ShapePath{name=");
        stringBuilder.append(this.name);
        stringBuilder.append(", index=");
        stringBuilder.append(this.index);
        stringBuilder.append('}');
        return stringBuilder.toString();
    }
}
