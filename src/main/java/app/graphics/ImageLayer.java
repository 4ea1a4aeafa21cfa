/*
 * Sizes a layout node from a Quad's three-part widths and heights and takes its margins from the
 * Quad's paddings.
 */
package app.graphics;

import settings.parse.Quad;

public final class ImageLayer extends LayoutNode {
    public Quad source;

    public ImageLayer() {
    }

    public ImageLayer(Quad quad) {
        this.source = quad;
        quad = this.source;
        // Width is the middle plus both side sizes; for example, leftSize 4, middleWidth 20 and
        // rightSize 6 give 30. Height adds the top and bottom sizes the same way.
        this.width = quad.middleWidth + quad.leftSize + quad.rightSize;
        quad = this.source;
        this.height = quad.middleHeight + quad.topSize + quad.bottomSize;
        quad = this.source;
        // a padding of -1 means "not set": fall back to the matching size
        float f = quad.rightPadding;
        if (f == -1.0f) {
            f = quad.rightSize;
        }
        this.right = f;
        quad = this.source;
        f = quad.topPadding;
        if (f == -1.0f) {
            f = quad.topSize;
        }
        this.top = f;
        quad = this.source;
        f = quad.bottomPadding;
        if (f == -1.0f) {
            f = quad.bottomSize;
        }
        this.bottom = f;
        quad = this.source;
        f = quad.leftPadding;
        if (f == -1.0f) {
            f = quad.leftSize;
        }
        this.left = f;
    }

    /**
     * Copies bounds only; source stays null.
     */
    public ImageLayer(LayoutBounds layoutBounds) {
        super(layoutBounds);
    }
}
