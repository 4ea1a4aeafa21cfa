/*
 * Uploads the recorder's current recording through the presenter's recorder factory once signal
 * recording ends, and reports progress to the given callback. Success and error are handled alike,
 * and their arguments are ignored. The recording is read when the callback fires, not when the
 * listener is built.
 */
package app.scanner;

import app.monitor.UploadManager;
import app.recording.Recording;
import app.recording.SignalRecorder;

import com.ixlanor.ai.sdk.cyteria.ISignalRecorderAPI;

public final class SignalRecordingListener implements ISignalRecorderAPI.SignalRecordingCallback {

    public final ScanPresenter owner;
    public final SignalRecorder request;
    public final UploadManager.UploadProgressCallback callback;

    public SignalRecordingListener(ScanPresenter scanPresenter, SignalRecorder recorder, UploadManager.UploadProgressCallback uploadCallback) {
        this.owner = scanPresenter;
        this.request = recorder;
        this.callback = uploadCallback;
    }

    @Override
    public void onSuccess(String str) {
        ScanPresenter presenter = owner;
        Recording recording = request.currentRecording;
        presenter.recorderFactory.upload(recording, callback);
    }

    @Override
    public void onError(int i) {
        ScanPresenter presenter = owner;
        Recording recording = request.currentRecording;
        presenter.recorderFactory.upload(recording, callback);
    }
}
