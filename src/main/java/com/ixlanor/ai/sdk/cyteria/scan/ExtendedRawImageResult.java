/*
 * Adds a processed flag and x and y axis bounds to RawImageResult, kept through plain setters and
 * getters with no validation, so nothing keeps a minimum at or below its maximum.
 */
package com.ixlanor.ai.sdk.cyteria.scan;

import com.ixlanor.ai.sdk.cyteria.scan.rawdata.RawImageResult;

public class ExtendedRawImageResult extends RawImageResult {

    /**
     * All fields start as false or 0.0 until a setter runs, so an unset bound reads as zero.
     */
    private boolean _isProcessed;
    private double _xAaxisMin;
    private double _xAaxisMax;
    private double _yAaxisMin;
    private double _yAaxisMax;

    public double getxAaxisMax() {
        return _xAaxisMax;
    }

    public double getxAaxisMin() {
        return _xAaxisMin;
    }

    public double getyAaxisMax() {
        return _yAaxisMax;
    }

    public double getyAaxisMin() {
        return _yAaxisMin;
    }

    public boolean isProcessed() {
        return _isProcessed;
    }

    public void setProcessed(boolean processed) {
        _isProcessed = processed;
    }

    public void setxAaxisMax(double xAaxisMax) {
        _xAaxisMax = xAaxisMax;
    }

    public void setxAaxisMin(double xAaxisMin) {
        _xAaxisMin = xAaxisMin;
    }

    public void setyAaxisMax(double yAaxisMax) {
        _yAaxisMax = yAaxisMax;
    }

    public void setyAaxisMin(double yAaxisMin) {
        _yAaxisMin = yAaxisMin;
    }
}
