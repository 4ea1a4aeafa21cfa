/*
 * A read-only view of a box: its four margins and its width and height.
 */
package app.graphics;

public abstract interface LayoutBounds {
    public abstract float getTop();

    public abstract float getBottom();

    public abstract float getWidth();

    public abstract float getHeight();

    public abstract float getRight();

    public abstract float getLeft();
}
