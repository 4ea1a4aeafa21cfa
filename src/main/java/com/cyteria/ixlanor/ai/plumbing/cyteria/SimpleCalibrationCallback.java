/*
 * Implements every calibration status callback as an empty method, so callers can pass it wherever
 * a callback is required and override only the calibration events they need.
 */
package com.cyteria.ixlanor.ai.plumbing.cyteria;

import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.scan.CalibrationTask;

public class SimpleCalibrationCallback implements CalibrationTask.CalibrationStatusCallback {
    @Override
    public void onCalibartionProgress(int percentage, int progressType) {

    }

    @Override
    public void onCalibrationFinished(int result) {

    }

    @Override
    public void onCalibrationFailed(CyteriaConnectionError reason) {

    }

    @Override
    public void onCalibrationCanceled() {

    }
}
