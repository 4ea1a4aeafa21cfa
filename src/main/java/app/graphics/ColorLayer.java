/*
 * A TintableLayer that tints by returning a copy of itself carrying the new color, instead of
 * building a sprite as the base class does.
 */
package app.graphics;

import graphics.Color;
import settings.parse.Texture;

public final class ColorLayer extends TintableLayer {
    public final Color color;

    public ColorLayer() {
        Color color;
        // Defaults to opaque white.
        this.color = color = new Color(1.0f, 1.0f, 1.0f, 1.0f);
    }

    @Override
    public final LayoutBounds applyColor(Color color) {
        ColorLayer colorLayer = new ColorLayer(this);
        // Only the new copy's own Color instance is changed; this layer keeps its color.
        colorLayer.color.set(color);
        colorLayer.left = this.left;
        colorLayer.top = this.top;
        colorLayer.right = this.right;
        colorLayer.bottom = this.bottom;
        return colorLayer;
    }

    /**
     * The super constructor copies the source's bounds; width and height are then replaced by the
     * texture's size when there is content.
     */
    public ColorLayer(TintableLayer tintableLayer) {
        super(tintableLayer);
        Color color;
        this.content = tintableLayer.content;
        Texture texture = this.content;
        if (texture != null) {
            this.width = texture.width;
            this.height = texture.height;
        }
        this.color = color = new Color(1.0f, 1.0f, 1.0f, 1.0f);
    }
}
