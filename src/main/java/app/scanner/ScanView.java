package app.scanner;

import android.content.Context;
import android.util.Pair;
import android.view.View;

import app.base.MvpView;
import app.base.Presenter;
import app.modes.ScanMode2;
import app.monitor.HardwareInfoStore;
import app.recording.LocationFinder;
import app.recording.dialogs.BatchDetails;
import app.settings.prefs.DebugSettings;
import app.settings.prefs.DistanceUnit;
import app.settings.prefs.TutorialSettings;
import guidance.GuidanceController;
import render.task.RendererParams;

import com.ixlanor.ai.sdk.cyteria.SensorType;
import com.ixlanor.ai.sdk.cyteria.configuration.WallTypes;
import com.ixlanor.ai.sdk.cyteria.scan.ExtendedRawImageResult;
import com.ixlanor.ai.sdk.cyteria.scan.MovementData;
import com.ixlanor.ai.sdk.cyteria.scan.hybrid.HybridImageResult;
import com.ixlanor.ai.sdk.cyteria.scan.targets.InwallImagingTargetResult;
import com.ixlanor.ai.sdk.cyteria.wireless.battery.CyteriaBatteryInfo;

/**
 * Presenter contract for the scan screen. Fragment-side code casts its presenter to this type to
 * call applyBatch, isBusy and selectTarget.
 */
public interface ScanView extends Presenter<ScanView.ScanViewListener> {
    void applyBatch(BatchDetails batchDetails);

    void setScanRegion(int scanWidth, int scanHeight, int scanX, int scanY, int exStartX, int exStartY);

    void setSensorVisible(boolean visible);

    /**
     * While this returns true, ScrollStateListener neither tracks nor selects the centered mode.
     */
    boolean isBusy();

    /**
     * ScrollStateListener passes the category, the screen name, the same category again and
     * "Button".
     */
    void trackEvent(String str, String str2, String str3, String str4);

    boolean isConnectedToSensor();

    void setScanState(int state);

    Pair<Double, Integer> getTargetDistance();

    boolean isCalibrating();

    void startCalibration();

    void setHighlightColor(int r, int g, int b);

    void setWallType(WallTypes wallTypes);

    /**
     * The callback shows a toast for success or failure and, on error, also clears the saver
     * dialog's upload flag.
     */
    void uploadStream(String str, String str2, String str3, String str4, String str5, String str6, String str7, StreamUploadCallback streamUploadProgressCallback);

    void showUploadProgress();

    void configureScan(int angleStart, int angleEnd, int xMin, int xMax, int yMin, ScanMode mode);

    void hideSettings();

    void setTargetType(TargetType targetType);

    boolean isSensorReady();

    void clearResults();

    boolean isWifiAvailable();

    int getScanCount();

    ScanConfig2 getScanConfig();

    void resetScanConfig();

    void startRecording();

    void stopRecording();

    boolean isHybridMode();

    void startScan();

    boolean isPermissionGranted();

    /**
     * ScrollStateListener calls this right after trackEvent, and only when the presenter is not
     * busy.
     */
    void selectTarget(ScanMode2 target);

    ScanMode2 getTargetType();

    boolean isImageSaved();

    void showBatchDialog();

    void stopScan();

    SettingsPresenter getSettingsPresenter();

    void setKeepScreenOn(boolean keepOn);

    void clearOverlay();

    void sendReport(String category, String subject, String message, String fileName,
                    String extra1, String extra2, String extra3);

    boolean isRunning();

    void showMessage(String title, String message);

    SensorType getSensorType2();

    void setSensorEnabled(boolean visible);

    boolean isScanning();

    View findTargetView(ScanMode2 target);

    void onScanFinished();

    /**
     * ProgressUpdateTask shows the bottom-layer details only while this returns true.
     */
    boolean isSaving();

    void refreshUi();

    void reset();

    String getDeviceName();

    boolean isReady();

    boolean isFirstRun();

    boolean isRecordingActive();

    void dismissTooltip();

    boolean isConnected2();

    androidx.lifecycle.s_2 getLifecycleOwner();

    /**
     * Also passed into the batch details dialog when ShowBatchDialogTask builds it.
     */
    LocationFinder getResultsStore();

    /**
     * View-side callbacks for the presenter. Several are reached from posted tasks that first
     * check that the fragment is still attached.
     */
    interface ScanViewListener extends MvpView<ScanView> {
        void onPipesShown();

        void onScanPaused();

        void onCalibrationDone();

        void onRecordingToggled(boolean recording);

        void onRawImageResult(ExtendedRawImageResult rawImageResult);

        void onConnectionChanged();

        int getRetryCount();

        void onTimeout();

        void onHybridResult(HybridImageResult result);

        int getSensorCount();

        void onBatteryInfo(CyteriaBatteryInfo info, boolean isCharging);

        void onElapsedTime(long elapsedMs);

        void onMovement(MovementData movement);

        void onScanError();

        void onBatchUpdated(BatchDetails batchDetails);

        void onSettingsChanged(HardwareInfoStore.Settings settings);

        void onTargetChanged(ScanMode2 target);

        void onStreamStarted();

        void onVisibilityChanged(boolean visible);

        void onTargetReady();

        /**
         * The fragment's onDelayedAction is called with (0, false) from ShowPipesTask and with
         * (4800, true) from PipesHighlightTask.
         */
        void onDelayedAction(long delay, boolean condition);

        void onPermissionDenied();

        void onNameChanged(String name);

        void onSensorChanged(TutorialSettings settings);

        void onEnabledChanged(boolean enabled);

        int getSelectedIndex();

        String getLabel();

        void onInfoChanged(DebugSettings settings);

        String getTitle();

        void onDialogClosed();

        void onTargetSelected(ScanMode2 target);

        void onInwallResult(InwallImagingTargetResult result);

        void onProfileUpdated(GuidanceController profile);

        void onConfigLoaded(ScanConfig2 config);

        Context getContext();

        void onDeviceReady();

        void onMessage(String title);

        void onCancel();

        void onProgressUpdated(int progress);

        void onScanCompleted();

        /**
         * A null return means there is no view for the target, and ShowPipesTask then shows
         * nothing.
         */
        View onViewReady(ScanMode2 target);

        void onImagingOptions(DistanceUnit units);

        int getProgress();

        void onBatchSet(RendererParams params);

        void onScanRestart();

        void onBackAction();

        void onSensorReading(double reading, long timestamp64, double timestamp, double distance);

        void onConnected();

        void onDisconnected();

        void onTrackingChanged(boolean isTracking);

        void onLabelChanged(String label);
    }
}
