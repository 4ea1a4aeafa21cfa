package com.ixlanor.ai.sdk.cyteria.scan.breathing;

import com.ixlanor.ai.sdk.cyteria.ICyteriaAPI;
import com.ixlanor.ai.sdk.cyteria.scan.CyteriaScannerCallback;
import com.ixlanor.ai.sdk.cyteria.scan.CyteriaScannerTask;

import java.util.Calendar;

/**
 * Implementation of {@link CyteriaScannerTask} for the breathing monitoring algorithm.
 */
public class BreathingMonitorTask extends CyteriaScannerTask<BreathingMonitorResult>
{
    /// Timestamp of last call to function to calculate breathing rate.
    private long _lastTimeStamp;

    /// Parameters for the breathing algorithm.
    private final static double WINDOW_LENGTH_IN_SEC = 10.0;
    private final static double START_FREQ_HZ = -1.0;
    private final static double END_FREQ_HZ = -1.0;
    private final static double RESOLUTION_IN_HZ = 0.01;
    private final static double MIN_PEAK_TO_AVG = 8.0;

    public BreathingMonitorTask(ICyteriaAPI cyteriaAPI, CyteriaScannerCallback<BreathingMonitorResult> cb)
    {
        super(cyteriaAPI, cb);
        _lastTimeStamp = 0;
    }

    @Override
    public void init()
    {
    }

    @Override
    public BreathingMonitorResult getResult()
    {
        long currTimeStamp = Calendar.getInstance().getTimeInMillis();
        // On the first call there is no earlier timestamp, so the time delta passed is 0.
        if (_lastTimeStamp == 0)
        {
            _lastTimeStamp = currTimeStamp;
        }

        // Milliseconds to seconds: calls 150 ms apart pass 0.15. This is wall-clock time, so a
        // clock change shifts the delta.
        BreathingMonitorResult res = getCyteriaAPI().getBreathingRate(
            (currTimeStamp - _lastTimeStamp) * 0.001,
            WINDOW_LENGTH_IN_SEC,
            START_FREQ_HZ,
            END_FREQ_HZ,
            RESOLUTION_IN_HZ,
            MIN_PEAK_TO_AVG);
        // Updated even when the result is null. getResult runs only after a successful trigger, so
        // after failed triggers the next delta spans the skipped iterations.
        _lastTimeStamp = currTimeStamp;

        /// If getResult returns something other than null, then handleResult is called automatically!

        return res;
    }
}
