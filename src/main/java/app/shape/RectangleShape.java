/*
 * One model class with two forms, chosen by the constructor used. Kind 0 comes from the point and
 * float constructor, and kind 1 from the integer and shape constructor. toContent returns a
 * RectangleContent for kind 0 and a PolystarContent for any other kind, and toString prints
 * position and size only for kind 0. size is typed Object so it can hold the value of either form.
 */
package app.shape;

import app.animatable.AnimatableFloatValue;
import app.animatable.AnimatableIntegerValue;
import app.animatable.AnimatablePointValue;
import app.animatable.AnimatableShapeValue;

import app.layer.BaseLayer;

import app.drawable.LottieDrawable;

import app.content.Content;
import app.content.PolystarContent;
import app.content.RectangleContent;

public final class RectangleShape implements ContentModel {
    /**
     * Set once in each constructor, to 0 or 1, and nothing else in this code.
     */
    public final int kind;

    public final AnimatableIntegerValue cornerRadius;
    public final Object size;
    public final AnimatablePointValue position;
    public final boolean hidden;
    public final String name;


    /**
     * Kind 1: corner radius and position are integer values, and size is a shape value.
     */
    public RectangleShape(String name, AnimatableIntegerValue cornerRadius, AnimatableIntegerValue position, AnimatableShapeValue size, boolean hidden) {
        this.kind = 1;
        this.name = name;
        this.cornerRadius = cornerRadius;
        this.position = position;
        this.size = size;
        this.hidden = hidden;
    }

    @Override
    public Content toContent(LottieDrawable lottieDrawable, BaseLayer baseLayer) {
        switch (this.kind) {
            case 0:
                return new RectangleContent(lottieDrawable, baseLayer, this);
            // Every kind other than 0 builds a PolystarContent.
            default:
                return new PolystarContent(lottieDrawable, baseLayer, this);
        }
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 0:
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("RectangleShape{position=");
                stringBuilder.append(this.position);
                stringBuilder.append(", size=");
                stringBuilder.append(this.size);
                stringBuilder.append('}');
                return stringBuilder.toString();
            // Kind 1 falls back to Object's identity string.
            default:
                return super.toString();
        }
    }


    /**
     * Kind 0: position is a point value, size is a float value, and corner radius is an integer
     * value.
     */
    public RectangleShape(String name, AnimatablePointValue position, AnimatableFloatValue size, AnimatableIntegerValue cornerRadius, boolean hidden) {
        this.kind = 0;
        this.name = name;
        this.position = position;
        this.size = size;
        this.cornerRadius = cornerRadius;
        this.hidden = hidden;
    }

}
