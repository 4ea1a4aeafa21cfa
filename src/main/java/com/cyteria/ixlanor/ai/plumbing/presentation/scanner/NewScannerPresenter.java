/*
 * Defines the contract between the scanner screen and its presenter as a view and presenter pair.
 * The nested view interface lists what the presenter can push to the screen: dialogs, menu state,
 * scan output in target, raw or hybrid form, movement data, guidance, recording messages and debug
 * data. The outer interface lists the user and lifecycle actions the screen forwards back, such as
 * choosing wall and scan types, starting and stopping scans, and saving, uploading, renaming,
 * tagging or discarding recordings. Screen state travels as a ScannerModel, pushed through
 * updateUi and read back with getData.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.scanner;

import com.ixlanor.ai.sdk.cyteria.ISignalRecorderAPI;
import com.ixlanor.ai.sdk.cyteria.configuration.WallTypes;
import com.ixlanor.ai.sdk.cyteria.scan.MovementData;
import com.ixlanor.ai.sdk.cyteria.scan.rawdata.RawImageResult;
import com.ixlanor.ai.sdk.cyteria.scan.targets.InwallImagingTargetResult;
import com.cyteria.ixlanor.ai.plumbing.logic.items.ScanTypes;
import com.cyteria.ixlanor.ai.plumbing.logic.recording.batchdetails.BatchRecordingDataEntity;
import com.cyteria.ixlanor.ai.plumbing.presentation.arch.MVPPresenter;
import com.cyteria.ixlanor.ai.plumbing.presentation.arch.MVPView;
import com.cyteria.ixlanor.ai.plumbing.presentation.guidance.Guidance;
import com.cyteria.ixlanor.ai.plumbing.settings.DebugSettings;
import com.cyteria.ixlanor.ai.plumbing.settings.Units;
import com.cyteria.ixlanor.ai.plumbing.cyteria.HybridTargetResult;

public interface NewScannerPresenter extends MVPPresenter<NewScannerPresenter.NewScannerView> {

    interface NewScannerView extends MVPView<NewScannerPresenter> {

        void showCalibrationDialog();

        void showRecordingDialog();

        void showBatchRecordingDialog(BatchRecordingDataEntity batchRecordingDataEntity);

        void dismissRecorderDialog();

        void adjustRecordButton(ScanTypes scanType);

        void dismissBatchRecordingDialog();

        void updateUi(ScannerModel data);

        void showMenu();

        void hideMenu();

        void showConcreteDialog(boolean toShow);

        void showDiscardedRecordingMsg();

        /**
         * Scan output reaches the view through three separate setters, one per result type:
         * imaging targets, raw image data and hybrid results.
         */
        void setTargets(InwallImagingTargetResult result);

        void setRawData(RawImageResult result);

        void setMixedData(HybridTargetResult result);

        void showGuidance(Guidance guidance);

        void onSweepScanStarted();

        void onScanStopped(ScanTypes selectedScanType);

        void onGuidanceFinished();

        void setMovementData(MovementData data);

        void showForbiddenScanModeDialog(int helpTitle, int helpContent);

        void showInvalidRecordingDialog(boolean isUnderTest);

        void clearView();

        void enableRecordingButton(boolean enable);

        void setDebugSettings(DebugSettings debugSettings);

        void updateDebugData(long timeGapMs);

        void updateDebugItems(String batchId);

        String getAppVersion();

        String getAppVersionCode();

        void showRecordingMessage(String statusMsg);

        void cancelShowCalibrationTask();
    }

    void toggleRecording(boolean enableRecording);

    void onSettingsSelected();

    void onCalibrationSelected();

    void onWallTypeSelected(WallTypes wallType);

    void onScanTypeSelected(ScanTypes scanType);

    void startSweepScan();

    void startContinuousScan();

    void uploadRecordingSession();

    /**
     * Both ways of keeping a recording take the same location and description strings, so one set
     * of user input serves either.
     */
    void saveOffline(String location, String description);

    void uploadRecordingNow(String location, String description);

    void stopScan();

    /**
     * Returns the same model type that updateUi delivers, so the view can read the current
     * selections and units.
     */
    ScannerModel getData();

    boolean isRecordingStream();

    void startCyteriaListening();

    void stopCyteriaListening();

    void initialModes();

    void discardLastRecording();

    /**
     * Rename and tag return nothing; their outcome reaches the caller only through the recorder
     * callback passed in.
     */
    void renameLastRecordingStream(String name, ISignalRecorderAPI.SignalRecordingCallback callback);

    void tagLastRecordingStream(String tag, ISignalRecorderAPI.SignalRecordingCallback callback);

    void onRecordingDialogDismissed();

    void updateRecordingBatchData(BatchRecordingDataEntity recordingDataEntity);

    boolean isTooltipActivated();

    void setTooltipActivated(boolean isActivated);

    boolean isUnderTest();

    void setUnits(Units units);

    void setIntensity(int intensity);

    boolean isExpertWithScaleEnabled();
}
