/*
 * A layout node holding a Texture. applyColor turns it into a tinted Sprite of the node's size,
 * wrapped in a TransformLayer with the same margins.
 */
package app.graphics;

import graphics.Color;
import settings.parse.Sprite;
import settings.parse.Texture;
import settings.parse.TextureRegion;

public class TintableLayer extends LayoutNode {
    public Texture content;

    public TintableLayer(LayoutBounds layoutBounds) {
        super(layoutBounds);
    }

    public TintableLayer() {
    }

    public TintableLayer(int i) {
    }

    public LayoutBounds applyColor(Color color) {
        Sprite object;
        Texture texture = this.content;
        // A TextureRegion.Base gets a TextureRegion.Sub sprite, and any other texture gets a plain
        // Sprite.
        if (texture instanceof TextureRegion.Base) {
            object = new TextureRegion.Sub((TextureRegion.Base) texture);
        } else {
            object = new Sprite(texture);
        }
        ((Sprite) object).color.set(color);
        float f = color.toPackedFloat();
        // color slot of each of the four vertices
        object.vertices[2] = f;
        object.vertices[7] = f;
        object.vertices[12] = f;
        object.vertices[17] = f;
        ((Sprite) object).setSize(this.width, this.height);
        TransformLayer transformLayer = new TransformLayer((Sprite) object);
        transformLayer.left = this.left;
        transformLayer.top = this.top;
        transformLayer.right = this.right;
        transformLayer.bottom = this.bottom;
        return transformLayer;
    }
}
