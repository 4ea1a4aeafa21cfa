/*
 * Handles the result of a recording rename started by showStatus. For stage 101, the code the
 * presenter uses for a finished calibration, the calibration view advances whether the rename
 * succeeds or fails. Any other stage is ignored.
 */
package app.calibration2;

import com.ixlanor.ai.sdk.cyteria.ISignalRecorderAPI;

/**
 * Advances the calibration flow once a processed recording was renamed.
 */
public final class CalibrationRecordingCallback implements ISignalRecorderAPI.SignalRecordingCallback {
    public final int stage;
    public final CalibrationPresenter2 presenter;

    public CalibrationRecordingCallback(CalibrationPresenter2 presenter, int stage) {
        this.presenter = presenter;
        this.stage = stage;
    }

    @Override
    public void onError(int errorCode) {
        // Advancing on error too keeps a failed rename from stalling the flow.
        if (stage == 101) {
            presenter.view.advanceStep();
        }
    }

    @Override
    public void onSuccess(String successMessage) {
        if (stage == 101) {
            presenter.view.advanceStep();
        }
    }
}
