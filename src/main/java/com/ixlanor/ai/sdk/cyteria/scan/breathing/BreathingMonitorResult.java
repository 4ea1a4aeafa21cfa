/*
 * Holds one breathing-monitor reading as plain mutable doubles, which BreathingMonitorTask
 * receives from the API's breathing-rate query and hands to handleResult, with each value read and
 * written through its own getter and setter.
 */
package com.ixlanor.ai.sdk.cyteria.scan.breathing;

/**
 * Represents a scanner monitoring result.
 *
 */
public class BreathingMonitorResult {
    /// Last sample and time delta of current result.
    private double _sample;
    private double _timeDelta;

    /**
     * Fields never set keep Java's default of 0.0, so a zero read back cannot be told apart from a
     * value that was never filled in.
     */
    private double _rate;
    private double _rpm;
    private double _peakToAvg;
    private double _peakValue;
    private double _startFreq;
    private double _endFreq;

    public double getEndFreq() {
        return _endFreq;
    }

    public double getPeakToAvg() {
        return _peakToAvg;
    }

    public double getPeakValue() {
        return _peakValue;
    }

    public double getRate() {
        return _rate;
    }

    public double getRpm() {
        return _rpm;
    }

    public double getSample() {
        return _sample;
    }

    public double getStartFreq() {
        return _startFreq;
    }

    public double getTimeDelta() {
        return _timeDelta;
    }

    /**
     * Each setter stores its argument as given, with no range or NaN check, so negative or NaN
     * values pass straight through to the callback.
     */
    public void setEndFreq(double endFreq) {
        _endFreq = endFreq;
    }

    public void setPeakToAvg(double peakToAvg) {
        _peakToAvg = peakToAvg;
    }

    public void setPeakValue(double peakValue) {
        _peakValue = peakValue;
    }

    public void setRate(double rate) {
        _rate = rate;
    }

    public void setRpm(double rpm) {
        _rpm = rpm;
    }

    public void setSample(double sample) {
        _sample = sample;
    }

    public void setStartFreq(double startFreq) {
        _startFreq = startFreq;
    }

    public void setTimeDelta(double timeDelta) {
        _timeDelta = timeDelta;
    }
}
