package app.device;

import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.scan.CalibrationTask;

/**
 * No-op callbacks. Subclasses may override only the failed and finished events; the others are
 * final.
 */
public class CalibrationStatusAdapter implements CalibrationTask.CalibrationStatusCallback {
    @Override
    public void onCalibrationFailed(CyteriaConnectionError connectionError) {

    }

    @Override
    public final void onCalibartionProgress(int minutesLeft, int secondsLeft) {

    }

    @Override
    public final void onCalibrationCanceled() {

    }

    @Override
    public void onCalibrationFinished(int percent) {

    }
}
