/*
 * Mutable base for the layout types. It has public margin and size fields read through the
 * LayoutBounds getters, an optional name, and a copy constructor that subclasses use to derive one
 * node from another.
 */
package app.graphics;

public class LayoutNode implements LayoutBounds {
    public String name;
    public float left;
    public float top;
    public float right;
    public float bottom;
    public float width;
    public float height;

    @Override
    public final float getTop() {
        return this.top;
    }

    @Override
    public final float getBottom() {
        return this.bottom;
    }

    @Override
    public final float getWidth() {
        return this.width;
    }

    @Override
    public final float getHeight() {
        return this.height;
    }

    @Override
    public final float getRight() {
        return this.right;
    }

    @Override
    public final float getLeft() {
        return this.left;
    }

    /**
     * Falls back to the simple class name when no name is set; for example, an unnamed ImageLayer
     * prints as ImageLayer.
     */
    @Override
    public final String toString() {
        String string = this.name;
        if (string == null) {
            string = this.getClass().getSimpleName();
        }
        return string;
    }

    /**
     * Copies all six values from any LayoutBounds, but copies the name only from another
     * LayoutNode.
     */
    public LayoutNode(LayoutBounds layoutBounds) {
        if (layoutBounds instanceof LayoutNode) {
            this.name = ((LayoutNode) layoutBounds).name;
        }
        this.left = layoutBounds.getLeft();
        this.top = layoutBounds.getTop();
        this.right = layoutBounds.getRight();
        this.bottom = layoutBounds.getBottom();
        this.width = layoutBounds.getWidth();
        this.height = layoutBounds.getHeight();
    }

    public LayoutNode() {
    }
}
