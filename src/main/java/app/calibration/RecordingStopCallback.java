/*
 * Puts the calibration view back into its start state when a recording stop finishes, but only for
 * request code 101; success and error are treated alike and their values are ignored.
 */
package app.calibration;

import com.ixlanor.ai.sdk.cyteria.ISignalRecorderAPI;

public final class RecordingStopCallback implements ISignalRecorderAPI.SignalRecordingCallback {
    public final CalibrationPresenter recorder;
    public final int expectedCode;

    public RecordingStopCallback(CalibrationPresenter recorder, int expectedCode) {
        this.recorder = recorder;
        this.expectedCode = expectedCode;
    }

    @Override
    public void onError(int i) {
        if (expectedCode == 101) {
            this.recorder.view.showStartState();
        }
    }

    @Override
    public void onSuccess(String s) {
        if (expectedCode == 101) {
            this.recorder.view.showStartState();
        }
    }
}
