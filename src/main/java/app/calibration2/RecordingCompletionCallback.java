/*
 * Receives the recorder's notice that a calibration recording was closed. It logs the recording
 * stop event, updates the view, and reports a pending cancellation. The presenter passes a
 * non-null CompletionAction only when a cancel was waiting for the recording to close, and
 * notifyCanceled then runs from whichever of the two methods fires.
 */
package app.calibration2;

import app.recording.StatusListener;

/**
 * Reports the end of a calibration recording to the view.
 */
public final class RecordingCompletionCallback implements StatusListener {

    public final String tag;
    public final int requestCode;
    public final CalibrationPresenter2.CompletionAction completionAction;
    public final CalibrationPresenter2 presenter;

    public RecordingCompletionCallback(CalibrationPresenter2 presenter, String tag, int requestCode, CalibrationPresenter2.CompletionAction completionAction) {
        this.presenter = presenter;
        this.tag = tag;
        this.requestCode = requestCode;
        this.completionAction = completionAction;
    }


    @Override
    public void onComplete() {
        CalibrationPresenter2.logRecordingStopped(presenter);
        // Hands the request code (101 finished, 102 canceled or failed) and the tag to the view.
        presenter.view.showStepMessage(requestCode, tag);
        if (completionAction != null) {
            presenter.notifyCanceled();
        }
    }

    @Override
    public void onStateChanged(int state) {
        CalibrationPresenter2.logRecordingStopped(presenter);
        // State 2 enables scanning; any other state disables it.
        final boolean isStopped = state == 2;
        presenter.view.setScanEnabled(isStopped);
        if (completionAction != null) {
            presenter.notifyCanceled();
        }
    }
}
