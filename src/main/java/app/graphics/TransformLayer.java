/*
 * A layout node wrapping a Sprite; it takes its width and height from the sprite once, at
 * construction.
 */
package app.graphics;

import settings.parse.Sprite;

public final class TransformLayer extends LayoutNode {
    public Sprite renderer;

    public TransformLayer() {
    }

    public TransformLayer(Sprite sprite) {
        this.renderer = sprite;
        this.width = this.renderer.getWidth();
        this.height = this.renderer.getHeight();
    }
}
