/*
 * Handles the result of the rename started by showMessage. On either outcome it uploads the
 * presenter's current recording, then drops the recorder. For stage 101, the finished-calibration
 * code, it also advances the calibration view. It reads presenter.uploadSession, so the presenter
 * must still hold the recorder when this callback runs.
 */
package app.calibration2;

import com.ixlanor.ai.sdk.cyteria.ISignalRecorderAPI;

import app.recording.Recording;

/**
 * Uploads the current recording once it was renamed and advances the flow for a processed recording.
 */
public final class StreamUploadRecordingCallback implements ISignalRecorderAPI.SignalRecordingCallback {
    public final int stage;
    public final CalibrationPresenter2 presenter;

    public StreamUploadRecordingCallback(CalibrationPresenter2 presenter, int stage) {
        this.presenter = presenter;
        this.stage = stage;
    }


    @Override
    public void onSuccess(String successMessage) {
        // The recording is read before uploadSession is cleared, because clearing first would lose
        // it.
        final Recording recording = presenter.uploadSession.currentRecording;
        presenter.uploader.upload(recording, new StreamUploadListener(presenter));
        presenter.uploadSession = null;

        if (stage == 101) {
            presenter.view.advanceStep();
        }
    }

    @Override
    public void onError(int errorCode) {
        // A failed rename still uploads the recording under whatever name it has and advances the
        // flow.
        final Recording recording = presenter.uploadSession.currentRecording;
        presenter.uploader.upload(recording, new StreamUploadListener(presenter));
        presenter.uploadSession = null;

        if (stage == 101) {
            presenter.view.advanceStep();
        }
    }
}
