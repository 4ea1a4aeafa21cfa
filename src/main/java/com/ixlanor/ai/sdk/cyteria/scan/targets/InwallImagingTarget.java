package com.ixlanor.ai.sdk.cyteria.scan.targets;

/**
 * Class that hold target items of Inwall Imaging scan result.
 */
public class InwallImagingTarget {
    /**
     * Type codes are plain ints, so the constructor and setType accept any value. Only STUD,
     * STUD90 and STUD_METAL count in isStud.
     */
    public static final int TARGET_TYPE_OTHER      = 5;
    public static final int TARGET_TYPE_PIPE       = 1;
    public static final int TARGET_TYPE_STUD       = 2;
    public static final int TARGET_TYPE_STUD90     = 3;
    public static final int TARGET_TYPE_STUD_METAL = 4;
    public static final int TARGET_TYPE_UNKNOWN    = 0;

    /**
     * Every field can be changed through its setter, and nothing checks units or ranges.
     */
    private int _type;
    private double _angleDeg; // angle in degrees

    private double _xPosCm; // landmark at cm
    private double _yPosCm; // landmark at cm
    private double _zPosCm; // distance at cm
    private double _widthCm; // width at cm
    private double _amplitude;

    /**
     * Constructs InwallImagingTarget with all its parameters.
     * 
     * @param type of target (for example: pipe, stud etc.)
     * @param angleDeg angle in degrees
     * @param xPosCm landmark at cm
     * @param yPosCm landmark at cm
     * @param zPosCm distance at cm
     * @param widthCm object width at cm
     * @param amplitude value which represent the object reflection amplitude
     */
    public InwallImagingTarget(int type, double angleDeg, double xPosCm, double yPosCm, 
    		double zPosCm, double widthCm, double amplitude) {
        _type = type;
        _angleDeg = angleDeg;
        _xPosCm = xPosCm;
        _yPosCm = yPosCm;
        _zPosCm = zPosCm;
        _widthCm = widthCm;
        _amplitude = amplitude;
    }

    /**
     * Gets whether the target is a Stud, based on type variable.
     * 
     * @param useType if true, will check the type
     * @return true if Stud type found
     */
    public boolean isStud(boolean useType) {
        // When useType is false, the type is fixed to TARGET_TYPE_PIPE, which is not a stud code,
        // so the method then always returns false.
        final int type = useType ? getType() : TARGET_TYPE_PIPE;
        return type == TARGET_TYPE_STUD || 
        	   type == TARGET_TYPE_STUD90 || 
        	   type == TARGET_TYPE_STUD_METAL;
    }

    public double getAmplitude() {
        return _amplitude;
    }

    public double getAngleDeg() {
        return _angleDeg;
    }

    public int getType() {
        return _type;
    }

    public double getWidthCm() {
        return _widthCm;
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

    /**
     * Gets whether the value is near the selected center value of the scan, in reference
     * to a given tolerance value.
     * 
     * @param centerTolCm The tolerance value (in cm).
     * @return A boolean representing whether the current target is centered.
     */
    public boolean isXCentered(float centerTolCm) {
        // This is an inclusive band around zero. With centerTolCm 2, x from -2 to 2 counts as
        // centered. A negative tolerance or a NaN position always gives false.
        return -centerTolCm <= _xPosCm && _xPosCm <= centerTolCm;
    }

    public void setAmplitude(double amplitude) {
        _amplitude = amplitude;
    }

    public void setAngleDeg(double angle) {
        _angleDeg = angle;
    }

    public void setType(int type) {
        _type = type;
    }

    public void setWidthCm(double widthCm) {
        _widthCm = widthCm;
    }

    public void setxPosCm(double xPosCm) {
        _xPosCm = xPosCm;
    }

    public void setyPosCm(double yPosCm) {
        _yPosCm = yPosCm;
    }

    public void setzPosCm(double zPosCm) {
        _zPosCm = zPosCm;
    }
}
