/*
 * Mutable holder for a rectangle's bounds on two axes, kept as four separate doubles, each with
 * one getter and one setter.
 */
package com.cyteria.ixlanor.ai.plumbing.logic.items;

public class ArenaDimensions {

    /**
     * All four fields start at 0.0. No setter checks that a minimum stays below its maximum, so
     * callers must keep that order themselves.
     */
    private double _arenaXmin;
    private double _arenaXmax;
    private double _arenaYmin;
    private double _arenaYmax;

    public double getArenaXmin() {
        return _arenaXmin;
    }

    public void setArenaXmin(double mArenaXmin) {
        _arenaXmin = mArenaXmin;
    }

    public double getArenaXmax() {
        return _arenaXmax;
    }

    public void setArenaXmax(double mArenaXmax) {
        _arenaXmax = mArenaXmax;
    }

    public double getArenaYmin() {
        return _arenaYmin;
    }

    public void setArenaYmin(double mArenaYmin) {
        _arenaYmin = mArenaYmin;
    }

    public double getArenaYmax() {
        return _arenaYmax;
    }

    public void setArenaYmax(double mArenaYmax) {
        _arenaYmax = mArenaYmax;
    }

}
