package com.ixlanor.ai.sdk.cyteria.scan.tracker;

/**
 * Class that hold target items of tracker event.
 */
public class TrackerTarget {
    /**
     * There are no setters, so position and amplitude are fixed once the target is constructed.
     */
    private double _xPosCm; // landmark at cm
    private double _yPosCm; // landmark at cm
    private double _zPosCm; // distance at cm
    private double _amplitude;

    /**
     * Constructs basic TrackerTarget with all its parameters.
     * 
     * @param xPosCm landmark at cm
     * @param yPosCm landmark at cm
     * @param zPosCm distance at cm
     * @param amplitude value which represent the object reflection amplitude
     */
    public TrackerTarget(double xPosCm, double yPosCm, double zPosCm, double amplitude) {
        // Values are stored as given, with centimeters as a naming convention only, and no range
        // is checked.
        _xPosCm = xPosCm;
        _yPosCm = yPosCm;
        _zPosCm = zPosCm;
        _amplitude = amplitude;
    }

    public double getAmplitude() {
        return _amplitude;
    }

    public double getxPosCm() {
        return _xPosCm;
    }

    public double getyPosCm() {
        return _yPosCm;
    }

    public double getzPosCm() {
        return _zPosCm;
    }
}
