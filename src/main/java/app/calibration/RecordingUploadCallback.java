/*
 * When a recording call finishes, successfully or not, it hands the uploader's current recording
 * to prefs.upload with a StreamUploadCallback, clears the presenter's uploader, and for request
 * code 101 returns the view to its start state.
 */
package app.calibration;

import com.ixlanor.ai.sdk.cyteria.ISignalRecorderAPI;

public final class RecordingUploadCallback implements ISignalRecorderAPI.SignalRecordingCallback {
    public final CalibrationPresenter recorder;
    public final int requestCode;

    public RecordingUploadCallback(CalibrationPresenter recorder, int requestCode) {
        this.recorder = recorder;
        this.requestCode = requestCode;
    }


    @Override
    public void onError(int i) {
        // currentRecording is read before uploader is cleared, so this order must stay.
        recorder.prefs.upload(recorder.uploader.currentRecording, new StreamUploadCallback(recorder));
        recorder.uploader = null;
        if (requestCode == 101) {
            recorder.view.showStartState();
        }
    }

    @Override
    public void onSuccess(String recordingId) {
        recorder.prefs.upload(recorder.uploader.currentRecording, new StreamUploadCallback(recorder));
        recorder.uploader = null;
        if (requestCode == 101) {
            recorder.view.showStartState();
        }
    }
}
