/*
 * Abstract input source holding a shared pointer, two 256-entry key tables (so key indexes run 0
 * to 255), and a changed flag for subclasses to set.
 */
package engine;

import app.collections.Pointer;

public abstract class InputBase implements InputSource {

    public final Pointer pointer = new Pointer();
    public final boolean[] keysDown = new boolean[256];
    public final boolean[] keysPressed = new boolean[256];
    public boolean changed;

}
