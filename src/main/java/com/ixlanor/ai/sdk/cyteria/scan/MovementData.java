/*
 * Plain holder for a movement direction and five movement flags, filled through setters; the
 * direction arrives as an integer index and is mapped to the enum.
 */
package com.ixlanor.ai.sdk.cyteria.scan;

public class MovementData {

    /**
     * setDirection maps indexes to this declaration order, so 0 is DIRECTION_NONE and 4 is
     * DIRECTION_UP; reordering the constants changes that mapping.
     */
    public enum MovementDirection {
        DIRECTION_NONE, DIRECTION_RIGHT, DIRECTION_DOWN, DIRECTION_LEFT, DIRECTION_UP
    }

    private MovementDirection _direction;
    private boolean _isMoving;
    private boolean _isMovingStarted;
    private boolean _isMovingStopped;
    private boolean _isMovingTooFast;
    private boolean _isMovingTooSlow;

    /**
     * Any index outside 0 to 4, e.g. -1 or 5, stores null instead of throwing, so getDirection can
     * return null, as it also does before the first call.
     */
    public void setDirection(int index) {
        if (index >= 0 && index < MovementDirection.values().length)
            _direction = MovementDirection.values()[index];
        else
            _direction = null;
    }

    public MovementDirection getDirection() {
        return _direction;
    }

    public boolean isMoving() {
        return _isMoving;
    }

    public boolean isMovingStarted() {
        return _isMovingStarted;
    }

    public boolean isMovingStopped() {
        return _isMovingStopped;
    }

    public boolean isMovingTooFast() {
        return _isMovingTooFast;
    }

    public boolean isMovingTooSlow() {
        return _isMovingTooSlow;
    }

    public void setMoving(boolean moving) {
        _isMoving = moving;
    }

    public void setMovingStarted(boolean movingStarted) {
        _isMovingStarted = movingStarted;
    }

    public void setMovingStopped(boolean movingStopped) {
        _isMovingStopped = movingStopped;
    }

    public void setMovingTooFast(boolean movingTooFast) {
        _isMovingTooFast = movingTooFast;
    }

    public void setMovingTooSlow(boolean movingTooSlow) {
        _isMovingTooSlow = movingTooSlow;
    }
}
