/*
 * Contract between the scan screen's presenter and its view. ScanView is what the presenter offers
 * the fragment side, and the nested ScanViewListener is what the presenter calls back on the view.
 * In this package the scan-result callback drives the listener side (hybrid results, tracking
 * state, back action). Fragment tasks and listeners drive the presenter side (batch saving, mode
 * selection, recording state, location lookup).
 */
package app.scanner;

import android.content.Context;
import android.util.Pair;
import android.view.View;

import androidx.lifecycle.LiveData;

import app.base.MvpView;
import app.base.Presenter;
import app.monitor.UploadManager;
import app.recording.LocationFinder;
import app.recording.dialogs.BatchDetails;
import app.scan.ScanMode2;
import app.settings.prefs.DebugSettings;
import com.cyteria.ixlanor.ai.plumbing.settings.Units;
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
 * call saveBatchDetails, isScanBlocked and setScanMode.
 */
public interface ScanView extends Presenter<ScanView.ScanViewListener> {
    /**
     * BatchDialogCallbacks calls this before it dismisses the batch dialog.
     */
    void saveBatchDetails(BatchDetails batchDetails);

    /**
     * The region is given as an anchor point plus left, top, right and bottom edges.
     */
    void setScanRegion(int anchorX, int anchorY, int left, int top, int right, int bottom);

    void setDeepScan(boolean enabled);

    /**
     * When true, ScrollStateListener skips tracking and mode selection, unless the guide is at
     * step 4.
     */
    boolean isScanBlocked();

    /**
     * For a picker selection, ScrollStateListener passes the mode name (or PanIdle) as both
     * scanType and eventSuffix, the screen name as wallType, and Button as source.
     */
    void trackEvent(String scanType, String wallType, String eventSuffix, String source);

    boolean isWireless();

    void setIntensity(int intensity);

    Pair<Double, Integer> getBenchmarkStats();

    boolean isCalibrationDialogResumed();

    void trackScannerStop();

    void showBatteryDialog(int left, int top, int right);

    void setWallType(WallTypes wallType);

    /**
     * The listener receives upload progress, failure and success, as StreamUploadCallback does for
     * stream uploads.
     */
    void saveRecordingAndNotify(String comments, String localWallId, String locationId, String wallType,
            String recordingName, String groundTruth, String scanningMethod,
            UploadManager.UploadProgressCallback listener);

    void openSettings();

    void showScanModesDialog(int left, int top, int right, int bottom, int offset,
            ResultsFragment.ModeDialogCallback callback);

    void enableRecordButton();

    void onTargetDetected(TargetClassification category);

    boolean isUserLoggedIn();

    void showScannerDialog();

    boolean isPurchaseAvailable();

    int hasOpenedPurchaseDialog();

    /**
     * Returns the mutable ScanConfig2, which holds both the selected and the current mode and wall
     * type.
     */
    ScanConfig2 getScanState();

    void startKnockKnockScan();

    void detachDevice();

    boolean isCalibrationGuideEnabled();

    boolean isImagingMode();

    void startScan();

    boolean isModeUnsupportedForWall();

    /**
     * ScrollStateListener calls this right after trackEvent, and only when the presenter is not
     * blocked.
     */
    void setScanMode(ScanMode2 mode);

    ScanMode2 suggestedMode();

    /**
     * ProgressUpdateTask shows the bottom layer's details only while this is true.
     */
    boolean isRecording();

    void clearRecorder();

    void stopScan();

    PurchaseMenuConfig getPurchaseMenuConfig();

    void onRecordButtonToggled(boolean enabled);

    void trackPopupStop();

    void saveRecording(String comments, String localWallId, String locationId, String wallType,
            String recordingName, String groundTruth, String scanningMethod);

    boolean isWallTypeToggleSupported();

    void trackPopupStart(String scanType, String wallType);

    SensorType getConnectedSensorType();

    void showCalibrationDialog(boolean autoStart);

    boolean isScanning();

    View getModeButton(ScanMode2 mode);

    void attachDevice();

    boolean isBatteryInfoVisible();

    void restoreSelection();

    void toggleUnits();

    String getBatteryInfoText();

    boolean isKnockKnockDefault();

    boolean isDryWall();

    void discardRecording();

    boolean canToggleDeepScan();

    void checkPromoManager();

    LiveData getWarrantyLiveData();

    /**
     * ShowBatchDialogTask passes this finder into each new RecordingBatchDialog.
     */
    LocationFinder getLocationFinder();

    /**
     * View-side callbacks the presenter invokes through its view field.
     */
    interface ScanViewListener extends MvpView<ScanView> {
        void onPipesShown();

        void onScanStarted();

        void onCalibrationDone();

        void setRecordButtonEnabled(boolean enabled);

        void onRawImageResult(ExtendedRawImageResult rawImageResult);

        void onConnectionChanged();

        int getCalibrationLeft();

        void hideOverlays();

        /**
         * Receives the hybrid result only after its target result has gone through
         * adjustStudPosition.
         */
        void onHybridResult(HybridImageResult result);

        /**
         * No battery reading arrived for 60 s; DismissTimer calls this on its timer thread.
         */
        void onTimeout();

        int getCalibrationTop();

        void onBatteryInfo(CyteriaBatteryInfo info, boolean showWarning);

        void showTriggerTime(long triggerTime);

        void onMovement(MovementData movement);

        void onPurchaseDialogDismissed();

        void showBatchDialog(BatchDetails batchDetails);

        void onTargetChanged(ScanMode2 target);

        void showWallTypePopup();

        void setResultsVisible(boolean visible);

        void showModeIntro();

        /**
         * ShowPipesTask calls this with 0 and false, and PipesHighlightTask calls it with 4800 and
         * true after showing a tooltip.
         */
        void onDelayedAction(long delay, boolean condition);

        void onPermissionDenied();

        void onNameChanged(String name);

        void setTutorialSettings(TutorialSettings settings);

        void onEnabledChanged(boolean enabled);

        int getCalibrationWidth();

        String getAppVersionName();

        void setDebugSettings(DebugSettings settings);

        String getAppVersionCode();

        void openPurchaseMenu();

        void onTargetSelected(ScanMode2 target);

        void onInwallResult(InwallImagingTargetResult result);

        void setGuidance(GuidanceController guidance);

        void onConfigLoaded(ScanConfig2 config);

        /**
         * Fragment-side tasks treat a null return as detached and do nothing.
         */
        Context getContext();

        void prepareForGuidance();

        void animatePurchaseMenu(String animation);

        void clearHints();

        void showTooltip(int messageRes);

        void onScanCompleted();

        /**
         * ShowPipesTask treats a null return as no view to point a tooltip at.
         */
        View onViewReady(ScanMode2 target);

        void setUnits(Units units);

        int getCalibrationHeight();

        void setRendererParams(RendererParams params);

        /**
         * Called when a scan stops.
         */
        void onBackAction();

        void showBenchmark(double frames, long elapsedSeconds, double rate, double averageRate);

        /**
         * A tooltip page chose drywall: the wall type selection switches to drywall.
         */
        void onConnected();

        /**
         * A tooltip page chose lath and plaster: the wall type selection switches to it.
         */
        void onDisconnected();

        /**
         * Called with false at every scan start.
         */
        void onTrackingChanged(boolean isTracking);

        void showDebugInfo(String text);

        void setModeWarningVisible(boolean visible);

        void onTilt(float x, float y, float z);
    }
}
