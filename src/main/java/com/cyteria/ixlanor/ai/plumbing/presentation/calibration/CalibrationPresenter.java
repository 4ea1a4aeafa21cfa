/*
 * Contract between the calibration screen and its presenter. The presenter also extends
 * CalibrationTask.CalibrationStatusCallback, so one object receives calibration status and takes
 * the screen's requests to start, cancel, save, upload or discard. It answers through
 * CalibrateView, whose fragment implementation posts each update to the UI thread.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.calibration;

import com.ixlanor.ai.sdk.cyteria.scan.CalibrationTask;
import com.cyteria.ixlanor.ai.plumbing.presentation.ConcreteDialog;
import com.cyteria.ixlanor.ai.plumbing.presentation.EstimatedWallTypeDialog;
import com.cyteria.ixlanor.ai.plumbing.presentation.arch.MVPPresenter;
import com.cyteria.ixlanor.ai.plumbing.presentation.arch.MVPView;

public interface CalibrationPresenter extends MVPPresenter<CalibrationPresenter.CalibrateView>, CalibrationTask.CalibrationStatusCallback {

    public void startContinousCalibration();

    public void startCalibration();

    /**
     * The fragment calls this on back press, pause, dialog cancel and a tap on the Stop label.
     */
    public void cancelCalibration();

    /**
     * The fragment calls this only from the main layout's support tap, right before
     * showSupportDialog.
     */
    public void cancelActiveCalibration();

    public void discardLastRecording();

    /**
     * calibrationResult is the status value that showRecordingDialog received.
     */
    public void saveOffline(String comments, String type, int calibrationResult);

    public void uploadRecordingNow(String comments, String type, int calibrationResult);

    public void exitCalibration();

    public void showCalibrationTutorial();

    public void showSupportDialog();

    public interface CalibrateView extends MVPView<CalibrationPresenter> {

        void dismissDialog();

        void removeWarning();

        void handleCalibrationFinished(int resultStatus);

        void showNoMovmentWarning();

        void onCalibrationCanceled();

        void onCalibrationProgress(int progress);

        void onCalibrationStarted();

        void showInvalidRecordingDialog(boolean showDiscardButton);

        void showRecordingDialog(String type, int status);

        void showRecordingMessage(String message);

        String getAppVersion();

        String getAppVersionCode();

        void showNotConnectedWarning();

        ConcreteDialog showConcreteDialog(ConcreteDialog.OnScanTypeSelectedListener onScanTypeSelectedListener);

        EstimatedWallTypeDialog showEstimatedWallTypeDialog(int message, EstimatedWallTypeDialog.OnWallTypeSelectedListener listener);

        void showSevereNoMovmentWarning();
    }
}
