/*
 * Runs a native calibration on the calling thread. It starts calibration, then repeatedly triggers
 * and polls the status, reporting progress until one of three things happens: the status leaves
 * the two calibrating states, cancelTask is called, or the trigger failure counter asks to stop.
 * The outcome then goes to the event handler and the optional callback; a cancel takes priority
 * over a trigger stop, and a stop over normal completion. The native API holds the calibration
 * state, while this class drives the loop and maps results to events.
 */
package com.ixlanor.ai.sdk.cyteria.scan;

import android.util.Log;

import com.ixlanor.ai.sdk.cyteria.AppStatus;
import com.ixlanor.ai.sdk.cyteria.ErrorApiName;
import com.ixlanor.ai.sdk.cyteria.ICyteriaAPI;
import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.CyteriaErrorSource;
import com.ixlanor.ai.sdk.cyteria.configuration.Features;
import com.ixlanor.ai.sdk.cyteria.events.ICyteriaEventHandler;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This Runnable is responsible for doing the calibration.
 */

public class CalibrationTask implements Runnable {
    private static final String LOG_TAG = CalibrationTask.class.getSimpleName();

    /**
     * When the callback is non-null, run makes exactly one terminal call on it (failed, canceled
     * or finished) after zero or more progress calls, all on the thread executing run.
     */
    public interface CalibrationStatusCallback {
        void onCalibrationFinished(int percent);

        void onCalibrationFailed(CyteriaConnectionError err);

        void onCalibrationCanceled();

        void onCalibartionProgress(int calibrationType, int percent);
    }

    public static final int CALIBRATION_TYPE_NO_CALIBRATION = 0;
    public static final int CALIBRATION_TYPE_AVERAGING = 1;
    public static final int CALIBRATION_TYPE_CORRELATING_PAIRS = 2;
    public static final int CALIBRATION_TYPE_EU_SMART = 3;
    /**
     * Passed as the calibrationType argument of onCalibartionProgress for the two calibrating
     * statuses.
     */
    public static final int STATUS_CALIBRATING = -1;
    public static final int STATUS_CALIBRATING_NO_MOVEMENT = -2;

    private ICyteriaEventHandler _eventHandler;

    private final ICyteriaAPI _cyteriaAPI;
    private final CalibrationStatusCallback _cb;
    /**
     * Set from another thread through cancelTask, or by an interrupt during the wait, and checked
     * by the loop condition, so a cancel takes effect after the current pass.
     */
    private final AtomicBoolean _canceled;
    /**
     * Set when the failure counter says an extended error must be handled; it ends the loop and
     * leads to the -22 error.
     */
    private final AtomicBoolean _stopCalibration;
    private final long _waitTime;
    private TriggerFailureCounter _triggerFailureCounter;

    /**
     * @param cyteriaAPI The Cyteria API object
     * @param cb         the callback when calibration is finished
     */
    public CalibrationTask(ICyteriaAPI cyteriaAPI, CalibrationStatusCallback cb, ICyteriaEventHandler eventHandler, int frameRate) {
        _cyteriaAPI = cyteriaAPI;
        _eventHandler = eventHandler;
        _cb = cb;
        _canceled = new AtomicBoolean(false);
        _stopCalibration = new AtomicBoolean(false);
        _triggerFailureCounter = new TriggerFailureCounter();

        // With smart calibration the loop runs without pausing. Otherwise it waits one frame
        // period, e.g. 30 fps gives 1000 / 30 = 33 ms by integer division, and a non-positive rate
        // gives no wait.
        if ((cyteriaAPI.getSupportedFeaturesNative() & Features.CYTERIA_FEATURE_SMART_CALIB) == Features.CYTERIA_FEATURE_SMART_CALIB) {
            _waitTime = 0;

        } else {
            _waitTime = (frameRate > 0) ? (1000 / frameRate) : (0);

        }
    }

    /**
     * Notify error
     *
     * @param code
     * @param nativeCode
     * @param extendedNativeCode
     * @param internalMessage
     */
    private void notifyError(int code, int nativeCode, int extendedNativeCode, String internalMessage, ErrorApiName errorApiName) {
        // Without a callback the failure goes unreported here; the native error string is read at
        // the moment of failure.
        if (_cb != null) {
            CyteriaConnectionError err = new CyteriaConnectionError(null,
                    errorApiName,
                    CyteriaErrorSource.CALIBRATION_TASK,
                    code,
                    nativeCode,
                    extendedNativeCode,
                    _cyteriaAPI.getErrorStringNative(),
                    new Exception(internalMessage)
            );
            _cb.onCalibrationFailed(err);
        }
    }

