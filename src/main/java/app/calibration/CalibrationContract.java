/*
 * Defines the two sides of the calibration screen. The presenter side extends the calibration
 * status callback, so the same object that starts a scan also receives its progress, finish,
 * failure and cancel events. The nested view interface is what the presenter calls to show those
 * states, update progress and supply app version details for recording metadata. Start/stop pairs
 * such as logCalibrationStarted/logCalibrationStopped and startTooltip/stopTooltip are meant to be
 * called in that order.
 */
package app.calibration;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.ixlanor.ai.sdk.cyteria.SensorType;
import com.ixlanor.ai.sdk.cyteria.scan.CalibrationTask;

import app.base.MvpView;
import app.base.Presenter;

public interface CalibrationContract extends Presenter<CalibrationContract.CalibrationView>, CalibrationTask.CalibrationStatusCallback {

    int getFrameCount();

    SensorType getSensorType();

    interface CalibrationView extends MvpView<CalibrationContract> {
        String getAppVersion();
        long getScanDuration();
        String getVersionCode();
        void onCalibrationCanceled();
        void resetProgress();
        void setProgress(int progress);
        void setSaveEnabled(boolean enabled);
        void showDisconnected();
        void showFinished();
        void showMessage(String message);
        void showMovementWarning();
        void showNoMovement();
        void showNotConnected();
        void showNotice(int id, String text);
        void showStartState();
    }

    void cancelCalibration();

    /**
     * Cancels only when a calibration is actually running, unlike cancelCalibration, which always
     * records a cancel.
     */
    void cancelIfCalibrating();

    boolean isCalibrating();

    void logCalibrationStarted(FragmentActivity fragment);

    void logCalibrationStopped();

    void reset();

    /**
     * Both this and uploadRecording need a recording left over from the last run; the id is the
     * mode the save dialog was opened with.
     */
    void saveRecordingOffline(int id, String comment, String sessionId);

    void uploadRecording(int id, String comment, String sessionId);

    void discardRecording();

    void setOnDismissListener(DialogInterface.OnDismissListener listener);

    void startCalibration();

    void stopScan();

    void startTooltip();

    void stopTooltip();
}
