/*
 * Reports the end of a stream upload to the calibration view as one of two fixed messages,
 * ignoring progress and the error details.
 */
package app.calibration;

import app.monitor.UploadManager;

public final class StreamUploadCallback implements UploadManager.UploadProgressCallback {
    public final CalibrationPresenter recorder;

    public StreamUploadCallback(CalibrationPresenter recorder) {
        this.recorder = recorder;
    }

    /**
     * Progress is ignored, so the user sees only the two end messages.
     */
    @Override
    public void onProgress(int percent, String fileId) {

    }

    @Override
    public void onFailure(String error, Exception e) {
        recorder.view.showMessage("Stream Uploading Failed");
    }

    @Override
    public void onSuccess(String fileId) {
        recorder.view.showMessage("Stream Uploading Finished Successfully");
    }
}
