/*
 * Runs a scanner screen. It keeps a ScannerModel holding wall and scan type choices, connection
 * state, units and intensity, and pushes that model to the view. It starts and stops scans on the
 * wrapper's scanner and sends each result to the view. It also manages an optional signal
 * recording stream that can be tagged, renamed, uploaded, saved or discarded. A user selection is
 * written to CyteriaSettings, and onSharedPreferenceChanged then applies it through
 * updateScanTypeInternal or updateWallTypeInternal; an unchanged value is applied directly
 * instead. While _guidance is non-null, most automatic scan and UI steps are held back.
 * onGuidanceFinished clears it and starts continuous scanning. onStart registers the listeners
 * that onStop removes.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.scanner;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import androidx.annotation.NonNull;

import com.ixlanor.ai.sdk.cyteria.ISignalRecorderAPI;
import com.ixlanor.ai.sdk.cyteria.ICyteriaTask;
import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.SensorType;
import com.ixlanor.ai.sdk.cyteria.CyteriaDeviceTaskCallback;
import com.ixlanor.ai.sdk.cyteria.configuration.Features;
import com.ixlanor.ai.sdk.cyteria.configuration.ScanConfig;
import com.ixlanor.ai.sdk.cyteria.configuration.WallTypes;
import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;
import com.ixlanor.ai.sdk.cyteria.scan.BenchmarkMonitor;
import com.ixlanor.ai.sdk.cyteria.scan.knockknock.KnockKnockResult;
import com.ixlanor.ai.sdk.cyteria.scan.rawdata.RawImageResult;
import com.ixlanor.ai.sdk.cyteria.scan.sweep.SweepResult;
import com.ixlanor.ai.sdk.cyteria.scan.targets.InwallImagingTarget;
import com.ixlanor.ai.sdk.cyteria.scan.targets.InwallImagingTargetResult;
import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.analytics.Analytics;
import com.cyteria.ixlanor.ai.plumbing.logic.RemoteStorage;
import com.cyteria.ixlanor.ai.plumbing.logic.items.ConnectionState;
import com.cyteria.ixlanor.ai.plumbing.logic.items.ScanTypes;
import com.cyteria.ixlanor.ai.plumbing.logic.recording.RecorderStream;
import com.cyteria.ixlanor.ai.plumbing.logic.recording.SignalRecorderCallback;
import com.cyteria.ixlanor.ai.plumbing.logic.recording.SignalRecorderWrapper;
import com.cyteria.ixlanor.ai.plumbing.logic.recording.SignalRecordingRepository;
import com.cyteria.ixlanor.ai.plumbing.logic.recording.batchdetails.BatchRecordingDataEntity;
import com.cyteria.ixlanor.ai.plumbing.presentation.Navigator;
import com.cyteria.ixlanor.ai.plumbing.presentation.arch.BaseMVPPresenter;
import com.cyteria.ixlanor.ai.plumbing.presentation.guidance.ExperiencedGuidance;
import com.cyteria.ixlanor.ai.plumbing.presentation.guidance.FTUGuidance;
import com.cyteria.ixlanor.ai.plumbing.presentation.guidance.Guidance;
import com.cyteria.ixlanor.ai.plumbing.presentation.guidance.NewbieGuidance;
import com.cyteria.ixlanor.ai.plumbing.presentation.guidance.TestLabGuidance;
import com.cyteria.ixlanor.ai.plumbing.remoteconfig.RemoteConfigLogic;
import com.cyteria.ixlanor.ai.plumbing.remoteconfig.RemoteEventHandler;
import com.cyteria.ixlanor.ai.plumbing.settings.AppSettings;
import com.cyteria.ixlanor.ai.plumbing.settings.DebugSettings;
import com.cyteria.ixlanor.ai.plumbing.settings.Units;
import com.cyteria.ixlanor.ai.plumbing.settings.CyteriaSettings;
import com.cyteria.ixlanor.ai.plumbing.cyteria.HybridTargetResult;
import com.cyteria.ixlanor.ai.plumbing.cyteria.ICyteriaWrapper;
import com.cyteria.ixlanor.ai.plumbing.cyteria.SimpleCalibrationCallback;
import com.cyteria.ixlanor.ai.plumbing.cyteria.SimpleScannerCallback;
import com.cyteria.ixlanor.ai.plumbing.cyteria.SimpleCyteriaStateListener;
import com.cyteria.ixlanor.ai.plumbing.cyteria.CyteriaHybridTargetTask;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Listens to shared preference changes so that settings writes made here, or elsewhere, come back
 * as model updates. It also listens for the end of guidance so scanning can begin.
 */
