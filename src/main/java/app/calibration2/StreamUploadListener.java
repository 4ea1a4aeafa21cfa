/*
 * Sets the view's status text to report a stream upload's outcome. Progress updates are ignored,
 * so only success and failure are shown.
 */
package app.calibration2;

import app.monitor.UploadManager;

/**
 * Reports the result of a stream upload to the view.
 */
public final class StreamUploadListener implements UploadManager.UploadProgressCallback {

    public final CalibrationPresenter2 presenter;

    public StreamUploadListener(CalibrationPresenter2 presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onFailure(String file, Exception error) {
        presenter.view.setStatusText("Stream Uploading Failed");
    }

    @Override
    public void onProgress(int progress, String file) {
        // do nothing
    }

    @Override
    public void onSuccess(String file) {
        presenter.view.setStatusText("Stream Uploading Finished Successfully");
    }


}