    public void cancelTask() {
        _canceled.set(true);
    }

    @Override
    public void run() {
        _eventHandler.onCalibrationTaskStarting();

        int res = _cyteriaAPI.startCalibrationNative();

        _eventHandler.onCyteriaStartCalibrationResult(res);

        if (res == 0) {
            // Starting in the calibrating state means a failed first trigger still satisfies the
            // loop condition, so the loop retries instead of ending as finished.
            int cyteriaStatus = AppStatus.STATUS_CALIBRATING.ordinal();
            // Stays -1 until a status is read, so a cancel before any successful trigger reports
            // -1.
            double calibrationPercent = -1;
            int extendedError = 0;

            do {
                res = _cyteriaAPI.triggerNative();
                if (res == 0) {
                    try {
                        if (_waitTime > 0) {
                            Thread.sleep(_waitTime);
                        }
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag and turns the interrupt into a cancel; the
                        // status is still read for this pass before the loop exits.
                        Thread.currentThread().interrupt();
                        _canceled.set(true);
                    }
                    double[] cyteriaState = _cyteriaAPI.getStatusNative();

                    // Here we determine calibration type based on cyteria status
                    int calibrationType = 0;
                    cyteriaStatus = (int) cyteriaState[0];
                    calibrationPercent = cyteriaState[1];
                    if (cyteriaStatus == (AppStatus.STATUS_CALIBRATING.ordinal())) {
                        calibrationType = STATUS_CALIBRATING;
                    } else if (cyteriaStatus == (AppStatus.STATUS_CALIBRATING_NO_MOVEMENT.ordinal())) {
                        calibrationType = STATUS_CALIBRATING_NO_MOVEMENT;
                    }
                    // Only the two calibrating statuses produce progress; the percent is truncated
                    // for the callback, e.g. 42.9 becomes 42.
                    if (calibrationType != 0) {
                        _eventHandler.onCalibrationProgress(calibrationPercent);
                        if (_cb != null)
                            _cb.onCalibartionProgress(calibrationType, (int) calibrationPercent);
                    }

                    _triggerFailureCounter.reset();
                } else {
                    // A failed trigger leaves cyteriaStatus from the previous pass, so the loop
                    // repeats that decision unless the counter requests a stop.
                    extendedError = _cyteriaAPI.getExtendedErrorNative();
                    if (_triggerFailureCounter.shouldHandleError(extendedError)) {
                        Log.i(LOG_TAG, "shouldHandleError " + extendedError);
                        _stopCalibration.set(true);
                    }
                }
            } while (
                    ((cyteriaStatus == (AppStatus.STATUS_CALIBRATING.ordinal()))
                            || (cyteriaStatus == (AppStatus.STATUS_CALIBRATING_NO_MOVEMENT.ordinal())))
                            && !_canceled.get()
                            && !_stopCalibration.get());

            // A status outside the calibrating states that came without a cancel or stop ends in
            // the finished branch, with the last percent read.
            if (_canceled.get()) {
                _eventHandler.onCalibrationCanceled((int) calibrationPercent);

                if (_cb != null) {
                    _cb.onCalibrationCanceled();
                }
            } else if (_stopCalibration.get()) {
                // res and extendedError still hold the values from the failing trigger that set
                // the stop flag.
                notifyError(-22,
                        res,
                        extendedError,
                        "Trigger Error",
                        ErrorApiName.TRIGGER_NATIVE);
            } else {
                _eventHandler.onCalibrationFinished((int) calibrationPercent);

                if (_cb != null) {
                    _cb.onCalibrationFinished((int) calibrationPercent);
                }
            }
        } else {
            _eventHandler.onCalibrationTaskStartFailed(res);
            // Here res is the non-zero start result, and the extended error is fetched right after
            // that failure.
            notifyError(-9,
                    res,
                    _cyteriaAPI.getExtendedErrorNative(),
                    "Calibration Task Start Failed",
                    ErrorApiName.START_CALIBRATION_NATIVE);
        }
    }
}