public class NewScannerPresenterImpl extends BaseMVPPresenter<NewScannerPresenter.NewScannerView>
        implements NewScannerPresenter, SharedPreferences.OnSharedPreferenceChangeListener,
        Guidance.OnGuidanceFinishedListener {
    private final ICyteriaWrapper _cyteriaWrapper;
    private final CyteriaSettings _cyteriaSettings;
    private final AppSettings _appSettings;
    private final SignalRecorderWrapper _signalRecorderWrapper;
    /**
     * Null whenever no recording is active; isRecordingStream reports exactly this. It is set by
     * toggleRecording and startSweepScan, and cleared by upload, saveOffline, discard or a start
     * error.
     */
    private RecorderStream _recordingStream;
    private final SignalRecordingRepository _recordingRespository;
    private final RemoteConfigLogic _remoteConfigLogic;
    /**
     * Null means guidance is over. Many branches (calibration, UI updates on connection changes,
     * auto-start of scanning) act only when this is null.
     */
    private Guidance _guidance;
    /**
     * Created only when benchmarking is enabled in debug settings. The result handlers read its
     * trigger-to-trigger time under that same condition.
     */
    private BenchmarkMonitor _benchmarkMonitor;

    private ScannerCyteriaStateListener _stateListener;
    /**
     * Replaced wholesale by buildScannerModel in onStart, startCyteriaListening and
     * onCyteriaConnected. All other methods change it in place.
     */
    private ScannerModel _scannerModel;
    private final Navigator _navigator;
    /**
     * Passed to every showCyteriaDisconnectedFragment call. Closing the disconnected screen
     * resumes calibration or guidance.
     */
    private final DialogInterface.OnDismissListener _cyteriaDisconnectedDismissListener;
    private Analytics _analytics;
    @NonNull
    private final DebugSettings _debugSettings;
    /**
     * Maps each wall type to the scan types allowed on it. Both buildAvailable methods look up
     * their wall types here, and getSupportedWallTypes returns only the two keys put in below.
     */
    private HashMap<WallTypes, HashSet<ScanTypes>> _allowedCombinations;

    public NewScannerPresenterImpl(NewScannerPresenter.NewScannerView view, ICyteriaWrapper cyteriaWrapper,
                                   CyteriaSettings cyteriaSettings, AppSettings appSettings, Navigator navigator,
                                   SignalRecordingRepository signalRecordingRepository, SignalRecorderWrapper signalRecorderWrapper,
                                   Analytics analytics, @NonNull DebugSettings debugSettings, RemoteConfigLogic remoteConfigLogic) {
        super(view);
        _cyteriaWrapper = cyteriaWrapper;
        _cyteriaSettings = cyteriaSettings;
        _appSettings = appSettings;
        _recordingRespository = signalRecordingRepository;
        _signalRecorderWrapper = signalRecorderWrapper;
        _remoteConfigLogic = remoteConfigLogic;
        _navigator = navigator;
        _debugSettings = debugSettings;
        _analytics = analytics;
        // Starts with no selections, so the first buildScannerModel in onStart computes available
        // types from null selections, which means no filtering.
        _scannerModel = new ScannerModel();
        _guidance = null;
        _allowedCombinations = new HashMap<>();
        // KNOCK_KNOCK is allowed only on DRY_WALL. MIXED is listed for both walls, but
        // getSupportedScanTypes never adds MIXED, so it never shows up among available types.
        _allowedCombinations.put(WallTypes.DRY_WALL, new HashSet<>(Arrays
                .asList(ScanTypes.PIPES, ScanTypes.JET, ScanTypes.MIXED, ScanTypes.KNOCK_KNOCK)));
        _allowedCombinations.put(WallTypes.CONCRETE,
                new HashSet<>(Arrays.asList(ScanTypes.PIPES, ScanTypes.JET, ScanTypes.MIXED)));
        _stateListener = new ScannerCyteriaStateListener();

        // After the disconnected screen closes: outside guidance, calibration reopens only if both
        // a scan and a wall type are selected; during guidance, guidance is rebuilt for the
        // current user state and shown again.
        _cyteriaDisconnectedDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                getMvpView().runOnUI(() -> {
                    if (_guidance == null) {
                        if (_scannerModel.getSelectedScanType() != null && _scannerModel.getSelectedWallType() != null)
                            onCalibrationSelected();
                    } else {
                        // Rebuilt, not reused, because initGuidance picks the guidance class from
                        // current AppSettings flags and dismisses the old highlight dialog.
                        initGuidance();
                        getMvpView().showGuidance(_guidance);
                        if (_debugSettings.isEnableBatchRecording() && _debugSettings.shouldShowBatchRecordingDialog())
                            getMvpView().showBatchRecordingDialog(_debugSettings.getBatchRecordingData());
                    }
                });
                // Runs outside runOnUI, so the navigator is told the current screen right away,
                // before the posted UI work.
                _navigator.indicateCurrentScreen(NewScannerFragment.class.getSimpleName());
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();

        getMvpView().setDebugSettings(_debugSettings);
        // Benchmarking is either switched on with a fresh monitor, or switched off with the
        // wrapper's monitor cleared, so the wrapper never keeps a stale monitor.
        if (_debugSettings.isBenchmarkEnabled()) {
            createBenchmarkMonitor();
        } else {
            _cyteriaWrapper.enableBenchmark(false);
            _cyteriaWrapper.setBenchmarkMonitor(null);
        }

        // All three settings objects report to this presenter; onStop unregisters each one.
        _appSettings.registerListener(this);
        _debugSettings.registerListener(this);
        _cyteriaSettings.registerListener(this);
        _cyteriaWrapper.addCyteriaStateListener(_stateListener);

        // The selections passed in only filter the available types. The new model has no selected
        // types, so after onStart both selections are null until initialModes or a user choice
        // sets them.
        _scannerModel = buildScannerModel(_scannerModel.getSelectedWallType(), _scannerModel.getSelectedScanType());
        getMvpView().updateUi(_scannerModel);

        // Guidance is always built here. When the device is disconnected it is shown later, by the
        // dismiss listener, instead of now.
        initGuidance();
        if (!_cyteriaWrapper.isConnected()) {
            _navigator.showCyteriaDisconnectedFragment(_cyteriaDisconnectedDismissListener);
        } else {
            getMvpView().showGuidance(_guidance);
        }

        if (_debugSettings.isEnableBatchRecording() && _debugSettings.shouldShowBatchRecordingDialog())
            getMvpView().showBatchRecordingDialog(_debugSettings.getBatchRecordingData());
        // Test mode forces the last types to DRY_WALL and KNOCK_KNOCK. This runs after
        // initGuidance has already used the previous last types for the experienced-user display.
        if (isUnderTest()) {
            _scannerModel.setLastWallType(WallTypes.DRY_WALL);
            _scannerModel.setLastScanType(ScanTypes.KNOCK_KNOCK);
        }

        // A remote dialog appears only when remote config returns a handler for the
        // "onOpenScanner" event.
        RemoteEventHandler eventHandler = _remoteConfigLogic.getRemoteEventHandler("onOpenScanner");
        if(eventHandler != null) {
            _navigator.showRemoteDialog(eventHandler, null);
        }
    }

    @Override
    public boolean isUnderTest() {
        return _appSettings.isUnderTest();
    }

    /**
     * Chooses guidance in priority order: test lab, first-time user, calibration guidance, then
     * experienced. The result is never null, so _guidance stays set until onGuidanceFinished.
     */
    private void initGuidance() {
        // Dismisses the previous guidance's highlight dialog so two guidances never show it at
        // once.
        if (_guidance != null) {
            _guidance.dismissHighlightDialog();
        }
        if (_appSettings.isUnderTest()) {
            _guidance = new TestLabGuidance(_navigator, this, _cyteriaWrapper, _appSettings, this);
        } else if (_appSettings.isFirstTimeUser()) {
            _guidance = new FTUGuidance(_navigator, this, _cyteriaWrapper, _appSettings, this, _debugSettings);
        } else if (_appSettings.shouldShowCalibrationGuidance()) {
            _guidance = new NewbieGuidance(_navigator, this, _cyteriaWrapper, _appSettings, this);
        } else {
            // For experienced users the view gets a separate model built from the last types, with
            // fake selections allowed. _scannerModel itself is not replaced.
            ScannerModel calibratedModel = buildScannerModel(_scannerModel.getLastWallType(),
                    _scannerModel.getLastScanType());
            calibratedModel.setFakeSelectionsDisplayAllowed(true);
            getMvpView().updateUi(calibratedModel);
            _guidance = new ExperiencedGuidance(_navigator, this, _cyteriaWrapper, _appSettings, this);
        }
    }

    /**
     * Builds a fresh model from settings and wrapper state. wallType and scanType only narrow the
     * available sets and are not stored as selections. The saved scan mode is checked against the
     * supported types.
     */
    private ScannerModel buildScannerModel(WallTypes wallType, ScanTypes scanType) {
        ScannerModel model = new ScannerModel();
        Set<ScanTypes> scanTypes = getSupportedScanTypes();
        Set<WallTypes> wallTypes = getSupportedWallTypes();

        model.setSupportedScanTypes(scanTypes);
        model.setSupportedWallTypes(wallTypes);

        ScanTypes lastScanMode = _cyteriaSettings.getScanMode();
        // Falls back to JET when the saved mode is not supported. For example, a saved MIXED is
        // never in the supported set, so JET is written back to settings.
        if (!scanTypes.contains(lastScanMode)) {
            lastScanMode = ScanTypes.JET; //Default
        }

        model.setLastScanType(lastScanMode);
        // The listener is removed around the write-back so this corrective setScanMode does not
        // reach onSharedPreferenceChanged, which would run updateScanTypeInternal and stop the
        // scan.
        _cyteriaSettings.unregisterListener(this);
        _cyteriaSettings.setScanMode(lastScanMode);
        _cyteriaSettings.registerListener(this);
        model.setLastWallType(_cyteriaSettings.getWallType());
        model.setAvailableScanTypes(buildAvailableScanTypes(scanTypes, wallType));
        model.setAvailableWallTypes(buildAvailableWallTypes(wallTypes, scanType));

        // Studs are enabled only while connected and only when the STUDS bit is set in the feature
        // mask; the masked value must equal the flag.
        model.setEnableStuds(_cyteriaWrapper.isConnected()
                && (_cyteriaWrapper.getSupportedFeatures() & Features.CYTERIA_FEATURE_STUDS) == Features
                .CYTERIA_FEATURE_STUDS);
        model.setUnits(_appSettings.getUnits());
        model.setIntensity(_cyteriaSettings.getIntensity());
        model.setArenaDimensions(_cyteriaWrapper.getArenaDimensions());
        // Connecting wins over connected; DISCONNECTED applies only when neither holds.
        ConnectionState connectionState = _cyteriaWrapper.isConnecting() ? ConnectionState.CONNECTING : _cyteriaWrapper.isConnected() ?
                ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
        model.setConnectionState(connectionState);
        return model;
    }

    @Override
    public void onStop() {
        // The state listener is removed before stopping the scan, so state callbacks no longer
        // arrive while the screen tears down.
        _cyteriaWrapper.removeCyteriaStateListener(_stateListener);
        stopScan();
        _appSettings.unregisterListener(this);
        _debugSettings.unregisterListener(this);
        _cyteriaSettings.unregisterListener(this);
        super.onStop();
    }

    private Set<WallTypes> getSupportedWallTypes() {
        Set<WallTypes> wallTypes = new HashSet<>();

        wallTypes.add(WallTypes.DRY_WALL);
        wallTypes.add(WallTypes.CONCRETE);

        return wallTypes;
    }

    private Set<ScanTypes> getSupportedScanTypes() {
        Set<ScanTypes> scanTypes = new HashSet<>();

        // KNOCK_KNOCK is offered when disconnected, because features are unknown then, or when the
        // device reports the KNOCK_KNOCK feature bit. PIPES and JET are always offered.
        if (!_cyteriaWrapper.isConnected() ||
                (_cyteriaWrapper.getSupportedFeatures() & Features.CYTERIA_FEATURE_KNOCK_KNOCK)
                        == Features.CYTERIA_FEATURE_KNOCK_KNOCK) {
            scanTypes.add(ScanTypes.KNOCK_KNOCK);
        }

        scanTypes.add(ScanTypes.PIPES);
        scanTypes.add(ScanTypes.JET);
        return scanTypes;
    }

    /**
     * With no wall selected every given scan type is available. For example, CONCRETE with
     * {KNOCK_KNOCK, PIPES, JET} gives {PIPES, JET}.
     */
    private Set<ScanTypes> buildAvailableScanTypes(Set<ScanTypes> scanTypes, WallTypes selectedWallType) {
        Set<ScanTypes> availableScanTypes = new HashSet<>();

        for (ScanTypes scanType : scanTypes) {
            if (selectedWallType == null || _allowedCombinations.get(selectedWallType).contains(scanType))
                availableScanTypes.add(scanType);
        }
        return availableScanTypes;
    }

    /**
     * Same rule in the other direction. With KNOCK_KNOCK selected only DRY_WALL remains; with no
     * scan type selected both walls remain.
     */
    private Set<WallTypes> buildAvailableWallTypes(Set<WallTypes> wallTypes, ScanTypes selectedScanType) {
        Set<WallTypes> availableWallTypes = new HashSet<>();

        for (WallTypes wallType : wallTypes) {
            if (selectedScanType == null || _allowedCombinations.get(wallType).contains(selectedScanType))
                availableWallTypes.add(wallType);
        }
        return availableWallTypes;
    }

    /*/*//// Recording ///*/

    private String getRecordingComment(String comment) {
        // Batch data is appended only when batch recording is on and data exists. "wet" becomes
        // "wet, " plus the data string; a null or empty comment becomes just the data string.
        // Otherwise the comment is returned unchanged, null included.
        if (_debugSettings.isEnableBatchRecording() && _debugSettings.getBatchRecordingData() != null) {
            if (comment != null && !comment.isEmpty())
                comment += ", ";
            else
                comment = "";
            comment += _debugSettings.getBatchRecordingData().toString();
        }
        return comment;
    }

    /**
     * Writes device, phone and version tags on _recordingStream, so the stream must be non-null.
     * tagLastRecordingStream checks this before calling.
     */
    private void tagGeneralData() {
        final String android_version = "" + android.os.Build.VERSION.RELEASE;
        final String net_scan_version = "" + android.os.Build.VERSION.SDK_INT;
        final String device_manufacturer = android.os.Build.MANUFACTURER;
        final String device_model = android.os.Build.MODEL;
        final String detoxVersion = getMvpView().getAppVersion();
        // The view's version must contain an underscore. With "1.2_beta", appVersion is "1.2" and
        // appSubVersion is "beta", since the substring starts one character past the first part.
        final String appVersion = detoxVersion.split("_")[0];
        final String appSubVersion = detoxVersion.substring(appVersion.length() + 1);
        final String appVersionCode = getMvpView().getAppVersionCode();
        final String CyteriaAndroidSdk = _cyteriaWrapper.getCyteriaAndroidSdkVersionStr();
        final String cyteriaLibVersionStr = _cyteriaWrapper.getCyteriaLibVersionStr();
        final String cyteriaLibVersion = (cyteriaLibVersionStr != null && !cyteriaLibVersionStr.isEmpty()) ?
                cyteriaLibVersionStr.trim() : "Not available";
        String cyteriaDeviceName = "";
        String cyteriaSerialNumber;

        // The device name is read only when a serial number exists and a USB descriptor is
        // available; otherwise it stays empty. When disconnected, both fields get the disconnected
        // text.
        if (_cyteriaWrapper.isConnected()) {
            cyteriaSerialNumber = _cyteriaWrapper.getDeviceId();
            if (cyteriaSerialNumber == null) {
                cyteriaSerialNumber = "Not available";
            } else if (_cyteriaWrapper.getUsbDeviceDescriptor() != null) {
                cyteriaDeviceName = _cyteriaWrapper.getUsbDeviceDescriptor().getProductName();
            }
        } else {
            cyteriaSerialNumber = "The device is disconnected";
            cyteriaDeviceName = "The device is disconnected";
        }

        final String recorderName = (_debugSettings.getRecorderName() != null) ? _debugSettings.getRecorderName() : "";

        // General tags pass no callback; only the Comments tag in tagLastRecordingStream carries
        // the caller's callback.
        _recordingStream.tag("App_Version", appVersion, null);
        _recordingStream.tag("App_Sub_Version", appSubVersion, null);
        _recordingStream.tag("Version_Code", appVersionCode, null);
        _recordingStream.tag("SDK_Version", CyteriaAndroidSdk, null);
        _recordingStream.tag("Lib_Version", cyteriaLibVersion, null);
        _recordingStream.tag("Serial_Number", cyteriaSerialNumber, null);
        _recordingStream.tag("Device_Name", cyteriaDeviceName, null);
        _recordingStream.tag("OS_Version", android_version, null);
        _recordingStream.tag("Phone_Brand", device_manufacturer, null);
        _recordingStream.tag("Phone_Model", device_model, null);
        _recordingStream.tag("Recorder_Name", recorderName, null);
    }

    @Override
    public void tagLastRecordingStream(String comment, ISignalRecorderAPI.SignalRecordingCallback callback) {
        // Does nothing without an active stream. The caller's callback is then never invoked.
        if (_recordingStream != null) {
            _recordingStream.tag("Comments", getRecordingComment(comment), callback);
            tagGeneralData();
        }
    }

    @Override
    public void renameLastRecordingStream(String streamName, ISignalRecorderAPI.SignalRecordingCallback callback) {
        if (_recordingStream != null && streamName != null) {
            // The stream is renamed using the current scan mode's label resource and the given
            // name. A null name, or no stream, skips the rename, and the callback is never called.
            _recordingStream.rename(_cyteriaSettings.getScanMode().getLabelRes(), streamName, callback);
        }
    }

    @Override
    public void uploadRecordingSession() {
        // Hands the stream record to the repository and shows a message when it succeeds or fails;
        // progress is ignored.
        _recordingRespository.uploadStreamDataToStorage(_recordingStream.getRecorderStreamRecord(), new RemoteStorage.UploadCallback() {
            @Override
            public void onProgress(String streamId, int progress) {
            }

            @Override
            public void onSuccess(String streamId) {
                getMvpView().showRecordingMessage("Stream Uploading Finished Successfully");
            }

            @Override
            public void onFailed(String streamId, Exception e) {
                getMvpView().showRecordingMessage("Stream Uploading Failed");
            }
        });

        // The reference is dropped right after the upload is handed off, so isRecordingStream
        // turns false before the upload finishes.
        _recordingStream = null;
    }
    /*/*//// Recording ///*/

    /**
     * MainMenu Callback
     */

    @Override
    public void onRecordingDialogDismissed() {
        // Re-enables the button that the stop branch of toggleRecording disabled.
        getMvpView().enableRecordingButton(true);
    }

    @Override
    public void onSettingsSelected() {
        // Any active recording is stopped and discarded before leaving for the settings tutorial.
        stopRecording();
        getMvpView().hideMenu();
        _navigator.openSettingsTutorial();
    }

    @Override
    public void onCalibrationSelected() {
        // Works only after guidance. Recording, scanning and the view are cleared before
        // calibration opens for the selected wall and scan types.
        if (_guidance == null) {
            stopRecording();
            getMvpView().hideMenu();
            stopScan();
            getMvpView().clearView();

            // The calibration callbacks do nothing. Scanning resumes only through the dismiss
            // listener below, whatever the calibration outcome.
            _navigator.addCalibrateFragment(new SimpleCalibrationCallback() {
                @Override
                public void onCalibrationCanceled() {
                }

                @Override
                public void onCalibrationFinished(int status) {
                }

                @Override
                public void onCalibrationFailed(CyteriaConnectionError error) {
                }
            }, _scannerModel.getSelectedWallType(), _scannerModel.getSelectedScanType())
                    .addOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            getMvpView().showMenu();
                            startContinuousScan();
                            _navigator.indicateCurrentScreen(NewScannerFragment.class.getSimpleName());
                        }
                    });
        }
    }

    private void updateWallTypeInternal(WallTypes wallType) {
        // The previous selection is captured before it is overwritten; a null value here means
        // this is the first wall choice.
        WallTypes selectedWallType = _scannerModel.getSelectedWallType();
        _scannerModel.setLastWallType(wallType);
        _scannerModel.setSelectedWallType(wallType);
        _scannerModel.setAvailableScanTypes(
                buildAvailableScanTypes(_scannerModel.getSupportedScanTypes(), _scannerModel.getSelectedWallType()));
        _scannerModel.setAvailableWallTypes(
                buildAvailableWallTypes(_scannerModel.getSupportedWallTypes(), _scannerModel.getSelectedScanType()));

        // Scanning stops on every wall change and is not restarted here. The calibration dialog
        // below, or the calibration it leads to, restarts it.
        stopScan();
        getMvpView().updateUi(_scannerModel);

        // No wall type was selected before and guidance is over: prompt for calibration so the scan can start.
        if (_guidance == null && selectedWallType == null)
            getMvpView().showCalibrationDialog();

        // The event name is the enum name plus "Selected", for example "DRY_WALLSelected".
        _analytics.logEvent(new CyteriaEvent.Builder().setName(wallType.name() + "Selected").build());
    }

    @Override
    public void initialModes() {
        // Replays the last types through the public selection paths, scan type first, so the same
        // checks and dialogs apply as for a user tap.
        onScanTypeSelected(_scannerModel.getLastScanType());
        onWallTypeSelected(_scannerModel.getLastWallType());
    }

    @Override
    public void toggleRecording(boolean startRecordingSession) {
        // Starting builds a new stream keyed by the device id. A start error clears the reference
        // so isRecordingStream reads false.
        if (startRecordingSession) {
            _recordingStream = _signalRecorderWrapper.buildStream(_cyteriaWrapper.getDeviceId());
            _recordingStream.start(new ISignalRecorderAPI.SignalRecordingCallback() {

                @Override
                public void onSuccess(String path) {
                }

                @Override
                public void onError(int reason) {
                    _recordingStream = null;
                }
            });
        } else {
            // Stopping requires an active stream. The button stays disabled until
            // onRecordingDialogDismissed re-enables it.
            getMvpView().enableRecordingButton(false);
            _recordingStream.stop(new SignalRecorderCallback() {

                @Override
                public void onRecordStopped(RecorderStream recorderStream) {
                        getMvpView().showRecordingDialog();
                }

                @Override
                public void onRecordStarted(RecorderStream recorderStream) {
                }

                @Override
                public void onRecordFailed(RecorderStream recorderStream, int reason) {
                    // A failure reason of 2 is shown as a truncated recording; any other reason as
                    // not truncated.
                    boolean isTruncated = reason == 2;
                    getMvpView().showInvalidRecordingDialog(isTruncated);
                }
            });
        }
    }

    @Override
    public void uploadRecordingNow(String comment, String streamName) {
        // Tags first, then uploads from the rename callback on either outcome, so the upload
        // always follows the rename. A null streamName skips the rename, so no upload happens.
        tagLastRecordingStream(comment, null);
        renameLastRecordingStream(streamName, new ISignalRecorderAPI.SignalRecordingCallback() {

            @Override
            public void onError(int reason) {
                uploadRecordingSession();
            }

            @Override
            public void onSuccess(String path) {
                uploadRecordingSession();
            }
        });
    }

    @Override
    public void saveOffline(String comment, String streamName) {
        // Tags and renames without callbacks, then drops the reference; the stream itself is not
        // uploaded or deleted here.
        tagLastRecordingStream(comment, null);
        renameLastRecordingStream(streamName, null);
        _recordingStream = null;
    }


    /**
     * MainMenu Mode Listener
     */

    @Override
    public void onScanTypeSelected(ScanTypes scanType) {
        // Every choice except JET stops and discards a running recording.
        if (scanType != ScanTypes.JET) {
            stopRecording();
        }
        String analyticsEventName = null;

        // MIXED has no case, so its event is logged with a null name.
        switch (scanType) {
            case PIPES:
                analyticsEventName = "OnImagesModeButton";
                break;
            case JET:
                analyticsEventName = "OnRawModeButton";
                break;
            case KNOCK_KNOCK:
                analyticsEventName = "OnPanModeButton";
                break;
        }

        _analytics.logEvent(new CyteriaEvent.Builder().setName(analyticsEventName).addExtra("value", 1).build());
        // KNOCK_KNOCK is refused when it is not available, or when no wall is selected and the
        // last wall was CONCRETE.
        if (scanType.equals(ScanTypes.KNOCK_KNOCK) && (!_scannerModel.getAvailableScanTypes().contains(scanType) ||
                (_scannerModel.getSelectedWallType() == null && _scannerModel.getLastWallType().equals(WallTypes.CONCRETE)))) {
            // With nothing selected yet, the last types become the selection so the model and view
            // show a consistent state behind the dialog.
            if (_scannerModel.getSelectedScanType() == null && _scannerModel.getSelectedWallType() == null) {
                _scannerModel.setSelectedScanType(_scannerModel.getLastScanType());
                _scannerModel.setSelectedWallType(_scannerModel.getLastWallType());
                _scannerModel.setAvailableScanTypes(
                        buildAvailableScanTypes(_scannerModel.getSupportedScanTypes(), _scannerModel.getSelectedWallType()));
                _scannerModel.setAvailableWallTypes(
                        buildAvailableWallTypes(_scannerModel.getSupportedWallTypes(), _scannerModel.getSelectedScanType()));
            }
            // The concrete dialog is shown only if the scan type is still null, which happens only
            // when no last scan type existed. Otherwise the forbidden-mode dialog explains the
            // wall conflict.
            if (_scannerModel.getSelectedScanType() == null) {
                getMvpView().showConcreteDialog(false);
            } else {
                getMvpView().showForbiddenScanModeDialog(R.string.error_concrete_selected_title, R.string.error_pan_mode_wall_type);
            }
            getMvpView().updateUi(_scannerModel);
        } else {
            getMvpView().hideMenu();
            // If the mode is unchanged, the code applies it directly. Otherwise the new value is
            // written to settings, and the SCAN_MODE branch of onSharedPreferenceChanged runs
            // updateScanTypeInternal.
            if (scanType.equals(_cyteriaSettings.getScanMode())) {
                updateScanTypeInternal(scanType);
            } else {
                _cyteriaSettings.setScanMode(scanType);
            }
        }
    }

    private void updateScanTypeInternal(ScanTypes scanType) {
        // When no wall is selected, the last wall is adopted so availability is filtered against a
        // real wall type.
        _scannerModel.setLastScanType(scanType);
        _scannerModel.setSelectedScanType(scanType);
        if (_scannerModel.getSelectedWallType() == null)
            _scannerModel.setSelectedWallType(_scannerModel.getLastWallType());
        _scannerModel.setAvailableScanTypes(
                buildAvailableScanTypes(_scannerModel.getSupportedScanTypes(), _scannerModel.getSelectedWallType()));
        _scannerModel.setAvailableWallTypes(
                buildAvailableWallTypes(_scannerModel.getSupportedWallTypes(), _scannerModel.getSelectedScanType()));

        // Stops the current scan before the UI update. A new continuous scan starts only when
        // guidance is over; during guidance it waits for onGuidanceFinished.
        stopScan();
        getMvpView().updateUi(_scannerModel);
        if (_guidance == null) {
            startContinuousScan();
        }
        getMvpView().clearView();
        _analytics.logEvent(new CyteriaEvent.Builder().setName("scan_mode_selected").addExtra("scan_mode", scanType.toString()).build());
    }

    @Override
    public void onWallTypeSelected(WallTypes wallType) {
        // CONCRETE is refused with a dialog only when it is unavailable, that is, when KNOCK_KNOCK
        // is the selected scan type. Other walls are always accepted.
        if (!_scannerModel.getAvailableWallTypes().contains(wallType) && wallType.equals(WallTypes.CONCRETE)) {
            getMvpView().showConcreteDialog(true);
            getMvpView().updateUi(_scannerModel);
        } else {
            // Clearing the selection first means updateWallTypeInternal always sees no previous
            // wall on this path, so outside guidance every wall choice prompts for calibration.
            _scannerModel.setSelectedWallType(null);
            // An unchanged wall is applied directly. A changed one is written to settings and
            // comes back through the WALL_TYPE branch of onSharedPreferenceChanged.
            if (wallType.equals(_cyteriaSettings.getWallType())) {
                updateWallTypeInternal(wallType);
            } else {
                _cyteriaSettings.setWallType(wallType);
            }
        }
    }

    @Override
    public boolean isRecordingStream() {
        return _recordingStream != null;
    }

    @Override
    public ScannerModel getData() {
        return _scannerModel;
    }
    /**/ /************ UI Updates *************//**/

    private void handleSweep(SweepResult sweepResult) {
        // Sends the sweep's extended raw image through handleRawImage and passes movement data to
        // the view, only while connected.
        if (_cyteriaWrapper.isConnected()) {
            if (sweepResult != null) {
                handleRawImage(sweepResult.getExtendedRawImageResult());
                getMvpView().setMovementData(sweepResult.getMovementData());
            }
        }

        if (_debugSettings.isBenchmarkEnabled()) {
            // _benchmarkMonitor must exist whenever benchmarking is enabled; onStart and
            // startContinuousScan create it.
            getMvpView().updateDebugData(_benchmarkMonitor.getTriggerToTriggerTime());
        }
    }

    private void handleKnockKnock(KnockKnockResult knockKnockResult) {
        if (_cyteriaWrapper.isConnected()) {
            if (knockKnockResult != null) {
                boolean isStabilizing = false;

                // A result counts as stabilizing when its x-axis span is at least 5 * 30.5 =
                // 152.5. For example, a span of 160 with a positive width and no processed flag
                // stops the scan instead of being drawn.
                if (knockKnockResult.getExtendedRawImageResult().getxAaxisMax() -
                        knockKnockResult.getExtendedRawImageResult().getxAaxisMin() >= 5 * 30.5f) { //Wide target at knock-knock initialization
                    isStabilizing = true;
                }
                // The image is drawn if it is processed, if it is not wide, or if its width is
                // zero or negative.
                if (knockKnockResult.getExtendedRawImageResult().isProcessed() || !isStabilizing ||
                        knockKnockResult.getExtendedRawImageResult().getWidth() <= 0) {
                    handleRawImage(knockKnockResult.getExtendedRawImageResult());
                } else { //Still stabilizing
                    stopScan();
                }
                // Movement data reaches the view even when the image was held back.
                getMvpView().setMovementData(knockKnockResult.getMovementData());
            }
        }
        if (_debugSettings.isBenchmarkEnabled()) {
            getMvpView().updateDebugData(_benchmarkMonitor.getTriggerToTriggerTime());
        }
        updateDebugItems();
    }

    /**
     * Called directly by scans and also by handleSweep and handleKnockKnock. Debug data and debug
     * items refresh on every call.
     */
    private void handleRawImage(RawImageResult rawImageResult) {
        if (_cyteriaWrapper.isConnected()) {
            if (rawImageResult != null) {
                getMvpView().setRawData(rawImageResult);
            }
        }
        if (_debugSettings.isBenchmarkEnabled()) {
            getMvpView().updateDebugData(_benchmarkMonitor.getTriggerToTriggerTime());
        }
        updateDebugItems();
    }

    private void handleTargets(InwallImagingTargetResult targetResult) {
        if (_cyteriaWrapper.isConnected()) {
            if (targetResult != null) {
                // An empty result has its target list replaced by null before the view receives
                // it.
                if (targetResult.getNumOfTargets() == 0) {
                    targetResult.setTargets(null);
                } else {
                    InwallImagingTarget firstTarget[] = new InwallImagingTarget[1];
                    firstTarget[0] = targetResult.getTargets().get(0);
                    _scannerModel.getArenaDimensions();
                }
                getMvpView().setTargets(targetResult);
            }
        }
        if (_debugSettings.isBenchmarkEnabled()) {
            getMvpView().updateDebugData(_benchmarkMonitor.getTriggerToTriggerTime());
        }
        updateDebugItems();
    }

    private void handleHybridResult(HybridTargetResult hybridTargetResult) {
        if (_cyteriaWrapper.isConnected()) {
            if (hybridTargetResult != null) {
                getMvpView().setMixedData(hybridTargetResult);
            }
        }
        if (_debugSettings.isBenchmarkEnabled()) {
            getMvpView().updateDebugData(_benchmarkMonitor.getTriggerToTriggerTime());
        }
        updateDebugItems();
    }

    /**
     * Scan Listener
     */
    @Override
    public boolean isExpertWithScaleEnabled() {
        // PIPES always uses the scaled expert view; JET does so only with the debug flag. The mode
        // is read from settings, not from the model.
        ScanTypes currentMode = _cyteriaSettings.getScanMode();
        return currentMode == ScanTypes.PIPES ||
                (currentMode == ScanTypes.JET && _debugSettings.isShowExpertWithScale());
    }

    @Override
    public void startContinuousScan() {
        ScanTypes scanType;

        // Creates the monitor lazily in case benchmarking was enabled after onStart.
        if (_debugSettings.isBenchmarkEnabled() && _benchmarkMonitor == null) {
            createBenchmarkMonitor();
        }

        // Starts only when connected, a scan type is selected and the scanner is idle. The mode
        // itself comes from settings, which updateScanTypeInternal keeps in step with the
        // selection.
        if (_cyteriaWrapper.isConnected() && _scannerModel.getSelectedScanType() != null &&
                !_cyteriaWrapper.getCyteriaScanner().isScanning()) {
            scanType = _cyteriaSettings.getScanMode();
            ScanConfig scanConfig = _cyteriaWrapper.getScanConfig();
            ScanConfig currentConfiguration = _cyteriaWrapper.getCurrentConfiguration();

            // The configuration is pushed only when no configuration exists yet or its app profile
            // differs. The empty callbacks mean the scan is not held back until it is applied.
            if (currentConfiguration == null || currentConfiguration.getAppProfile() != scanConfig.getAppProfile()) {
                _cyteriaWrapper.setConfiguration(scanConfig, new CyteriaDeviceTaskCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailed(CyteriaConnectionError error) {
                    }
                });
            }

            // Results are limited to 10 per second by default; the debug setting passes 0 instead.
            int fpsLimit = 10;
            if (_debugSettings.isFPSLimitationDisabled()) {
                fpsLimit = 0;
            }

            String analyticsEventName = null;
            // KNOCK_KNOCK has no case here; that mode starts only through startSweepScan.
            switch (scanType) {
                case PIPES:
                    _cyteriaWrapper.getCyteriaScanner().startPipeScan(new SimpleScannerCallback<InwallImagingTargetResult>() {
                        @Override
                        public void onGotResults(InwallImagingTargetResult resultsInterior) {
                            handleTargets(resultsInterior);
                        }

                        @Override
                        public void onScanStopped(ICyteriaTask task) {
                            getMvpView().onScanStopped(ScanTypes.PIPES);
                            getMvpView().clearView();
                        }
                    }, scanConfig, fpsLimit);
                    analyticsEventName = "OnImagesModeScanning";
                    break;
                case JET:
                    _cyteriaWrapper.getCyteriaScanner().startRawImage2dScan(new SimpleScannerCallback<RawImageResult>() {
                        @Override
                        public void onGotResults(RawImageResult resultsInterior) {
                            handleRawImage(resultsInterior);
                        }

                        @Override
                        public void onScanStopped(ICyteriaTask task) {
                            getMvpView().clearView();
                        }
                    }, scanConfig, fpsLimit);
                    analyticsEventName = "OnRawModeScanning";
                    break;
                case MIXED:
                    // MIXED pushes the configuration every time, without the profile check, and
                    // logs no scanning event.
                    _cyteriaWrapper.setConfiguration(scanConfig, new CyteriaDeviceTaskCallback() {
                        @Override
                        public void onSuccess() {}

                        @Override
                        public void onFailed(CyteriaConnectionError error) {}
                    });
                    _cyteriaWrapper.getCyteriaScanner().startScanTask(new CyteriaHybridTargetTask(_cyteriaWrapper.getCyteriaAPI(),
                            new SimpleScannerCallback<HybridTargetResult>() {
                                @Override
                                public void onGotResults(HybridTargetResult result) {
                                    handleHybridResult(result);
                                }

                                @Override
                                public void onScanStopped(ICyteriaTask task) {
                                    getMvpView().clearView();
                                }
                            }));
                    break;
            }
            if (analyticsEventName != null)
                _analytics.logEvent(new CyteriaEvent.Builder().setName(analyticsEventName).addExtra("value", 1).build());
        }
    }

    @Override
    public void startSweepScan() {
        // Only a selected KNOCK_KNOCK mode starts anything; other modes just hide the menu. A
        // selected scan type is required, because equals is called on it.
        getMvpView().hideMenu();
        ScanConfig scanConfig = _cyteriaWrapper.getScanConfig();
        ScanConfig currentConfiguration = _cyteriaWrapper.getCurrentConfiguration();

        String analyticsEventName = null;

        ScanTypes scanType = _scannerModel.getSelectedScanType();
        if (scanType.equals(ScanTypes.KNOCK_KNOCK)) {
            analyticsEventName = "OnPanModeScanning";
            if (currentConfiguration == null || currentConfiguration.getAppProfile() != scanConfig.getAppProfile()) {
                _cyteriaWrapper.setConfiguration(scanConfig, new CyteriaDeviceTaskCallback() {

                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailed(CyteriaConnectionError error) {
                    }
                });
            }

            // With signal recording enabled, a new recording starts with each sweep and is stopped
            // when the sweep stops.
            if (_debugSettings.isEnableSignalRecording()) {
                _recordingStream = _signalRecorderWrapper.buildStream(_cyteriaWrapper.getDeviceId());
                _recordingStream.start(new ISignalRecorderAPI.SignalRecordingCallback() {

                    @Override
                    public void onSuccess(String path) {
                    }

                    @Override
                    public void onError(int reason) {
                        _recordingStream = null;
                    }
                });
            }

            _cyteriaWrapper.getCyteriaScanner().startKnockKnockMode(new SimpleScannerCallback<KnockKnockResult>() {
                @Override
                public void onScanStarted(ICyteriaTask task) {
                    getMvpView().onSweepScanStarted();
                }

                @Override
                public void onGotResults(KnockKnockResult resultsInterior) {
                    handleKnockKnock(resultsInterior);
                }

                @Override
                public void onScanStopped(ICyteriaTask task) {
                    getMvpView().onScanStopped(ScanTypes.KNOCK_KNOCK);
                    // The recording is stopped only if the stream was not cleared by a start error
                    // in the meantime.
                    if (_debugSettings.isEnableSignalRecording() && _recordingStream != null)
                        _recordingStream.stop(new SignalRecorderCallback() {

                            @Override
                            public void onRecordStopped(RecorderStream recorderStream) {
                                getMvpView().showRecordingDialog();
                            }

                            @Override
                            public void onRecordStarted(RecorderStream recorderStream) {
                            }

                            @Override
                            public void onRecordFailed(RecorderStream recorderStream, int reason) {
                                boolean isTruncated = reason == 2;
                                getMvpView().showInvalidRecordingDialog(isTruncated);
                            }
                        });
                }
            }, scanConfig);
        }

        if (analyticsEventName != null)
            _analytics.logEvent(new CyteriaEvent.Builder().setName(analyticsEventName).addExtra("value", 1).build());
    }

    @Override
    public void discardLastRecording() {
        if (_recordingStream != null) {
            // The stream is tagged as discarded before deletion, and the reference is cleared so
            // no later step reuses it.
            _recordingStream.tag("Comments", "Discarded", null);
            _recordingStream.delete(null);
            _recordingStream = null;
        }
    }

    @Override
    public void stopScan() {
        // Nothing happens when the wrapper has no scanner yet; this makes calls from onStop and
        // selection changes possible before a scanner exists.
        if (_cyteriaWrapper.getCyteriaScanner() != null) {
            _cyteriaWrapper.getCyteriaScanner().stopScan();
        }
    }

    @Override
    public void startCyteriaListening() {
        // The rebuilt model loses the selections, so they are saved first and copied back onto the
        // new model.
        if (_scannerModel != null) {
            WallTypes selectedWallType = _scannerModel.getSelectedWallType();
            ScanTypes selectedScanType = _scannerModel.getSelectedScanType();
            _scannerModel = buildScannerModel(_scannerModel.getSelectedWallType(), _scannerModel.getSelectedScanType());
            _scannerModel.setSelectedWallType(selectedWallType);
            _scannerModel.setSelectedScanType(selectedScanType);

            getMvpView().updateUi(_scannerModel);
        }
        // Re-adds the state listener removed by stopCyteriaListening or onStop.
        _cyteriaWrapper.addCyteriaStateListener(_stateListener);
        if (!_cyteriaWrapper.isConnected()) {
            _navigator.showCyteriaDisconnectedFragment(_cyteriaDisconnectedDismissListener);
        } else if (_guidance == null && _scannerModel.getSelectedWallType() != null &&
                !_cyteriaWrapper.wasConnectionStateChangeHandled()) {
            // Connected outside guidance with an unhandled connection state change: show calibration again.
            onCalibrationSelected();
        }
    }

    @Override
    public void stopCyteriaListening() {
        _cyteriaWrapper.removeCyteriaStateListener(_stateListener);
    }

    @Override
    public void setIntensity(int cyteriaIntensity) {
        // The value is saved in settings, applied to the device as its threshold, and mirrored in
        // the model before the UI refresh.
        _cyteriaSettings.setIntensity(cyteriaIntensity);
        _cyteriaWrapper.setThreshold(cyteriaIntensity);
        _scannerModel.setIntensity(cyteriaIntensity);
        getMvpView().updateUi(_scannerModel);

        _analytics.logEvent(new CyteriaEvent.Builder().setName("onStopTrackingIntensitySeekbar").addExtra("value", cyteriaIntensity).build());
    }

    /**
     * State callbacks can arrive off the UI thread, so every view update here is posted through
     * runOnUI.
     */
    public class ScannerCyteriaStateListener extends SimpleCyteriaStateListener {

        @Override
        public void onCyteriaConnected() {
            // Rebuilds the model so connection-dependent parts (supported types, studs, arena)
            // refresh, then restores the user's selections.
            WallTypes selectedWallType = _scannerModel.getSelectedWallType();
            ScanTypes selectedScanType = _scannerModel.getSelectedScanType();
            _scannerModel = buildScannerModel(selectedWallType, selectedScanType);
            _scannerModel.setSelectedWallType(selectedWallType);
            _scannerModel.setSelectedScanType(selectedScanType);
            // The UI updates on connect even during guidance, unlike the other state callbacks.
            getMvpView().runOnUI(() -> getMvpView().updateUi(_scannerModel));
        }

        @Override
        public void onCyteriaConnectionFailed(CyteriaConnectionError error) {
            _scannerModel.setConnectionState(ConnectionState.DISCONNECTED);
            if (_guidance == null)
                getMvpView().runOnUI(() -> getMvpView().updateUi(_scannerModel));
        }

        @Override
        public void onCyteriaConnecting(SensorType sensorType) {
            _scannerModel.setConnectionState(ConnectionState.CONNECTING);
            if (_guidance == null)
                getMvpView().runOnUI(() -> getMvpView().updateUi(_scannerModel));
        }

        @Override
        public void onCyteriaDisconnected(SensorType sensorType) {
            // The state is written to the model even during guidance, so the next UI update shows
            // it.
            _scannerModel.setConnectionState(ConnectionState.DISCONNECTED);
            if (_guidance == null) {
                getMvpView().runOnUI(() -> {
                    getMvpView().cancelShowCalibrationTask();
                    getMvpView().updateUi(_scannerModel);
                });
            }
            // The disconnected screen and the dialog dismissals happen whether or not guidance is
            // running.
            _navigator.showCyteriaDisconnectedFragment(_cyteriaDisconnectedDismissListener);
            getMvpView().dismissRecorderDialog();
            getMvpView().dismissBatchRecordingDialog();
        }
    }

    //Update model according to the configured preferences
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Routes settings changes to the model. The WALL_TYPE and SCAN_MODE branches complete the
        // selection flow started by setWallType and setScanMode. Changes arriving before a model
        // exists are ignored.
        if (_scannerModel != null) {
            if (key.equals("UNITS")) {
                _scannerModel.setUnits(_appSettings.getUnits());
                getMvpView().runOnUI(() -> getMvpView().updateUi(_scannerModel));
            } else if (key.equals("ENABLE_SIGNAL_REC")) {
                getMvpView().setDebugSettings(_debugSettings);
                getMvpView().runOnUI(() -> getMvpView().updateUi(_scannerModel));
            } else if (key.equals("CHECKED_DEBUG_ITEMS")) {
                updateDebugItems();
            } else if (key.equals("WALL_TYPE")) {
                updateWallTypeInternal(_cyteriaSettings.getWallType());
            } else if (key.equals("SCAN_MODE")) {
                updateScanTypeInternal(_cyteriaSettings.getScanMode());
            }
        }
    }

    private void updateDebugItems() {
        // Builds one "name : value" line per checked item the wrapper reports. For example,
        // checked {"fps"} with wrapper items {fps=12, temp=30} gives "fps : 12\n"; no checked
        // items gives an empty string.
        Set<String> selectedDebugItems = _debugSettings.getCheckedDebugItems();
        StringBuilder debugItemsString = new StringBuilder();

        if (selectedDebugItems != null && selectedDebugItems.size() > 0) {
            Map<String, String> debugItems = _cyteriaWrapper.getDebugItems();

            for (String debugItem : debugItems.keySet()) {
                if (selectedDebugItems.contains(debugItem)) {
                    debugItemsString.append(debugItem).append(" : ").append(debugItems.get(debugItem)).append("\n");
                }
            }
        }

        getMvpView().updateDebugItems(debugItemsString.toString());
    }

    @Override
    public void onGuidanceFinished() {
        // _guidance is cleared before scanning starts, so code that checks for null guidance sees
        // it as finished from here on.
        _navigator.indicateCurrentScreen(NewScannerFragment.class.getSimpleName());
        _guidance = null;
        getMvpView().onGuidanceFinished();
        startContinuousScan();
        getMvpView().showMenu();
    }

    @Override
    public void updateRecordingBatchData(BatchRecordingDataEntity batchRecordingDataEntity) {
        // Stores the batch data and stops the batch dialog from being offered again on start.
        _debugSettings.setBatchRecordingData(batchRecordingDataEntity);
        _debugSettings.setShouldShowBatchDataDialogOnStart(false);
    }

    /**
     * Each call makes a new monitor and installs it on the wrapper, replacing any earlier one.
     */
    private void createBenchmarkMonitor() {
        _benchmarkMonitor = new BenchmarkMonitor();
        _cyteriaWrapper.enableBenchmark(true);
        _cyteriaWrapper.setBenchmarkMonitor(_benchmarkMonitor);
    }

    private void stopRecording() {
        // Acts only with signal recording enabled and a stream active. A stopped recording is
        // discarded instead of kept, and the record button is adjusted for the selected scan type.
        if (_debugSettings.isEnableSignalRecording() && _recordingStream != null) {
            _recordingStream.stop(new SignalRecorderCallback() {

                @Override
                public void onRecordStopped(RecorderStream recorderStream) {
                    discardLastRecording();
                    getMvpView().showDiscardedRecordingMsg();
                    getMvpView().adjustRecordButton(_scannerModel.getSelectedScanType());
                }

                @Override
                public void onRecordStarted(RecorderStream recorderStream) {
                }

                // A failed stop leaves _recordingStream set, so isRecordingStream still reports
                // true.
                @Override
                public void onRecordFailed(RecorderStream recorderStream, int i) {
                }
            });
        }
    }

    @Override
    public boolean isTooltipActivated() {
        return _appSettings.isTooltipActivated();
    }

    @Override
    public void setTooltipActivated(boolean activated) {
        _appSettings.setTooltipActivated(activated);
    }

    @Override
    public void setUnits(Units units) {
        // The model is left alone here; model units are refreshed by the UNITS branch of
        // onSharedPreferenceChanged.
        _appSettings.setUnits(units);
    }
}
