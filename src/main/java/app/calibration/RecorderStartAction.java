/*
 * Reacts to recorder status events for CalibrationPresenter. Both events log the recording stop; a
 * completion then shows a notice with the stored code and name, while a state change enables
 * saving only for state 2. When a cancel callback was given, either event also reports the
 * calibration as canceled.
 */
package app.calibration;

import app.recording.StatusListener;

public final class RecorderStartAction implements StatusListener {
    public final CalibrationPresenter recorder;
    public final String name;
    public final int code;
    public final CalibrationPresenter.CancelCallback listener;

    public RecorderStartAction(CalibrationPresenter recorder, String name, int code, CalibrationPresenter.CancelCallback listener) {
        this.recorder = recorder;
        this.name = name;
        this.code = code;
        this.listener = listener;
    }

    @Override
    public void onComplete() {
        CalibrationPresenter.logRecordingStop(this.recorder);

        this.recorder.view.showNotice(this.code, this.name);

        if(this.listener != null) {
            this.recorder.reportCalibrationCanceled();
        }
    }

    @Override
    public void onStateChanged(int state) {
        CalibrationPresenter.logRecordingStop(recorder);

        // For example, state 2 enables the save button, while 0, 1 or 3 disable it.
        boolean enabled = state == 2;
        this.recorder.view.setSaveEnabled(enabled);

        if(this.listener != null) {
            this.recorder.reportCalibrationCanceled();
        }
    }
}
