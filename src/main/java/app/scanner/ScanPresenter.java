/*
 * Presents the scan results screen: it keeps the shared scan state in scanState, turns view
 * actions (mode, wall type, intensity, units, deep scan) into device configuration and scan starts
 * through cyteriaHolder cast to CyteriaManager2, and sends paired start and stop analytics events
 * for scanner, popup and recording sessions. onStart registers preference, connection and battery
 * listeners, starts guidance when a device is connected and rebuilds scanState; onStop removes
 * those registrations and stops the scan. startScan applies or reuses a device configuration and
 * starts a pipe or hybrid scan in its success callback, while startKnockKnockScan starts pan scans
 * and may open a SignalRecorder.
 */
package app.scanner;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.os.Build;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.ixlanor.ai.sdk.cyteria.DeviceDescriptor;
import com.ixlanor.ai.sdk.cyteria.ErrorApiName;
import com.ixlanor.ai.sdk.cyteria.ISignalRecorderAPI;
import com.ixlanor.ai.sdk.cyteria.ICyteriaDevice;
import com.ixlanor.ai.sdk.cyteria.SensorType;
import com.ixlanor.ai.sdk.cyteria.Cyteria;
import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.CyteriaDeviceTaskCallback;
import com.ixlanor.ai.sdk.cyteria.CyteriaEstimatedWallType;
import com.ixlanor.ai.sdk.cyteria.configuration.ScanConfig;
import com.ixlanor.ai.sdk.cyteria.configuration.WallTypes;
import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;
import com.ixlanor.ai.sdk.cyteria.scan.BenchmarkMonitor;
import com.ixlanor.ai.sdk.cyteria.scan.targets.InwallImagingTarget;
import com.ixlanor.ai.sdk.cyteria.scan.targets.InwallImagingTargetResult;
import com.ixlanor.ai.sdk.cyteria.wireless.battery.BatteryInfoListener;
import com.ixlanor.ai.sdk.cyteria.wireless.battery.CyteriaBatteryInfo;
import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.SettingsActivity;
import com.cyteria.ixlanor.ai.plumbing.user.UserService;
import com.cyteria.ixlanor.ai.plumbing.cyteria.supportedmodes.SupportedModeConfig;
import com.cyteria.ixlanor.ai.plumbing.cyteria.supportedmodes.SupportedModesManager;

import app.analytics.AnalyticsLogger;
import app.analytics.WallConfig;
import app.base.BaseFragment;
import app.base.BaseFragmentActivity;
import app.base.BasePresenter;
import app.base.MvpView;
import app.listeners.ChainedDismissListener;
import app.listeners.ClearExtraDialogListener;
import app.listeners.ClearPendingDialogListener;
import app.listeners.DialogDismissListener;
import app.listeners.FragmentManagerProvider;
import app.listeners.MainFlowController;
import app.listeners.ObserverAdapter;
import app.listeners.SensorSelection;
import app.listeners.TooltipDismissListener;
import app.battery.BatteryStatusDialog;
import app.battery.BatteryStatusPresenter;
import app.battery.DismissTimer;
import app.billing.WarrantyViewModel;
import app.calibration.CalibrationDialogFragment;
import app.calibration.CalibrationPresenter;
import app.calibration2.CalibrationIntroDialog;
import app.device.CalibrationStatusAdapter;
import app.device.CyteriaManager;
import app.device.CyteriaManager2;
import app.device.CyteriaStateAdapter;
import app.monitor.HardwareInfoStore;
import app.monitor.UploadManager;
import app.promo.EventTrigger;
import app.promo.PromoManager;
import app.recording.DeviceLinkManager;
import app.recording.LocationFinder;
import app.recording.RecorderSession;
import app.recording.SignalRecorder;
import app.recording.StatusListener;
import app.recording.dialogs.BatchDetails;
import app.scan.ScanMode2;
import app.settings.prefs.AppSettings;
import app.settings.prefs.DebugSettings;
import com.cyteria.ixlanor.ai.plumbing.settings.Units;
import app.settings.prefs.ScanSettings;
import app.settings.prefs.TutorialSettings;
import app.support.SupportDialogFragment;
import app.ui.fragment.ScreenOption;
import app.ui.fragment.SetupView;
import com.cyteria.ixlanor.ai.plumbing.cyteria.SimpleScannerCallback;
import com.cyteria.ixlanor.ai.plumbing.logic.items.ConnectionState;
import dialogs.DialogLauncher;
import cyteria.tooltip.ScanTooltipView;
import cyteria.tooltip.TooltipDialogFragment;
import cyteria.tooltip.TooltipPresenter;
import guidance.GuidanceController;
import guidance.HideHighlightRunnable;
import guidance.OverlayController;
import guidance.ScanModesLocatorRunnable;
import purchase.dialog.LevelPurchaseDialog;
import purchase.dialog.PurchaseContract;
import purchase.dialog.PurchasePresenter;
import render.task.RendererParams;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements ScanView itself, so helpers that receive this presenter as a ScanView, such as the
 * GuidanceController built in startGuidance, call straight back into the methods below; the
 * listener interfaces route preference, battery, timer and dismiss callbacks here as well.
 */
public final class ScanPresenter extends BasePresenter<ScanView.ScanViewListener> implements ScanView,
        SharedPreferences.OnSharedPreferenceChangeListener, GuidanceController.GuidanceHost,
        ExpertSuggestionTimer.Listener, SetupView.SetupViewTag, BatteryInfoListener, DismissTimer.TimeoutListener {
    /**
     * Counts pan scans that ended long, advanced by KnockKnockScanCallback.onScanStopped; once it
     * reaches 4 the increment check fails and it stays there, so the pan tooltip appears at most
     * twice per presenter.
     */
    public int tooltipShownCount;
    /**
     * Set from every pan result by KnockKnockScanCallback and cleared when a pan scan starts, so
     * it reflects the latest result of the current scan.
     */
    public boolean panLongScan;
    /**
     * While true, shouldShowExpertSuggestion returns false regardless of the daily counter.
     */
    public boolean expertSuggestionShown;
    /**
     * Each session field holds the start of one analytics session; the matching stop method sends
     * the elapsed time and sets the field back to null, so a second stop sends nothing. This one
     * pairs trackPopupStart with trackPopupStop.
     */
    public WallConfig popupSession;
    /**
     * Opened by trackEvent and closed by trackScannerStop.
     */
    public WallConfig scanSession;
    /**
     * Opened by startRecordingSession once a recorder reports success, and closed by
     * stopRecordingSession.
     */
    public WallConfig recordingSession;
    /**
     * The calibration dialog last shown by showCalibrationDialog; isCalibrationDialogResumed
     * reports on it and isScanBlocked refuses scans while it is non-null.
     */
    public androidx.fragment.app.DialogFragment activeScanDialog;
    /**
     * Non-null while the support dialog from showScannerDialog is open; its dismiss listener
     * clears it before restarting the scan.
     */
    public SupportDialogFragment scannerDialog;
    /**
     * The tooltip dialog from showScanModesDialog; isScanBlocked refuses scans while it is set,
     * and setScanMode dismisses dialogs when it is visible.
     */
    public androidx.fragment.app.DialogFragment scanModesDialog;
    /**
     * Must be true for shouldAnimatePurchaseMenu to allow an animation; startScan clears it after
     * animating, so one pending request gives one animation.
     */
    public boolean purchaseMenuPending;
    /**
     * Counts changes to the ordinal-0 mode while the purchase menu is set to auto open;
     * setScanMode opens the menu when it equals the configured click count.
     */
    public int autoOpenClicks;
    /**
     * Latch for the low battery warning: set when the warning is raised and cleared when a fresh
     * charge reading is 7 or more, or when settings are opened.
     */
    public boolean lowBatteryWarned;
    /**
     * Per-frame target counts, created lazily by trackEvent, filled by onTargetDetected, and sent
     * and zeroed by trackScannerStop.
     */
    public ScanCounters scanCounters;
    /**
     * Trigger timing for the benchmark display and the avg_cycle_time extra; created by
     * createBenchmarkState and reset whenever a scan starts or stops.
     */
    public TriggerTimingMonitor benchmarkMonitor;
    /**
     * Non-null exactly while isRecording returns true; saving, discarding and recorder errors set
     * it back to null.
     */
    public SignalRecorder signalRecorder;
    /**
     * Filled from the native API when a calibration finishes.
     */
    public CyteriaEstimatedWallType estimatedWallType = null;
    /**
     * When false, isScanBlocked refuses every scan, and setWallType and setDeepScan drive guidance
     * steps instead of scanning; this class only ever assigns false to it.
     */
    public boolean scanningWithCallbacks = false;
    public final Timer timer = new Timer();
    /**
     * Declared as CyteriaManager but cast to CyteriaManager2 throughout, so the injected object
     * must be that subtype.
     */
    public final CyteriaManager cyteriaHolder;
    public final ScanSettings scanSettings;
    public final AppSettings appSettings;
    public final DeviceLinkManager recorderFactory;
    public final RecorderSession recordingSettings;
    public final PromoManager purchaseConfig;
    public final MainFlowController navigator;
    public final DebugSettings generalSettings;
    public final TutorialSettings suggestionSettings;
    public final AnalyticsLogger analytics;
    public final UserService userService;
    public final HardwareInfoStore tiltSensorController;
    public final WarrantyViewModel lifecycleHolder;
    public final LocationFinder recordingConfig;
    public final SupportedModesManager supportedModes;
    /**
     * Replaced as a whole by createScanState in onStart, attachDevice and the recording-mode
     * preference case, so callbacks re-read the field rather than keep a reference.
     */
    public ScanConfig2 scanState;
    /**
     * Null until startGuidance runs; setWallType and setDeepScan use it without a null check when
     * scanningWithCallbacks is false.
     */
    public GuidanceController scanFlow;
    public final ExpertSuggestionTimer expertSuggestionTimer;
    public final ConnectionListener connectionListener;
    public final WallTypeEstimationListener calibrationCallback;
    public final ForwardingScanCallback levelListener;
    /**
     * Holds the battery reading timeout: rescheduled for 60 s on every reading and cancelled on
     * disconnect.
     */
    public final DismissTimer batteryPoller;

    public ScanPresenter(ResultsFragment view, CyteriaManager cyteria, ScanSettings scanSettings, AppSettings settings,
            MainFlowController navigator, DeviceLinkManager factory, RecorderSession recSettings,
            AnalyticsLogger analytics, DebugSettings generalSettings, UserService userService, PromoManager promo,
            HardwareInfoStore sensorTool, TutorialSettings tutorialSettings, WarrantyViewModel lifecycleHolder,
            LocationFinder resultsStore, SupportedModesManager supportedModes) {
        super(view);
        view.getContext();
        this.cyteriaHolder = cyteria;
        this.scanSettings = scanSettings;
        this.appSettings = settings;
        this.recorderFactory = factory;
        this.recordingSettings = recSettings;
        this.purchaseConfig = promo;
        this.navigator = navigator;
        this.generalSettings = generalSettings;
        this.suggestionSettings = tutorialSettings;
        this.analytics = analytics;
        this.userService = userService;
        this.tiltSensorController = sensorTool;
        this.lifecycleHolder = lifecycleHolder;
        this.recordingConfig = resultsStore;
        this.supportedModes = supportedModes;
        this.scanState = new ScanConfig2();
        this.scanFlow = null;
        ExpertSuggestionTimer expertSuggestionTimer = new ExpertSuggestionTimer();
        // The timer reports back to this presenter through the ExpertSuggestionTimer.Listener
        // interface.
        expertSuggestionTimer.listener = this;
        expertSuggestionTimer.timer = new Timer();
        this.expertSuggestionTimer = expertSuggestionTimer;
        this.connectionListener = new ConnectionListener();
        this.calibrationCallback = new WallTypeEstimationListener(this);
        this.levelListener = new ForwardingScanCallback(this);
        this.batteryPoller = new DismissTimer(this);
    }

    /**
     * Moves the guidance flow one step on, or starts a scan when no guidance exists. Guidance at
     * step 7 completes; otherwise it goes to step 4 and picks the next mode: lath and plaster gets
     * JET, a device offering one mode, or two modes one of which is RECORDING, gets PIPES
     * directly, and any other set opens the mode selection overlay. Example: {PIPES, RECORDING}
     * selects PIPES, while {PIPES, JET, RECORDING} shows the overlay titled with 3.
     */
    public static void advanceGuidance(ScanPresenter scanPresenter) {
        GuidanceController guidance = scanPresenter.scanFlow;
        if (guidance != null) {
            View highlight = guidance.overlay.anchorView;
            if (highlight != null) {
                // Hides the highlight by making it transparent; the view stays in the layout.
                highlight.setAlpha(0.0F);
            }
            if (guidance.step == 7) {
                guidance.completeGuidance(true);
            } else {
                guidance.setStep(4);
                WallTypes lathAndPlaster = WallTypes.LATH_AND_PLASTER;
                ScanView host = guidance.scanFragment;
                if (lathAndPlaster.equals(host.getScanState().wallType)) {
                    host.setScanMode(ScanMode2.JET);
                } else if (host.getScanState().supportedModes.size() != 1
                        && (host.getScanState().supportedModes.size() != 2
                        || !host.getScanState().supportedModes.contains(ScanMode2.RECORDING))) {
                    OverlayController modesGuide = guidance.overlayHelper;
                    ScanView guideHost = modesGuide.scanView;
                    // Closes the open scanner analytics session before the overlay takes over the
                    // screen.
                    guideHost.trackScannerStop();
                    View view = LayoutInflater.from(modesGuide.overlayRoot.getContext())
                            .inflate(R.layout.guidance_scan_mode, null, false);
                    int size = guideHost.getScanState().supportedModes.size();
                    ((TextView) view.findViewById(R.id.title)).setText(view.getContext()
                            .getString(R.string.guidance_scan_modes_title, Integer.valueOf(size)));
                    ScanMode2 suggested = guideHost.suggestedMode();
                    TextView guidanceText = (TextView) view.findViewById(R.id.modesGuidanceText);
                    guidanceText.setText(guidanceText.getContext().getString(R.string.suggested_scan_mode,
                            guidanceText.getContext().getString(suggested.nameResId)));
                    // Posted to the overlay root's message queue, so ScanModesLocatorRunnable runs
                    // after the current UI work with the inflated view and the suggested mode.
                    modesGuide.overlayRoot.post(new ScanModesLocatorRunnable(modesGuide, view, suggested));
                } else {
                    host.setScanMode(ScanMode2.PIPES);
                }
            }
        } else {
            scanPresenter.startScan();
        }
    }

    /**
     * Treats only error code -22 or a failure in SET_PROFILE_NATIVE as a lost device; every other
     * error is ignored here. The DISCONNECTED check makes the transition happen once: the first
     * such error marks the state and posts DeviceDisconnectedTask with the stored sensor type, and
     * later ones while still disconnected post nothing. ConnectionListener.onCyteriaDisconnected
     * uses the same guard, so a loss reported both ways runs the disconnect handling once.
     */
    public static void handleConnectionError(ScanPresenter scanPresenter, CyteriaConnectionError error) {
        if (error.getErrorCode() == -22 || error.getApiName() == ErrorApiName.SET_PROFILE_NATIVE) {
            ScanConfig2 scanState = scanPresenter.scanState;
            ConnectionState current = scanState.connectionState;
            ConnectionState disconnected = ConnectionState.DISCONNECTED;
            if (current != disconnected) {
                scanState.connectionState = disconnected;
                SensorType type = scanPresenter.getSensorType();
                scanPresenter.view.postToUi(new DeviceDisconnectedTask(scanPresenter, type));
            }
        }
    }

    /**
     * Sends the recording stop event with the elapsed time, e.g. a session started at 1000 ms and
     * stopped at 4500 ms reports 3500. The field is cleared even when no session was open, so the
     * several callbacks that call this after one recording send at most one event.
     */
    public static void stopRecordingSession(ScanPresenter scanPresenter) {
        WallConfig session = scanPresenter.recordingSession;
        if (session != null) {
            long currentTimeMillis = System.currentTimeMillis();
            Long startTime = session.timestamp;
            long elapsed = currentTimeMillis - startTime;
            CyteriaEvent.Builder builder = new CyteriaEvent.Builder().setName("onUIRecordingStopping")
                    .addExtra("scan_type", session.wallName).addExtra("wall_type", session.wallType)
                    .addExtra("deep_scan", session.isLathAndPlaster)
                    .addExtra("start_time_mili_sec", startTime.doubleValue()).addExtra("total_time_mili_sec", elapsed);
            scanPresenter.analytics.handleEvent(builder.build());
        }
        scanPresenter.recordingSession = null;
    }

    /**
     * Opens the recording analytics session from the saved scan mode's enum name and the wall
     * type's friendly name; it runs from the recorder's success callback, so a recorder that fails
     * to start never opens a session.
     */
    public static void startRecordingSession(ScanPresenter scanPresenter) {
        ScanSettings settings = scanPresenter.scanSettings;
        String scanType = settings.getScanMode().name();
        String wallType = settings.getWallType().getFriendlyName();
        WallConfig session = new WallConfig(scanType, wallType, System.currentTimeMillis());
        scanPresenter.recordingSession = session;
        CyteriaEvent event = new CyteriaEvent.Builder().setName("onUIRecordingStarting").addExtra("scan_type", scanType)
                .addExtra("wall_type", wallType).addExtra("deep_scan", session.isLathAndPlaster)
                .addExtra("start_time_mili_sec", session.timestamp.doubleValue()).build();
        scanPresenter.analytics.handleEvent(event);
    }

    /**
     * Allows the purchase menu animation only while a device is connected and scanning, the wall
     * is not lath and plaster, a request is pending, purchase is available, and today's count is
     * under the configured daily limit.
     */
    public static boolean shouldAnimatePurchaseMenu(ScanPresenter scanPresenter) {
        CyteriaManager cyteria = scanPresenter.cyteriaHolder;
        boolean animate = false;
        if (cyteria != null && ((CyteriaManager2) cyteria).isDeviceConnected() && scanPresenter.isScanning()) {
            ScanConfig2 scanState = scanPresenter.scanState;
            if (scanState != null && !scanState.wallType.equals(WallTypes.LATH_AND_PLASTER)
                    && scanPresenter.purchaseMenuPending && scanPresenter.isPurchaseAvailable()) {
                AppSettings settings = scanPresenter.appSettings;
                // The stored count applies only when its stored date is at or after the start of
                // today. Example: limit 5 with a count of 4 stored today gives 4 < 5 and animates;
                // a count stored yesterday is read as 0.
                long today = AppSettings.startOfDayMillis();
                SharedPreferences preferences = settings.preferences;
                // The counter only counts animations shown today
                if ((today <= preferences.getLong("PREFS_PURCHASE_MENU_ANIMATION_DATE", 0L)
                        ? preferences.getInt("PREFS_PURCHASE_MENU_ANIMATION_COUNTER", 0) : 0)
                        < scanPresenter.getPurchaseMenuConfig().occurrencesPerDay) {
                    animate = true;
                }
            }
        }
        return animate;
    }

    /**
     * BigDecimal(double) takes the exact binary value, so HALF_UP acts on that: 1.005 is stored
     * slightly below 1.005 and rounds to 1.0, while 2.5 stays 2.5.
     */
    public static double roundToTwoDecimals(double value) {
        return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Opens the purchase dialog anchored at the tapped point with the given bounds. Recording and
     * scanning stop first and the dismiss listener restarts the scan, so scanning pauses while the
     * dialog is up. OPENED_PURCHASE_DIALOG is written before the dialog check, so
     * hasOpenedPurchaseDialog reports 1 even when an already resumed dialog means nothing new is
     * shown.
     */
    @Override
    public final void setScanRegion(int anchorX, int anchorY, int left, int top, int right, int bottom) {
        stopRecording();
        stopScan();
        ScanMode2 mode = scanState.scanMode;
        // Pan mode keeps its overlays; every other mode hides them before the dialog opens.
        if (mode != null && !mode.equals(ScanMode2.KNOCK_KNOCK)) {
            this.view.hideOverlays();
        }
        appSettings.preferences.edit().putBoolean("OPENED_PURCHASE_DIALOG", true).apply();
        PurchaseMenuConfig menuConfig = getPurchaseMenuConfig();
        // The icon reaches the presenter by name: the dollar drawable maps to "Dollar", any other
        // to "Plus".
        String icon = menuConfig.iconRes == R.drawable.purchase_selector_dollar ? "Dollar" : "Plus";
        String animation = menuConfig.animation;
        String autoOpen = menuConfig.autoOpen;
        DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialog) {
                ScanPresenter scanner = ScanPresenter.this;
                scanner.view.onPurchaseDialogDismissed();
                scanner.startScan();
            }
        };
        final MainFlowController mainFlowController = navigator;
        Fragment current = mainFlowController.purchaseDialog;
        // A dialog that exists and is resumed is left alone; otherwise a new one replaces the
        // reference in mainFlowController.
        if (current == null || !current.isResumed()) {
            LevelPurchaseDialog dialog = new LevelPurchaseDialog();
            mainFlowController.purchaseDialog = dialog;
            // ChainedDismissListener receives the local listener, so the scan restarts when this
            // dialog is dismissed.
            dialog.dismissListener = new ChainedDismissListener(mainFlowController, dismissListener);
            dialog.setPresenter(new PurchasePresenter(dialog, mainFlowController.cyteriaConnection, icon, animation, autoOpen,
                    mainFlowController, mainFlowController.analytics));
            // A freshly constructed fragment has no view until it is created, so this observer
            // branch is normally skipped here.
            if (dialog.getView() != null) {
                ((PurchaseContract) dialog.presenter).getPurchaseState().observe(dialog.getViewLifecycleOwner(),
                        new ObserverAdapter(dialog, 7));
            }
            LevelPurchaseDialog shown = mainFlowController.purchaseDialog;
            shown.tooltipX = anchorX;
            shown.tooltipY = anchorY;
            // The dialog takes the edges; its size is right minus left and bottom minus top.
            shown.left = left;
            shown.top = top;
            shown.right = right;
            shown.bottom = bottom;
            shown.show(mainFlowController.activity.getSupportFragmentManager(), LevelPurchaseDialog.class.getCanonicalName());
        }
    }

    /**
     * Starts or stops signal recording from the record button. Enabling creates a recorder for the
     * connected device's serial number; success opens the recording analytics session, and an
     * error drops the recorder, reports whether the code was 2 and restores the target view for
     * the current mode. Disabling applies only when signal recording is enabled and a recorder
     * exists; the button stays disabled until enableRecordButton turns it back on.
     */
    @Override
    public final void onRecordButtonToggled(boolean enabled) {
        if (enabled) {
            String serialNumber = ((CyteriaManager2) cyteriaHolder).getSerialNumber2();
            RecorderSession settings = recordingSettings;
            signalRecorder = new SignalRecorder(settings.context, serialNumber, settings);
            signalRecorder.enableRecording(new ISignalRecorderAPI.SignalRecordingCallback() {
                @Override
                public final void onError(int errorCode) {
                    ScanPresenter scanner = ScanPresenter.this;
                    scanner.signalRecorder = null;
                    boolean storageError = errorCode == 2;
                    scanner.view.onEnabledChanged(storageError);
                    scanner.view.onTargetChanged(scanner.scanState.scanMode);
                }

                @Override
                public final void onSuccess(String recordingName) {
                    ScanPresenter.startRecordingSession(ScanPresenter.this);
                }
            });
        } else if (generalSettings.isSignalRecEnabled() && signalRecorder != null) {
            this.view.setRecordButtonEnabled(false);
            signalRecorder.disableRecording(new StatusListener() {
                @Override
                public final void onComplete() {
                    ScanPresenter scanner = ScanPresenter.this;
                    ScanPresenter.stopRecordingSession(scanner);
                    // Reads signalRecorder again when the callback arrives, so the recorder must
                    // still be set at completion time.
                    scanner.view.onNameChanged(scanner.signalRecorder.currentRecording.name);
                }

                @Override
                public final void onStateChanged(int state) {
                    ScanPresenter scanner = ScanPresenter.this;
                    ScanPresenter.stopRecordingSession(scanner);
                    boolean storageError = state == 2;
                    scanner.view.onEnabledChanged(storageError);
                }
            });
        }
    }

    /**
     * Pan mode reports the fixed name "PanIdle"; other modes use their localized name, which is
     * null when the view has no context. The result serves as the scan_type passed to trackEvent
     * and trackPopupStart.
     */
    public final String getModeName() {
        ScanMode2 mode = scanSettings.getScanMode();
        String modeName;
        if (mode != ScanMode2.KNOCK_KNOCK) {
            ScanView.ScanViewListener view = this.view;
            modeName = view.getContext() != null ? view.getContext().getString(mode.nameResId) : null;
        } else {
            modeName = "PanIdle";
        }
        return modeName;
    }

    @Override
    public final boolean isCalibrationDialogResumed() {
        androidx.fragment.app.DialogFragment dialog = activeScanDialog;
        return dialog != null && dialog.isResumed();
    }

    /**
     * Opens a scanner analytics session and sends its start event. Any open popup or scanner
     * session is closed first, so every start follows the stop of the previous one. A given suffix
     * is appended: "Auto" makes "onUIScannerStartingAuto", which trackScannerStop mirrors as
     * "onUIScannerStoppingAuto". deep_scan is true when the wall type text equals the lath and
     * plaster friendly name.
     */
    @Override
    public final void trackEvent(String scanType, String wallType, String eventSuffix, String source) {
        trackPopupStop();
        trackScannerStop();
        // Created once and reused; trackScannerStop zeroes it instead of discarding it.
        if (scanCounters == null) {
            scanCounters = new ScanCounters();
        }
        long currentTimeMillis = System.currentTimeMillis();
        WallConfig session = new WallConfig();
        session.wallName = scanType;
        session.wallType = wallType;
        session.extra = eventSuffix;
        session.modeName = source;
        boolean deepScan = session.isLathAndPlaster = wallType.equals(WallTypes.LATH_AND_PLASTER.getFriendlyName());
        Long startTime = session.timestamp = currentTimeMillis;
        scanSession = session;
        String eventName = eventSuffix != null ? "onUIScannerStarting".concat(eventSuffix) : "onUIScannerStarting";
        CyteriaEvent.Builder builder = new CyteriaEvent.Builder().setName(eventName).addExtra("scan_type", scanType)
                .addExtra("wall_type", wallType).addExtra("deep_scan", deepScan)
                .addExtra("start_time_mili_sec", startTime.doubleValue()).addExtra("source", source);
        // Battery extras are added only when the manager exposes a battery provider;
        // getBatteryInfo is called again for the values.
        if (getBatteryInfo() != null) {
            CyteriaBatteryInfo info = getBatteryInfo();
            builder.addExtra("battery_SOC", info.getCalculatedSoc() + "%")
                    .addExtra("battery_Voltage", info.getVoltage())
                    .addExtra("battery_LastReading", info.getLastBatteryReadingTime());
        }
        analytics.handleEvent(builder.build());
    }

    public final String getWallTypeName() {
        return scanSettings.getWallType().getFriendlyName();
    }

    @Override
    public final boolean isKnockKnockDefault() {
        // The same flag makes onStart preselect pan mode on dry wall.
        return appSettings.cachedFlag;
    }

    /**
     * Returns null when no battery info provider is available, which callers treat as no reading.
     */
    public final CyteriaBatteryInfo getBatteryInfo() {
        CyteriaManager cyteria = cyteriaHolder;
        if (cyteria != null && ((CyteriaManager2) cyteria).getBatteryInfoProvider2() != null) {
            return ((CyteriaManager2) cyteria).getBatteryInfoProvider2().getBatteryInfo();
        }
        return null;
    }

    /**
     * Uses the last connected device stored in settings, so it still answers after a disconnect,
     * and USB when none is stored; getConnectedSensorType asks the live device instead.
     */
    public final SensorType getSensorType() {
        SensorSelection selection = appSettings.getLastConnectedDevice();
        return selection != null ? selection.sensorType : SensorType.USB;
    }

    /**
     * Saves the intensity, sends it to a connected device as a threshold, then updates scanState,
     * the view and analytics. The device call takes the product and vendor ids from the
     * descriptor, with 0 for both when there is no device or descriptor. With no connected device
     * only the preference, the state and the view change.
     */
    @Override
    public final void setIntensity(int intensity) {
        ScanSettings settings = scanSettings;
        settings.preferences.edit().putInt("INTENSITY", intensity).apply();
        CyteriaManager2 cyteriaManager = (CyteriaManager2) cyteriaHolder;
        if (cyteriaManager.cyteria.getStatus().isConnected()) {
            Cyteria cyteria = cyteriaManager.cyteria;
            ICyteriaDevice cyteriaDevice;
            DeviceDescriptor deviceDescriptor;
            if (cyteria != null && (cyteriaDevice = cyteria.getCyteriaDevice()) != null) {
                deviceDescriptor = cyteriaDevice.getDeviceDescriptor();
            } else {
                deviceDescriptor = null;
            }
            int productId;
            int vendorId;
            if (deviceDescriptor != null) {
                productId = deviceDescriptor.getProductId();
                vendorId = deviceDescriptor.getVendorId();
            } else {
                productId = 0;
                vendorId = 0;
            }
            cyteriaManager.cyteria.getCyteriaConfigurator().setThreshold(intensity, productId, vendorId);
        }
        ScanConfig2 state = scanState;
        state.intensity = intensity;
        this.view.onConfigLoaded(state);
        CyteriaEvent event = new CyteriaEvent.Builder().setName("onStopTrackingIntensitySeekbar")
                .addExtra("value", intensity).build();
        analytics.handleEvent(event);
    }

    /**
     * Returns the average trigger-to-trigger time and the frame count, or (0.0, 0) before a
     * monitor exists.
     */
    @Override
    public final Pair<Double, Integer> getBenchmarkStats() {
        if (benchmarkMonitor != null) {
            return new Pair<>(benchmarkMonitor.getTriggerToTriggerAvg(), benchmarkMonitor.getFrameCount());
        }
        return new Pair<>(0.0, 0);
    }

    /**
     * Decides whether to offer the expert images suggestion: it needs a connected, scanning
     * device, the suggestion not yet shown, a wall other than lath and plaster, PIPES among
     * supported modes and today's count under the repetition limit. The limit comes from
     * EXPERT_IMAGES_SUGGESTION_REPETITIONS, default 2, cached on first read. Example: two
     * suggestions counted today with the default limit gives 2 < 2, so false.
     */
    public final boolean shouldShowExpertSuggestion() {
        boolean show = false;
        CyteriaManager cyteria = cyteriaHolder;
        if (cyteria != null && ((CyteriaManager2) cyteria).isDeviceConnected() && isScanning()) {
            ScanConfig2 state = scanState;
            if (state != null && !expertSuggestionShown && !state.wallType.equals(WallTypes.LATH_AND_PLASTER)) {
                AppSettings settings = appSettings;
                long today = AppSettings.startOfDayMillis();
                SharedPreferences preferences = settings.preferences;
                int shownToday = today <= preferences.getLong("PREFS_EXPERT_IMAGES_SUGGESTION_DATE", 0L)
                        ? preferences.getInt("PREFS_EXPERT_IMAGES_SUGGESTION_COUNTER", 0) : 0;
                TutorialSettings tutorialSettings = suggestionSettings;
                if (tutorialSettings.cachedSkipValue == null) {
                    tutorialSettings.cachedSkipValue = tutorialSettings.preferences
                            .getInt("EXPERT_IMAGES_SUGGESTION_REPETITIONS", 2);
                }
                if (shownToday < tutorialSettings.cachedSkipValue.intValue()
                        && scanState.supportedModes.contains(ScanMode2.PIPES)) {
                    show = true;
                }
            }
        }
        return show;
    }

    @Override
    public final boolean isRecording() {
        return signalRecorder != null;
    }

    /**
     * All four must hold: a connected device, a chosen mode, an idle scanner and no blocking
     * condition from isScanBlocked.
     */
    public final boolean canStartScan() {
        CyteriaManager2 cyteria = (CyteriaManager2) cyteriaHolder;
        return cyteria.isDeviceConnected() && scanState.scanMode != null && !cyteria.getScanner().isScanning()
                && !isScanBlocked();
    }

    /**
     * Closes the open scanner session, sending the stop event with elapsed time, source, the
     * rounded average cycle time, battery values and per-target counters, then zeroes the counters
     * for the next session. With no open session it only clears the field.
     */
    @Override
    public final void trackScannerStop() {
        WallConfig session = scanSession;
        if (session != null) {
            String scanType = session.wallName;
            String wallType = session.wallType;
            boolean deepScan = session.isLathAndPlaster;
            Long startTime = session.timestamp;
            long elapsed = System.currentTimeMillis() - startTime;
            String eventSuffix = scanSession.extra;
            String eventName = eventSuffix != null ? "onUIScannerStopping".concat(eventSuffix) : "onUIScannerStopping";
            CyteriaEvent.Builder builder = new CyteriaEvent.Builder().setName(eventName).addExtra("scan_type", scanType)
                    .addExtra("wall_type", wallType).addExtra("deep_scan", deepScan)
                    .addExtra("start_time_mili_sec", startTime.doubleValue()).addExtra("total_time_mili_sec", elapsed)
                    .addExtra("source", scanSession.modeName);
            if (benchmarkMonitor != null) {
                builder.addExtra("avg_cycle_time", new BigDecimal(benchmarkMonitor.getTriggerToTriggerAvg())
                        .setScale(2, RoundingMode.HALF_UP).doubleValue());
            }
            if (getBatteryInfo() != null) {
                CyteriaBatteryInfo info = getBatteryInfo();
                builder.addExtra("battery_SOC", info.getCalculatedSoc() + "%")
                        .addExtra("battery_Voltage", info.getVoltage())
                        .addExtra("battery_LastReading", info.getLastBatteryReadingTime());
            }
            // frames_counter sums the plain counters only, because onTargetDetected also bumps the
            // plain stud counter for every centered stud. Example: 3 wooden studs (1 of them
            // centered), 2 nearby and 5 with no target give 10 frames, not 11.
            ScanCounters counters = scanCounters;
            if (counters != null) {
                CyteriaEvent.Builder countersBuilder = builder.addExtra("rebar_pipe_wire", counters.rebarPipeWire)
                        .addExtra("pipe_wire", scanCounters.pipeWire).addExtra("metal_stud", scanCounters.metalStud)
                        .addExtra("centered_metal_stud", scanCounters.centeredMetalStud)
                        .addExtra("wooden_stud", scanCounters.woodenStud)
                        .addExtra("centered_wooden_stud", scanCounters.centeredWoodenStud)
                        .addExtra("nearby", scanCounters.nearby).addExtra("no_target", scanCounters.noTarget);
                ScanCounters totals = scanCounters;
                countersBuilder.addExtra("frames_counter", totals.rebarPipeWire + totals.pipeWire + totals.woodenStud
                        + totals.metalStud + totals.nearby + totals.noTarget);
            }
            analytics.handleEvent(builder.build());
            // Zeroed without a null check; trackEvent creates the counters before it opens
            // scanSession, so a session opened there always has them.
            ScanCounters reset = scanCounters;
            reset.rebarPipeWire = 0;
            reset.pipeWire = 0;
            reset.woodenStud = 0;
            reset.centeredWoodenStud = 0;
            reset.metalStud = 0;
            reset.centeredMetalStud = 0;
            reset.nearby = 0;
            reset.noTarget = 0;
        }
        scanSession = null;
    }

    /**
     * Replaces any running guidance: the old controller's overlays are dismissed, the view is
     * prepared and its hints cleared when the calibration guide is enabled, and a new controller
     * is created and handed to the view even when the guide is disabled.
     */
    public final void startGuidance() {
        GuidanceController guidance = this.scanFlow;
        if (guidance != null) {
            guidance.dismissOverlays();
        }
        boolean guideEnabled = appSettings.isCalibrationGuideEnabled();
        MvpView view = this.view;
        if (guideEnabled) {
            ScanView.ScanViewListener listener = (ScanView.ScanViewListener) view;
            listener.prepareForGuidance();
            listener.clearHints();
        }
        GuidanceController created = this.scanFlow = new GuidanceController(navigator, this, cyteriaHolder,
                purchaseConfig, this, appSettings, suggestionSettings);
        ((ScanView.ScanViewListener) view).setGuidance(created);
    }

    /**
     * Shows the battery dialog only while the activity is resumed and no connection dialog is
     * open, placed at (left, top) with width right minus left, e.g. left 40 and right 340 give
     * 300. The info read here, null without a provider, is handed to the dialog's presenter once.
     */
    @Override
    public final void showBatteryDialog(int left, int top, int right) {
        CyteriaBatteryInfo info = getBatteryInfo();
        MainFlowController mainFlowController = navigator;
        FragmentManagerProvider activity = mainFlowController.activity;
        if (((BaseFragmentActivity) activity).resumed && mainFlowController.connectionDialog == null) {
            BatteryStatusDialog dialog = new BatteryStatusDialog();
            mainFlowController.connectionDialog = dialog;
            dialog.setPresenter(new BatteryStatusPresenter(dialog, info));
            BatteryStatusDialog shown = mainFlowController.connectionDialog;
            shown.dismissListener = new DialogDismissListener(mainFlowController);
            shown.offsetX = left;
            shown.offsetY = top;
            shown.dialogWidth = right - left;
            shown.show(activity.getSupportFragmentManager(),
                    mainFlowController.connectionDialog.getClass().getCanonicalName());
        }
    }

    /**
     * Registers this presenter for battery updates when the manager has a provider; without one
     * nothing is registered, and ConnectionListener.onCyteriaConnected calls this again after a
     * connection.
     */
    public final void registerBatteryListener() {
        CyteriaManager cyteria = cyteriaHolder;
        if (((CyteriaManager2) cyteria).getBatteryInfoProvider2() != null) {
            ((CyteriaManager2) cyteria).getBatteryInfoProvider2().setBatteryInfoListener(this);
        }
    }

    /**
     * Applies a wall type choice: it saves the previous selection, persists the new type, stops
     * the scan and hides overlays. In normal scanning it restarts the scan or opens the wall type
     * popup; otherwise it drives the guidance steps. Both paths then refresh the view, post the
     * mode warning, may show the mode intro and log an event named after the enum constant, e.g.
     * DRY_WALL gives "DRY_WALLSelected".
     */
    @Override
    public final void setWallType(WallTypes wallType) {
        ScanConfig2 state = scanState;
        WallTypes previous = state.selectedWallType;
        state.selectedWallType = wallType;
        ScanSettings settings = scanSettings;
        settings.wallType = wallType;
        // The ordinal is stored, so reordering WallTypes changes what saved values mean.
        settings.preferences.edit().putInt("WALL_TYPE", wallType.ordinal()).apply();
        scanState.wallType = wallType;
        stopScan();
        ScanView.ScanViewListener view = this.view;
        view.hideOverlays();
        boolean active = scanningWithCallbacks;
        AppSettings app = appSettings;
        if (active) {
            view.setResultsVisible(true);
            // Switching between lath and plaster and dry wall in either direction, or picking the
            // same type again, restarts the scan directly; any other change, such as dry wall to a
            // third type, opens the popup and a popup analytics session and leaves the scan
            // stopped.
            if (previous != null && previous.equals(WallTypes.LATH_AND_PLASTER) && wallType.equals(WallTypes.DRY_WALL)
                    || previous != null && previous.equals(WallTypes.DRY_WALL)
                    && wallType.equals(WallTypes.LATH_AND_PLASTER) || previous == wallType) {
                startScan();
            } else {
                trackPopupStart(getModeName(), getWallTypeName());
                view.showWallTypePopup();
            }
        } else {
            // Outside normal scanning guidance must already exist, as scanFlow is used unchecked.
            // Step 1 moves on as described below, step 5 finishes guidance, and every step then
            // gets the suggested mode when the guide is enabled.
            GuidanceController guidance = this.scanFlow;
            int step = guidance.step;
            if (step == 1) {
                ScanView host = guidance.scanFragment;
                // On a device with the toggle, choosing dry wall at step 1 hides the highlight
                // after 350 ms. Without a fragment view it hides the highlight, shows the next
                // guidance and moves to step 2 at once.
                if (host.isWallTypeToggleSupported() && host.getScanState().wallType == WallTypes.DRY_WALL) {
                    View fragmentView = guidance.fragment.getView();
                    if (fragmentView != null) {
                        fragmentView.postDelayed(new HideHighlightRunnable(guidance), 350L);
                    } else {
                        View highlight = guidance.overlay.anchorView;
                        if (highlight != null) {
                            highlight.setAlpha(0.0F);
                        }
                        guidance.overlayHelper.showNextGuidance();
                        guidance.setStep(2);
                    }
                } else {
                    guidance.advanceToCalibration();
                }
            } else if (step == 5) {
                guidance.finishGuidance();
            }
            // While guiding, the suggested mode replaces the chosen one in both settings and
            // state.
            if (this.scanFlow != null && app.isCalibrationGuideEnabled()) {
                ScanMode2 suggested = suggestedMode();
                settings.setScanMode(suggested);
                scanState.selectedMode = suggested;
            }
        }
        view.onConfigLoaded(scanState);
        // Posted so the warning is computed after the current UI work, reading scanState as it is
        // when the task runs.
        view.postToUi(new Runnable() {
            @Override
            public final void run() {
                ScanPresenter scanner = ScanPresenter.this;
                scanner.view.setModeWarningVisible(scanner.isModeUnsupportedForWall());
            }
        });
        if (app.isCalibrationGuideEnabled()) {
            ScanMode2 mode = settings.getScanMode();
            // The intro appears only for a mode not yet in seenItems, which showScanModesDialog
            // fills, and never for RECORDING.
            if (!app.seenItems.contains(mode) && !settings.getScanMode().equals(ScanMode2.RECORDING)) {
                view.showModeIntro();
            }
        }
        CyteriaEvent event = new CyteriaEvent.Builder().setName(wallType.name() + "Selected").build();
        analytics.handleEvent(event);
    }

    /**
     * Takes the recorder out of signalRecorder before tagging, so isRecording is false from here
     * on while renaming may still be running. Renaming happens only when both a name and a
     * recorder exist; SignalRecordingListener then reports to the upload progress listener.
     */
    @Override
    public final void saveRecordingAndNotify(String comments, String localWallId, String locationId, String wallType,
            String recordingName, String groundTruth, String scanningMethod, UploadManager.UploadProgressCallback listener) {
        SignalRecorder recorder = signalRecorder;
        signalRecorder = null;
        addRecordingTags(recorder, comments, localWallId, locationId, wallType, groundTruth, scanningMethod);
        SignalRecordingListener callback = new SignalRecordingListener(this, recorder, listener);
        if (recordingName != null && recorder != null) {
            recorder.renameLastRecording(scanSettings.getScanMode().nameResId, recordingName, callback);
        }
    }

    public final void unregisterBatteryListener() {
        CyteriaManager cyteria = cyteriaHolder;
        if (((CyteriaManager2) cyteria).getBatteryInfoProvider2() != null) {
            ((CyteriaManager2) cyteria).getBatteryInfoProvider2().setBatteryInfoListener(null);
        }
    }

    /**
     * Stops any recording before leaving and resets the low battery latch, so the warning can fire
     * again after returning.
     */
    @Override
    public final void openSettings() {
        stopRecording();
        lowBatteryWarned = false;
        Activity activity = (Activity) navigator.activity;
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }

    /**
     * Ends recording without saving when signal recording is enabled and a recorder exists. On
     * completion the analytics session closes, the last recording is discarded and the view
     * returns to the current mode's target display; a state change only closes the session.
     * setScanMode, setScanRegion and showCalibrationDialog call this before stopping the scan.
     */
    public final void stopRecording() {
        if (generalSettings.isSignalRecEnabled()) {
            SignalRecorder recorder = signalRecorder;
            if (recorder != null) {
                recorder.disableRecording(new StatusListener() {
                    @Override
                    public final void onComplete() {
                        ScanPresenter scanner = ScanPresenter.this;
                        ScanPresenter.stopRecordingSession(scanner);
                        scanner.discardRecording();
                        scanner.view.onScanCompleted();
                        scanner.view.onTargetChanged(scanner.scanState.scanMode);
                    }

                    @Override
                    public final void onStateChanged(int state) {
                        ScanPresenter.stopRecordingSession(ScanPresenter.this);
                    }
                });
            }
        }
    }

    @Override
    public final void enableRecordButton() {
        this.view.setRecordButtonEnabled(true);
    }

    /**
     * Tags the recording with the user's notes and ids, batch location details when batch
     * recording is enabled and has data, then app, library, device and phone versions.
     * Unique_Wall_ID joins the ids with an underscore, e.g. location L7 and wall W3 give L7_W3.
     * The version and device strings are computed even for a null recorder, which then returns
     * before they are tagged.
     */
    public final void addRecordingTags(SignalRecorder recorder, String comments, String localWallId, String locationId,
            String wallType, String groundTruth, String scanningMethod) {
        if (recorder != null) {
            recorder.tagRecording("Comments", comments);
            recorder.tagRecording("Local_Wall_ID", localWallId);
            recorder.tagRecording("Location_ID", locationId);
            recorder.tagRecording("Unique_Wall_ID", locationId + "_" + localWallId);
            recorder.tagRecording("Wall_Type", wallType);
            recorder.tagRecording("GT", groundTruth);
            recorder.tagRecording("Scanning_Method", scanningMethod);
            recorder.tagRecording("Wall_Type", wallType);
            DebugSettings debugSettings = this.generalSettings;
            BatchDetails batch;
            if (debugSettings.isBathRecEnabled()) {
                batch = debugSettings.getBatchRecData();
            } else {
                batch = null;
            }
            if (batch != null) {
                recorder.tagRecording("Location_Name", batch.notes);
                recorder.tagRecording("Address", batch.type);
                recorder.tagRecording("City", batch.description);
                recorder.tagRecording("Country", batch.name);
                recorder.tagRecording("Location", batch.owner);
                recorder.tagRecording("Coordinates", batch.label);
            }
        }
        // Concatenating "" turns a null release string into the text "null" instead of passing
        // null on.
        String osVersion = Build.VERSION.RELEASE + "";
        String phoneBrand = Build.MANUFACTURER;
        String phoneModel = Build.MODEL;
        ScanView.ScanViewListener view = this.view;
        String appVersionName = view.getAppVersionName();
        // Expects the version name as version_subversion: "2.4_beta" gives version 2.4 and
        // sub-version beta. With no underscore the substring would start one past the end and
        // throw.
        String appVersion = appVersionName.split("_")[0];
        String appSubVersion = appVersionName.substring(appVersion.length() + 1);
        String appVersionCode = view.getAppVersionCode();
        CyteriaManager2 cyteriaManager = (CyteriaManager2) cyteriaHolder;
        String cyteriaAndroidSdkVersionStr = Cyteria.getCyteriaAndroidSdkVersionStr();
        String cyteriaLibVersionStr = Cyteria.getCyteriaLibVersionStr();
        String serialNumber = "Not available";
        // A null or empty library version is recorded as "Not available"; otherwise it is trimmed.
        String libVersion = cyteriaLibVersionStr != null && !cyteriaLibVersionStr.isEmpty()
                ? cyteriaLibVersionStr.trim() : "Not available";
        String deviceName;
        // Disconnected: serial and device name both say the device is disconnected. Connected
        // without a serial: the serial stays "Not available" and the device name is empty.
        // Connected with a serial: the product name, or empty without a descriptor.
        if (cyteriaManager.isDeviceConnected()) {
            String deviceSerial = cyteriaManager.getSerialNumber2();
            if (deviceSerial == null) {
                deviceName = "";
            } else {
                deviceName = cyteriaManager.getDeviceDescriptor2() != null
                        ? cyteriaManager.getDeviceDescriptor2().getProductName() : "";
                serialNumber = deviceSerial;
            }
        } else {
            deviceName = "The device is disconnected";
            serialNumber = "The device is disconnected";
        }
        if (recorder == null) {
            return;
        }
        recorder.tagRecording("App_Version", appVersion);
        recorder.tagRecording("App_Sub_Version", appSubVersion);
        recorder.tagRecording("Version_Code", appVersionCode);
        recorder.tagRecording("SDK_Version", cyteriaAndroidSdkVersionStr);
        recorder.tagRecording("Lib_Version", libVersion);
        recorder.tagRecording("Serial_Number", serialNumber);
        recorder.tagRecording("Device_Name", deviceName);
        recorder.tagRecording("OS_Version", osVersion);
        recorder.tagRecording("Phone_Brand", phoneBrand);
        recorder.tagRecording("Phone_Model", phoneModel);
        recorder.tagRecording("Recorder_Name", "");
    }

    /**
     * Builds one "key : value" line per native debug item the user checked and shows the text;
     * with nothing checked or no match the view gets an empty string, clearing earlier output.
     * Lines follow the native map's iteration order, not the checked set's.
     */
    public final void logDebugItems() {
        Set<String> checkedDebugItems = generalSettings.getCheckedDebugItems();
        StringBuilder builder = new StringBuilder();
        if (checkedDebugItems != null && checkedDebugItems.size() > 0) {
            Map<String, String> debugItemsNative = ((CyteriaManager2) cyteriaHolder).cyteria.getCyteriaAPI()
                    .getDebugItemsNative();
            for (String item : debugItemsNative.keySet()) {
                if (checkedDebugItems.contains(item)) {
                    builder.append(item);
                    builder.append(" : ");
                    builder.append(debugItemsNative.get(item));
                    builder.append("\n");
                }
            }
        }
        this.view.showDebugInfo(builder.toString());
    }

    /**
     * Shows the last trigger time and benchmark figures, and does nothing without a monitor.
     * Elapsed seconds use integer division, so 12500 ms since scan start shows 12. The rate is
     * triggers per second from the last trigger time in ms: 50 ms gives 1 / 0.05 = 20, and 0 ms
     * gives 0 instead of dividing by zero. The last figure is the reciprocal of the sliding window
     * average.
     */
    public final void reportBenchmark() {
        BenchmarkMonitor monitor = benchmarkMonitor;
        if (monitor == null) {
            return;
        }
        MvpView view = this.view;
        ((ScanView.ScanViewListener) view).showTriggerTime(monitor.getTriggerToTriggerTime());
        long currentTimeMillis = System.currentTimeMillis();
        TriggerTimingMonitor timing = benchmarkMonitor;
        long elapsedSeconds = (currentTimeMillis - timing.scanStartTime) / 1000L;
        double rate = timing.getTriggerToTriggerTime() > 0L
                ? 1.0 / (benchmarkMonitor.getTriggerToTriggerTime() / 1000.0) : 0.0;
        TriggerTimingMonitor current = benchmarkMonitor;
        ((ScanView.ScanViewListener) view).showBenchmark(current.getFrameCount(), elapsedSeconds, rate,
                1.0 / current.getSlidingWindowAvg());
    }

    /**
     * Switches on the ordinal, so reordering TargetClassification changes which counter is bumped.
     * Centered studs also count toward their plain stud counter. scanCounters must already exist,
     * which trackEvent ensures.
     */
    @Override
    public final void onTargetDetected(TargetClassification category) {
        switch (category.ordinal()) {
            case 0:
                scanCounters.noTarget++;
                break;
            case 1:
                scanCounters.rebarPipeWire++;
                break;
            case 2:
                scanCounters.pipeWire++;
                break;
            case 3:
                scanCounters.woodenStud++;
                break;
            case 4:
                {
                    ScanCounters counters = scanCounters;
                    counters.centeredWoodenStud++;
                    counters.woodenStud++;
                    break;
                }
            case 5:
                scanCounters.metalStud++;
                break;
            case 6:
                {
                    ScanCounters counters = scanCounters;
                    counters.centeredMetalStud++;
                    counters.metalStud++;
                    break;
                }
            case 7:
                scanCounters.nearby++;
                break;
            default:
                break;
        }
    }

    /**
     * A user without registration info counts as not logged in, as does no user at all.
     */
    @Override
    public final boolean isUserLoggedIn() {
        UserService service = userService;
        if (service.userLiveData.getValue() == null) {
            return false;
        }
        return service.userLiveData.getValue().getRegistrationInfo() != null;
    }

    /**
     * Pauses scanning for the support dialog: the scanner session closes and the scan stops first.
     * On dismiss the field is cleared before canStartScan runs, because isScanBlocked refuses
     * while it is set; the start event with source "Auto" is sent only when the scan can really
     * start, and startScan repeats the check itself.
     */
    @Override
    public final void showScannerDialog() {
        trackScannerStop();
        stopScan();
        SupportDialogFragment dialog = navigator.showInfoDialog(null, "Scanner Fragment");
        scannerDialog = dialog;
        dialog.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialogInterface) {
                ScanPresenter scanner = ScanPresenter.this;
                scanner.scannerDialog = null;
                if (scanner.canStartScan()) {
                    scanner.trackEvent(scanner.getModeName(), scanner.getWallTypeName(), "Auto", "Auto");
                }
                scanner.startScan();
            }
        };
    }

    @Override
    public final boolean isPurchaseAvailable() {
        return navigator.purchaseChecker.isPurchaseAvailable();
    }

    @Override
    public final int hasOpenedPurchaseDialog() {
        // Returns the flag as 1 or 0; setScanRegion writes it.
        return appSettings.preferences.getBoolean("OPENED_PURCHASE_DIALOG", false) ? 1 : 0;
    }

    @Override
    public final ScanConfig2 getScanState() {
        return scanState;
    }

    /**
     * Starts a pan scan, but only when the state's mode is KNOCK_KNOCK; for any other mode nothing
     * happens and no event is sent. A matching device configuration is reused at once; otherwise
     * it is requested and the arena refreshes in the success callback. The pan scan starts right
     * after that request without waiting for the callback, and a SignalRecorder opens first when
     * signal recording is enabled.
     */
    @Override
    public final void startKnockKnockScan() {
        CyteriaManager2 cyteriaManager = (CyteriaManager2) cyteriaHolder;
        ScanSettings settings = cyteriaManager.scanSettingsStore;
        // Built from the manager's own scan settings store rather than from scanState.
        ScanConfig config = cyteriaManager.createScanConfig(settings.getScanMode(), settings.getWallType(), false);
        ScanConfig currentConfiguration = cyteriaManager.cyteria.getCyteriaConfigurator().getCurrentConfiguration();
        String eventName;
        if (scanState.scanMode.equals(ScanMode2.KNOCK_KNOCK)) {
            // Reuse the device configuration when it already matches the requested one
            if (currentConfiguration != null && currentConfiguration.getAppProfile() == config.getAppProfile()
                    && currentConfiguration.getAlgo() == config.getAlgo()) {
                scanState.arena = cyteriaManager.getArenaBounds();
                this.view.onConfigLoaded(scanState);
            } else {
                CyteriaDeviceTaskCallback callback = new CyteriaDeviceTaskCallback() {
                    @Override
                    public final void onFailed(CyteriaConnectionError error) {
                        ScanPresenter.handleConnectionError(ScanPresenter.this, error);
                    }

                    @Override
                    public final void onSuccess() {
                        ScanPresenter scanner = ScanPresenter.this;
                        scanner.scanState.arena = ((CyteriaManager2) scanner.cyteriaHolder).getArenaBounds();
                        scanner.view.onConfigLoaded(scanner.scanState);
                    }
                };
                cyteriaManager.cyteria.getCyteriaConfigurator().setConfiguration(config, callback);
            }
            if (generalSettings.isSignalRecEnabled()) {
                String serialNumber = cyteriaManager.getSerialNumber2();
                RecorderSession recSettings = recordingSettings;
                signalRecorder = new SignalRecorder(recSettings.context, serialNumber, recSettings);
                signalRecorder.enableRecording(new ISignalRecorderAPI.SignalRecordingCallback() {
                    @Override
                    public final void onError(int errorCode) {
                        ScanPresenter scanner = ScanPresenter.this;
                        scanner.signalRecorder = null;
                        boolean storageError = errorCode == 2;
                        scanner.view.onEnabledChanged(storageError);
                        scanner.view.onTargetChanged(scanner.scanState.scanMode);
                    }

                    @Override
                    public final void onSuccess(String recordingName) {
                        ScanPresenter.startRecordingSession(ScanPresenter.this);
                    }
                });
            }
            // KnockKnockScanCallback handles the results and, on stop, ends the recording opened
            // above.
            cyteriaManager.getScanner().startKnockKnockMode(new KnockKnockScanCallback(this), config);
            eventName = "OnPanModeScanning";
        } else {
            eventName = null;
        }
        if (eventName != null) {
            CyteriaEvent event = new CyteriaEvent.Builder().setName(eventName).addExtra("value", 1).build();
            analytics.handleEvent(event);
        }
    }

    /**
     * Undoes the listener and battery registrations made by attachDevice.
     */
    @Override
    public final void detachDevice() {
        ConnectionListener listener = this.connectionListener;
        ((CyteriaManager2) cyteriaHolder).removeStateListener(listener);
        unregisterBatteryListener();
    }

    @Override
    public final boolean isCalibrationGuideEnabled() {
        return appSettings.isCalibrationGuideEnabled();
    }

    /**
     * True only when both mode and wall type are known and the mode does not list the wall type; a
     * missing state, mode or wall type gives false.
     */
    @Override
    public final boolean isModeUnsupportedForWall() {
        ScanConfig2 state = scanState;
        WallTypes wallType = null;
        ScanMode2 mode;
        if (state != null) {
            mode = state.scanMode;
        } else {
            mode = null;
        }
        if (state != null) {
            wallType = state.wallType;
        }
        return mode != null && wallType != null && !mode.wallTypes.contains(wallType);
    }

    /**
     * Suggests JET for lath and plaster or when the device configuration lacks PIPES, and PIPES
     * otherwise.
     */
    @Override
    public final ScanMode2 suggestedMode() {
        ScanMode2 pipes = ScanMode2.PIPES;
        return scanState.wallType == WallTypes.LATH_AND_PLASTER
                || !supportedModes.getCurrentConfig().getScanModes().contains(pipes) ? ScanMode2.JET : pipes;
    }

    @Override
    public final boolean isWallTypeToggleSupported() {
        return supportedModes.getCurrentConfig().hasLathAndPlaster();
    }

    @Override
    public final void clearRecorder() {
        signalRecorder = null;
    }

    /**
     * Reads the purchase menu settings from remote config with fallbacks: icon "Dollar" gives the
     * dollar drawable and any other value the plus; animation keeps "Banner" or "Expand" and turns
     * anything else into "Static"; auto open is "AutoOpen" or else "ManualOpen". Numbers at or
     * below zero fall back to 5 clicks, 3.0 minutes and 5 per day, e.g. a ClicksNum of 0 gives 5.
     * Every call reads remote config again.
     */
    @Override
    public final PurchaseMenuConfig getPurchaseMenuConfig() {
        PromoManager promo = purchaseConfig;
        int iconRes = promo.remoteConfig.getString("PurchaseMenu_Icon").equals("Dollar")
                ? R.drawable.purchase_selector_dollar
                : R.drawable.purchase_selector_plus;
        String animationValue = promo.remoteConfig.getString("PurchaseMenu_Animation");
        String animation = "Banner";
        if (!animationValue.equals("Banner")) {
            animation = "Expand";
            if (!animationValue.equals("Expand")) {
                animation = "Static";
            }
        }
        String autoOpenValue = promo.remoteConfig.getString("PurchaseMenu_AutoOpen");
        String autoOpen = autoOpenValue.equals("AutoOpen") ? "AutoOpen" : "ManualOpen";
        long clicksNum = promo.remoteConfig.getLong("PurchaseMenu_AutoOpen_ClicksNum");
        int clicksToOpen = clicksNum > 0L ? (int) promo.remoteConfig.getLong("PurchaseMenu_AutoOpen_ClicksNum") : 5;
        double occurrenceTimer = promo.remoteConfig.getDouble("PurchaseMenu_Animation_OccurrenceTimerInMinutes") > 0.0
                ? promo.remoteConfig.getDouble("PurchaseMenu_Animation_OccurrenceTimerInMinutes") : 3.0;
        int occurrencesPerDay = promo.remoteConfig.getLong("PurchaseMenu_Animation_OccurrencesPerDay") > 0L
                ? (int) promo.remoteConfig.getLong("PurchaseMenu_Animation_OccurrencesPerDay") : 5;
        return new PurchaseMenuConfig(iconRes, animation, autoOpen, clicksToOpen, occurrenceTimer, occurrencesPerDay);
    }

    /**
     * Maps the toggle to a wall type, on to lath and plaster and off to dry wall, logs it and
     * applies it through setWallType. Outside normal scanning guidance then moves to calibration,
     * which requires scanFlow to exist.
     */
    @Override
    public final void setDeepScan(boolean enabled) {
        WallTypes wallType;
        String eventName;
        if (enabled) {
            wallType = WallTypes.LATH_AND_PLASTER;
            eventName = "onUIDeepScanOn";
        } else {
            wallType = WallTypes.DRY_WALL;
            eventName = "onUIDeepScanOff";
        }
        CyteriaEvent event = new CyteriaEvent.Builder().setName(eventName).build();
        analytics.handleEvent(event);
        setWallType(wallType);
        if (!scanningWithCallbacks) {
            scanFlow.advanceToCalibration();
        }
    }

    /**
     * Opens a popup analytics session after closing any open scanner and popup session, so at most
     * one session of the two kinds is open at a time.
     */
    @Override
    public final void trackPopupStart(String scanType, String wallType) {
        trackScannerStop();
        trackPopupStop();
        WallConfig session = new WallConfig(scanType, wallType, System.currentTimeMillis());
        popupSession = session;
        CyteriaEvent event = new CyteriaEvent.Builder().setName("onUIPopupStarting").addExtra("scan_type", scanType)
                .addExtra("wall_type", wallType).addExtra("deep_scan", session.isLathAndPlaster)
                .addExtra("start_time_mili_sec", session.timestamp.doubleValue()).build();
        analytics.handleEvent(event);
    }

    /**
     * Asks the live device descriptor, falling back to USB when there is no device, descriptor or
     * sensor type.
     */
    @Override
    public final SensorType getConnectedSensorType() {
        CyteriaManager cyteria = cyteriaHolder;
        if (cyteria != null && ((CyteriaManager2) cyteria).getDeviceDescriptor2() != null
                && ((CyteriaManager2) cyteria).getDeviceDescriptor2().getSensorType() != null) {
            return ((CyteriaManager2) cyteria).getDeviceDescriptor2().getSensorType();
        }
        return SensorType.USB;
    }

    /**
     * Returns false when there is no manager or scanner rather than failing.
     */
    @Override
    public final boolean isScanning() {
        CyteriaManager cyteria = cyteriaHolder;
        return cyteria != null && ((CyteriaManager2) cyteria).getScanner() != null
                && ((CyteriaManager2) cyteria).getScanner().isScanning();
    }

    @Override
    public final View getModeButton(ScanMode2 mode) {
        return this.view.onViewReady(mode);
    }

    /**
     * Sends the popup stop event with elapsed time and clears the session; with none open it only
     * clears the field.
     */
    @Override
    public final void trackPopupStop() {
        WallConfig session = popupSession;
        if (session != null) {
            String scanType = session.wallName;
            String wallType = session.wallType;
            boolean deepScan = session.isLathAndPlaster;
            Long startTime = session.timestamp;
            long elapsed = System.currentTimeMillis() - startTime;
            CyteriaEvent event = new CyteriaEvent.Builder().setName("onUIPopupStopping").addExtra("scan_type", scanType)
                    .addExtra("wall_type", wallType).addExtra("deep_scan", deepScan)
                    .addExtra("start_time_mili_sec", startTime.doubleValue()).addExtra("total_time_mili_sec", elapsed)
                    .build();
            analytics.handleEvent(event);
        }
        popupSession = null;
    }

    @Override
    public final boolean isImagingMode() {
        ScanMode2 mode = scanSettings.getScanMode();
        return mode == ScanMode2.PIPES || mode == ScanMode2.JET || mode == ScanMode2.RECORDING;
    }

    /**
     * Re-attaches to the device: scanState is rebuilt but keeps the current wall type and mode,
     * which createScanState would otherwise take from settings or guidance. Listeners and the
     * battery reading follow. A missing device dismisses scan dialogs and posts the disconnect
     * handling; a connected one posts ScanSessionResetTask only when the manager's wasConnected
     * flag goes from false to true, so later attaches on the same connection skip it.
     */
    @Override
    public final void attachDevice() {
        ScanConfig2 state = scanState;
        if (state != null) {
            MvpView view = this.view;
            if (view != null) {
                WallTypes wallType = state.wallType;
                ScanMode2 mode = state.scanMode;
                ScanConfig2 created = createScanState();
                scanState = created;
                created.wallType = wallType;
                created.scanMode = mode;
                ((ScanView.ScanViewListener) view).onConfigLoaded(created);
            }
        }
        ConnectionListener listener = this.connectionListener;
        CyteriaManager2 cyteriaManager = (CyteriaManager2) cyteriaHolder;
        cyteriaManager.addStateListener(listener);
        registerBatteryListener();
        onBatteryStateReceived(getBatteryInfo());
        boolean connected = cyteriaManager.isDeviceConnected();
        MainFlowController mainFlowController = navigator;
        if (!connected) {
            mainFlowController.dismissScanDialogs();
            SensorType type = getSensorType();
            this.view.postToUi(new DeviceDisconnectedTask(this, type));
        } else {
            boolean wasConnected = cyteriaManager.wasConnected;
            cyteriaManager.wasConnected = true;
            if (!wasConnected) {
                this.view.postToUi(new ScanSessionResetTask(this));
                mainFlowController.logEvent(ResultsFragment.class.getCanonicalName());
            }
        }
    }

    /**
     * True only for DRY_WALL; a null wall type gives false.
     */
    @Override
    public final boolean isDryWall() {
        checkPromoManager();
        WallTypes wallType = scanState.wallType;
        return wallType != null && wallType == WallTypes.DRY_WALL;
    }

    /**
     * Deep scan can be toggled only when the device supports the wall type toggle, the wall is
     * lath and plaster or dry wall, a mode is set, that mode lists lath and plaster, and the mode
     * is not LEVEL. Example: a mode listing lath and plaster on dry wall gives true; LEVEL in the
     * same setting gives false.
     */
    @Override
    public final boolean canToggleDeepScan() {
        boolean toggleSupported = isWallTypeToggleSupported();
        ScanConfig2 state = scanState;
        ScanMode2 mode = state.scanMode;
        WallTypes wallType = state.wallType;
        WallTypes lathAndPlaster = WallTypes.LATH_AND_PLASTER;
        int modeSupportsDeepScan = wallType != lathAndPlaster && wallType != WallTypes.DRY_WALL || mode == null
                || !mode.wallTypes.contains(lathAndPlaster) || mode == ScanMode2.LEVEL ? 0 : 1;
        return toggleSupported && modeSupportsDeepScan != 0;
    }

    @Override
    public final boolean isWireless() {
        return getSensorType() == SensorType.WIRELESS;
    }

    /**
     * Switches the scan mode; choosing the current mode again does nothing. Recording stops, an
     * analytics event named by the mode's ordinal is sent, the mode is saved in settings and
     * state, and scanning restarts with the view refreshed. Guidance then moves on, overlays hide,
     * the unsupported-mode warning is posted, and the mode intro is shown or, failing that, the
     * modes dialog closes or a promotion appears.
     */
    @Override
    public final void setScanMode(ScanMode2 mode) {
        if (scanState.scanMode != mode) {
            stopRecording();
            int ordinal = mode.ordinal();
            MvpView view = this.view;
            String eventName;
            if (ordinal != 0) {
                eventName = ordinal != 1
                        ? ordinal != 3 ? ordinal != 4 ? ordinal != 5 ? null : "LevelModeButton" : "RecordingModeButton"
                        : "OnPanModeButton" : "OnRawModeButton";
            } else {
                // For ordinal 0, changes away from the selected mode count toward auto-opening the
                // purchase menu. With a click count of 5 the counter goes 1, 2 … 5 and the menu
                // opens at 5; the next change makes it 6, which is not 5, and after that the
                // counter stays above the limit, so the menu opens once per presenter.
                if (!scanState.selectedMode.equals(mode) && getPurchaseMenuConfig().autoOpen.equals("AutoOpen")) {
                    PurchaseMenuConfig menuConfig = getPurchaseMenuConfig();
                    int clicks = autoOpenClicks;
                    long clicksToOpen = menuConfig.autoOpenClicks;
                    if (clicks <= clicksToOpen) {
                        autoOpenClicks = clicks + 1;
                    }
                    if (autoOpenClicks == clicksToOpen) {
                        ((ScanView.ScanViewListener) view).openPurchaseMenu();
                    }
                }
                eventName = "OnImagesModeButton";
            }
            AnalyticsLogger logger = this.analytics;
            if (eventName != null) {
                logger.handleEvent(new CyteriaEvent.Builder().setName(eventName).addExtra("value", 1).build());
            }
            stopScan();
            scanSettings.setScanMode(mode);
            ScanConfig2 state = scanState;
            state.selectedMode = mode;
            state.scanMode = mode;
            // A state whose wall type was never set takes the selected wall type before the view
            // is refreshed.
            if (state.wallType == null) {
                state.wallType = state.selectedWallType;
            }
            // The first stopScan ran while the old mode was saved, so it removed the tilt sensor
            // listener only when leaving LEVEL; this call checks the new mode.
            stopScan();
            ScanView.ScanViewListener listener = (ScanView.ScanViewListener) view;
            listener.setResultsVisible(true);
            listener.onDelayedAction(0L, true);
            listener.onConfigLoaded(scanState);
            startScan();
            logDebugItems();
            GuidanceController guidance = this.scanFlow;
            // Guidance waiting at step 4 completes without finishing and shows the new mode's
            // intro, except for RECORDING; at step 5 guidance finishes.
            if (guidance != null) {
                int step = guidance.step;
                if (step == 4) {
                    guidance.completeGuidance(false);
                    if (!mode.equals(ScanMode2.RECORDING)) {
                        guidance.fragment.showModeIntro();
                    }
                } else if (step == 5) {
                    guidance.finishGuidance();
                }
            }
            listener.hideOverlays();
            listener.postToUi(new Runnable() {
                @Override
                public final void run() {
                    ScanPresenter scanner = ScanPresenter.this;
                    scanner.view.setModeWarningVisible(scanner.isModeUnsupportedForWall());
                }
            });
            logger.handleEvent(new CyteriaEvent.Builder().setName("scan_mode_selected")
                    .addExtra("scan_mode", mode.toString()).build());
            AppSettings settings = appSettings;
            // The intro is shown for a mode not yet seen while the guide is enabled, excluding
            // RECORDING and modes unsupported on the current wall. Otherwise a visible modes
            // dialog is dismissed, or, with no guidance and no modes dialog, choosing PIPES shows
            // the promotion configured for onImagesSelected, if there is one.
            if (settings.isCalibrationGuideEnabled() && !settings.seenItems.contains(mode)
                    && !mode.equals(ScanMode2.RECORDING) && !isModeUnsupportedForWall()) {
                listener.showModeIntro();
            } else {
                Fragment fragment = scanModesDialog;
                MainFlowController mainFlowController = navigator;
                if (fragment != null && fragment.isVisible()) {
                    mainFlowController.dismissDialogs();
                } else if (this.scanFlow == null && scanModesDialog == null && ScanMode2.PIPES == mode) {
                    EventTrigger promoEvent = purchaseConfig.findEvent("onImagesSelected");
                    if (promoEvent != null) {
                        DialogLauncher popup = mainFlowController.supportMailer;
                        popup.createDialog(promoEvent);
                        popup.dialog.show();
                    }
                }
            }
        }
    }

    /**
     * Reapplies the selected mode, then the selected wall type; each call stops and restarts
     * scanning on its own.
     */
    @Override
    public final void restoreSelection() {
        setScanMode(scanState.selectedMode);
        setWallType(scanState.selectedWallType);
    }

    /**
     * Handles a battery reading. A reading is fresh when taken under 60 s ago: 30 s old is fresh,
     * 90 s old reaches the view as no reading. The warning fires only on a fresh reading with a
     * known charge, an empty battery, no earlier warning and normal scanning, and only on that one
     * call because the latch is then set. A charge of 7 or more clears the latch. Every non-null
     * reading restarts the 60 s timeout, cancelling the previous task.
     */
    @Override
    public final void onBatteryStateReceived(CyteriaBatteryInfo info) {
        boolean warn = true;
        boolean showWarning = false;
        int fresh;
        if (info != null && info.getBatteryLevel() != null) {
            long lastBatteryReadingTime = info.getLastBatteryReadingTime();
            // Only readings from the last minute are shown
            if (System.currentTimeMillis() - lastBatteryReadingTime < 60000L) {
                fresh = 1;
            } else {
                fresh = 0;
            }
        } else {
            fresh = 0;
        }
        if (fresh != 0) {
            Integer calculatedSoc = info.getCalculatedSoc();
            if (calculatedSoc != null) {
                if (info.isEmpty() && !lowBatteryWarned && scanningWithCallbacks) {
                    lowBatteryWarned = true;
                } else {
                    if (calculatedSoc.intValue() >= 7 && lowBatteryWarned) {
                        lowBatteryWarned = false;
                    }
                    warn = false;
                }
            } else {
                warn = false;
            }
            showWarning = warn;
        }
        this.view.onBatteryInfo(fresh != 0 ? info : null, showWarning);
        if (info != null) {
            DismissTimer poller = batteryPoller;
            TimerTask task = poller.task;
            if (task != null) {
                task.cancel();
            }
            poller.task = null;
            // DismissTask is an inner class of DismissTimer, so it is created from that poller
            // instance.
            DismissTimer.DismissTask timeoutTask = poller.new DismissTask();
            poller.task = timeoutTask;
            poller.timer.schedule(timeoutTask, 60000L);
        }
    }

    /**
     * Reacts to changes in the four preference stores registered in onStart; unlisted keys are
     * ignored. Renderer keys rebuild the renderer parameters, units update scanState and the view,
     * and switching off recording mode while in RECORDING leaves normal scanning, re-enables the
     * guide, rebuilds the state and restarts guidance.
     */
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if (scanState != null) {
            MvpView view = this.view;
            AppSettings settings = appSettings;
            DebugSettings debugSettings = this.generalSettings;
            switch (key) {
                case "ENABLE_SIGNAL_REC":
                    {
                        ScanView.ScanViewListener listener = (ScanView.ScanViewListener) view;
                        listener.setDebugSettings(debugSettings);
                        listener.postToUi(new Runnable() {
                            @Override
                            public final void run() {
                                ScanPresenter scanner = ScanPresenter.this;
                                scanner.view.onConfigLoaded(scanner.scanState);
                            }
                        });
                        break;
                    }
                case "ENABLE_INTERPOLATION":
                case "POINT_DROP_PRECENTAGE":
                case "DEBUG_RAW_DATA":
                case "ENABLE_RAW_DATA_RAND":
                case "POINT_DIST":
                case "POINT_SIZE":
                    ((ScanView.ScanViewListener) view).setRendererParams(createRendererParams());
                    break;
                case "CHECKED_DEBUG_ITEMS":
                    logDebugItems();
                    break;
                case "UNITS":
                    // scanState changes at once; only the view refresh is posted.
                    scanState.units = settings.getUnits();
                    ((ScanView.ScanViewListener) view).postToUi(new Runnable() {
                        @Override
                        public final void run() {
                            ScanPresenter scanner = ScanPresenter.this;
                            scanner.view.onConfigLoaded(scanner.scanState);
                            scanner.view.setUnits(scanner.appSettings.getUnits());
                        }
                    });
                    break;
                case "ENABLE_RECORDING_MODE":
                    if (!debugSettings.isRecordingModeEnabled()) {
                        ScanConfig2 state = scanState;
                        if (state != null && state.scanMode == ScanMode2.RECORDING) {
                            // The guide flag is set before createScanState runs, so when a
                            // guidance controller already exists the rebuilt state takes the
                            // suggested mode and dry wall; startGuidance then replaces the
                            // controller.
                            scanningWithCallbacks = false;
                            settings.setCalibrationGuideEnabled(true);
                            scanState = createScanState();
                            startGuidance();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Prepares the screen each time it starts: passes settings and renderer parameters to the
     * view, creates the benchmark monitor, registers this presenter on four preference stores and
     * the connection and battery listeners, and pushes the current battery reading. A missing
     * device posts the disconnect handling; otherwise guidance restarts, with the guide re-enabled
     * first when the saved mode or wall type is not supported by the device.
     */
    @Override
    public final void onStart() {
        ScanView.ScanViewListener view = this.view;
        DebugSettings debugSettings = this.generalSettings;
        view.setDebugSettings(debugSettings);
        TutorialSettings tutorialSettings = suggestionSettings;
        view.setTutorialSettings(tutorialSettings);
        view.setRendererParams(createRendererParams());
        createBenchmarkState();
        AppSettings settings = appSettings;
        settings.preferences.registerOnSharedPreferenceChangeListener(this);
        debugSettings.preferences.registerOnSharedPreferenceChangeListener(this);
        ScanSettings scan = scanSettings;
        scan.preferences.registerOnSharedPreferenceChangeListener(this);
        tutorialSettings.preferences.registerOnSharedPreferenceChangeListener(this);
        ConnectionListener listener = this.connectionListener;
        CyteriaManager2 cyteriaManager = (CyteriaManager2) cyteriaHolder;
        cyteriaManager.addStateListener(listener);
        registerBatteryListener();
        onBatteryStateReceived(getBatteryInfo());
        if (!cyteriaManager.isDeviceConnected()) {
            SensorType type = getSensorType();
            this.view.postToUi(new DeviceDisconnectedTask(this, type));
        } else {
            if (!settings.isCalibrationGuideEnabled()) {
                ScanMode2 mode = scan.getScanMode();
                WallTypes wallType = scan.getWallType();
                if (mode != null && wallType != null) {
                    SupportedModesManager modes = supportedModes;
                    if (!modes.getCurrentConfig().getScanModes().contains(mode)
                            || !modes.getCurrentConfig().getWallTypes().contains(wallType)) {
                        settings.setCalibrationGuideEnabled(true);
                    }
                }
            }
            startGuidance();
        }
        // Built after startGuidance so createScanState sees the new controller and, with the guide
        // enabled, uses the suggested mode and dry wall.
        view.onConfigLoaded(scanState = createScanState());
        // The batch dialog appears while batch recording is enabled and debugFlag is set;
        // saveBatchDetails clears the flag, so saving stops it from appearing again.
        if (debugSettings.isBathRecEnabled() && debugSettings.debugFlag) {
            view.showBatchDialog(debugSettings.getBatchRecData());
        }
        // The flag also read by isKnockKnockDefault preselects pan mode on dry wall; only the
        // selected values change, not the active mode.
        if (settings.cachedFlag) {
            ScanConfig2 state = scanState;
            state.selectedWallType = WallTypes.DRY_WALL;
            state.selectedMode = ScanMode2.KNOCK_KNOCK;
        }
        EventTrigger promoEvent = purchaseConfig.findEvent("onOpenScanner");
        if (promoEvent != null) {
            DialogLauncher popup = navigator.supportMailer;
            popup.createDialog(promoEvent);
            popup.dialog.show();
        }
    }

    /**
     * Mirrors the registrations of onStart and stops the scan; preference and connection changes
     * reach this presenter again only after the next onStart.
     */
    @Override
    public final void onStop() {
        ConnectionListener listener = this.connectionListener;
        ((CyteriaManager2) cyteriaHolder).removeStateListener(listener);
        unregisterBatteryListener();
        stopScan();
        appSettings.preferences.unregisterOnSharedPreferenceChangeListener(this);
        generalSettings.preferences.unregisterOnSharedPreferenceChangeListener(this);
        scanSettings.preferences.unregisterOnSharedPreferenceChangeListener(this);
        suggestionSettings.preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Uses the non-short-circuit | so every check runs. Scanning is refused outside normal
     * scanning, while the calibration, support or modes dialog is set, when the current fragment's
     * class is not ResultsFragment or one of its supertypes, when the mode does not support the
     * wall, or while a purchase dialog reference exists.
     */
    @Override
    public final boolean isScanBlocked() {
        boolean blocked = !scanningWithCallbacks | activeScanDialog != null | scannerDialog != null
                | scanModesDialog != null;
        MainFlowController mainFlowController = navigator;
        BaseFragment current = ((BaseFragmentActivity) mainFlowController.activity).getCurrentFragment();
        return blocked | !(current != null && current.getClass().isAssignableFrom(ResultsFragment.class))
                | isModeUnsupportedForWall() | mainFlowController.purchaseDialog != null;
    }

    @Override
    public final LiveData getWarrantyLiveData() {
        return lifecycleHolder.warrantyState;
    }

    @Override
    public final LocationFinder getLocationFinder() {
        return recordingConfig;
    }

    /**
     * Stops the scanner when one exists and resets the benchmark. The tilt sensor listener, which
     * startScan registers for LEVEL, is removed only when the saved mode is LEVEL.
     */
    @Override
    public final void stopScan() {
        CyteriaManager2 cyteriaManager = (CyteriaManager2) cyteriaHolder;
        if (cyteriaManager.getScanner() != null) {
            cyteriaManager.getScanner().stopScan();
        }
        TriggerTimingMonitor monitor = benchmarkMonitor;
        if (monitor != null) {
            monitor.reset();
        }
        HardwareInfoStore tiltSensor = tiltSensorController;
        if (tiltSensor != null && ScanMode2.LEVEL == scanSettings.getScanMode()) {
            tiltSensor.sensorManager.unregisterListener(tiltSensor);
        }
    }

    @Override
    public final boolean isBatteryInfoVisible() {
        return isWireless() && generalSettings.isCyteriaBatteryStatusShown();
    }

    /**
     * Flips between inches and centimeters, with any other unit becoming inches. The write to
     * appSettings' preferences reaches onSharedPreferenceChanged under UNITS while the presenter
     * is started, which updates scanState and the view.
     */
    @Override
    public final void toggleUnits() {
        AppSettings settings = appSettings;
        Units current = settings.getUnits();
        Units inches = Units.INCHES;
        settings.unitsCache = current == inches ? Units.CENTIMETERS : inches;
        settings.preferences.edit().putInt("UNITS", settings.unitsCache.ordinal()).apply();
    }

    /**
     * Marks the last recording's comment as discarded before discarding it, then drops the
     * recorder; without a recorder nothing happens.
     */
    @Override
    public final void discardRecording() {
        SignalRecorder recorder = signalRecorder;
        if (recorder != null) {
            recorder.tagRecording("Comments", "Discarded");
            signalRecorder.discardLastRecording(null);
            signalRecorder = null;
        }
    }

    @Override
    public final String getBatteryInfoText() {
        return getBatteryInfo() != null ? getBatteryInfo().toString() : "";
    }

    /**
     * Opens or refreshes the scan modes tooltip. Recording and scanning stop first, and overlays
     * hide except in pan mode. A new dialog is built only while the activity is resumed and none
     * exists; an existing one gets the new mode and wall type, ends tracking of its current
     * tooltip, rebuilds its pager with the paging buttons hidden and starts tracking again. The
     * mode is then marked seen so setWallType and setScanMode skip its intro.
     */
    @Override
    public final void showScanModesDialog(int left, int top, int right, int bottom, int offset,
            ResultsFragment.ModeDialogCallback callback) {
        stopRecording();
        stopScan();
        ScanConfig2 state = scanState;
        // The mode the scanner is set to (chosen or, while guiding, suggested), as setWallType
        // reads it for the intro.
        ScanMode2 mode = scanSettings.getScanMode();
        WallTypes wallType = state.wallType;
        if (mode != null && !mode.equals(ScanMode2.KNOCK_KNOCK)) {
            this.view.hideOverlays();
        }
        boolean active = scanningWithCallbacks;
        WallTypeChoiceCallback restoreListener = new WallTypeChoiceCallback(this, wallType);
        PopupDismissListener modesListener = new PopupDismissListener(this, callback);
        boolean deepScanToggle = canToggleDeepScan();
        MainFlowController mainFlowController = navigator;
        FragmentManagerProvider activity = mainFlowController.activity;
        if (((BaseFragmentActivity) activity).resumed) {
            TooltipDialogFragment existing = mainFlowController.tooltip;
            if (existing == null) {
                TooltipDialogFragment dialog = new TooltipDialogFragment();
                mainFlowController.tooltip = dialog;
                TooltipPresenter modesPresenter = new TooltipPresenter(dialog);
                modesPresenter.analytics = mainFlowController.analytics;
                modesPresenter.scanType = mode;
                modesPresenter.wallType = wallType;
                modesPresenter.expertMode = deepScanToggle;
                dialog.setPresenter(modesPresenter);
                TooltipDialogFragment shown = mainFlowController.tooltip;
                shown.dismissCallback = new TooltipDismissListener(mainFlowController, modesListener);
                shown.scanFlowCallback = restoreListener;
                shown.anchorLeft = left;
                shown.anchorTop = top;
                shown.anchorRight = right;
                shown.anchorBottom = bottom;
                shown.revealOnLayout = active;
                shown.revealX = offset;
                shown.revealY = bottom;
                shown.show(activity.getSupportFragmentManager(),
                        mainFlowController.tooltip.getClass().getCanonicalName());
                mainFlowController.logEvent(mainFlowController.tooltip.getClass().getCanonicalName());
            } else {
                ((ScanTooltipView) existing.presenter).setScanState(mode, wallType, deepScanToggle);
                TooltipDialogFragment dialog = mainFlowController.tooltip;
                dialog.presenter.trackTooltipStop(dialog.getVideoDuration());
                ViewPager pager = dialog.pager;
                ViewPager.OnPageChangeListener pageListener = dialog.pageChangeListener;
                pager.removeOnPageChangeListener(pageListener);
                // 4 is View.INVISIBLE: the buttons keep their space in the layout while hidden.
                dialog.prevButton.setVisibility(4);
                dialog.nextButton.setVisibility(4);
                dialog.pager.setAdapter(null);
                TooltipDialogFragment.TooltipPagerAdapter adapter = dialog.new TooltipPagerAdapter(dialog.getChildFragmentManager());
                dialog.pagerAdapter = adapter;
                dialog.pager.setAdapter(adapter);
                dialog.updatePagerVisibility();
                dialog.presenter.trackTooltipStart(dialog.getActivity().getString(dialog.presenter.getScanType().nameResId));
            }
        }
        // Recorded even when the activity was not resumed, in which case it is the existing
        // tooltip or null.
        scanModesDialog = mainFlowController.tooltip;
        appSettings.seenItems.add(mode);
    }

    /**
     * Replaces the first target's position with the native stud position, snapped to the
     * STUD_LOCATION_RESOLUTION preference (default 0.001, cached on first read), but only when
     * that target is a stud.
     */
    public final void adjustStudPosition(InwallImagingTargetResult result) {
        if (result != null && result.getTargets() != null && !result.getTargets().isEmpty()
                && ((InwallImagingTarget) result.getTargets().get(0)).isStud(scanState.deviceConnected)) {
            TutorialSettings tutorialSettings = suggestionSettings;
            if (tutorialSettings.cachedFloat == null) {
                tutorialSettings.cachedFloat = tutorialSettings.preferences
                        .getFloat("STUD_LOCATION_RESOLUTION", 0.001F);
            }
            float resolution = tutorialSettings.cachedFloat;
            InwallImagingTarget target = (InwallImagingTarget) result.getTargets().get(0);
            double originalX = target.getxPosCm();
            float studX;
            try {
                String studPos = (String) ((CyteriaManager2) cyteriaHolder).cyteria.getCyteriaAPI()
                        .getDebugItemsNative().get("stud_pos");
                // Parses the text between the first "(" and the first ",": "(0.123,4)" gives
                // 0.123, then round(0.123 / 0.001) = 123 and 123 × 0.001 × 100 = 12.3 is stored as
                // xPosCm. A missing item or any parse failure leaves Float.MAX_VALUE, which keeps
                // the original position.
                studX = Float.valueOf(studPos.substring(studPos.indexOf("(") + 1, studPos.indexOf(",")));
            } catch (Exception e) {
                e.printStackTrace();
                studX = Float.MAX_VALUE;
            }
            // Snap the native stud position to the configured resolution
            target.setxPosCm(studX != Float.MAX_VALUE ? Math.round(studX / resolution) * resolution * 100.0F
                    : originalX);
        }
    }

    /**
     * Builds a fresh state from the device configuration and saved settings. While guidance runs
     * with the guide enabled, the suggested mode and dry wall replace the saved choice and are
     * written back to settings. Intensity defaults to 80, the arena comes from the manager, and
     * the connection state prefers CONNECTING over CONNECTED, with DISCONNECTED otherwise.
     */
    public final ScanConfig2 createScanState() {
        ScanConfig2 state = new ScanConfig2();
        SupportedModesManager modes = supportedModes;
        // Until the device's supported modes are loaded, the scanner offers none.
        Set<ScanMode2> modeSet = modes.currentState != null ? modes.getCurrentConfig().getScanModes() : null;
        Set<WallTypes> wallTypeSet = modes.currentState != null ? modes.getCurrentConfig().getWallTypes() : null;
        state.supportedModes = modeSet;
        state.supportedWallTypes = wallTypeSet;
        GuidanceController guidance = this.scanFlow;
        AppSettings settings = appSettings;
        boolean guiding = guidance != null && settings.isCalibrationGuideEnabled();
        ScanSettings scan = scanSettings;
        ScanMode2 mode = scan.getScanMode();
        if (guiding) {
            mode = suggestedMode();
        }
        state.selectedMode = mode;
        scan.setScanMode(mode);
        WallTypes wallType = scan.getWallType();
        if (guiding) {
            wallType = WallTypes.DRY_WALL;
        }
        state.selectedWallType = wallType;
        scan.wallType = wallType;
        // Persisted as an ordinal, as in setWallType.
        scan.preferences.edit().putInt("WALL_TYPE", wallType.ordinal()).apply();
        CyteriaManager2 cyteriaManager = (CyteriaManager2) cyteriaHolder;
        state.deviceConnected = cyteriaManager.isDeviceConnected();
        state.units = settings.getUnits();
        state.intensity = scan.preferences.getInt("INTENSITY", 80);
        state.arena = cyteriaManager.getArenaBounds();
        state.connectionState = cyteriaManager.isDeviceConnecting() ? ConnectionState.CONNECTING
                : cyteriaManager.isDeviceConnected() ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
        return state;
    }

    /**
     * Same as saveRecordingAndNotify but renames without a callback, so no upload progress is
     * reported.
     */
    @Override
    public final void saveRecording(String comments, String localWallId, String locationId, String wallType,
            String recordingName, String groundTruth, String scanningMethod) {
        SignalRecorder recorder = signalRecorder;
        signalRecorder = null;
        addRecordingTags(recorder, comments, localWallId, locationId, wallType, groundTruth, scanningMethod);
        if (recordingName != null && recorder != null) {
            recorder.renameLastRecording(scanSettings.getScanMode().nameResId, recordingName, null);
        }
    }

    /**
     * Creates a monitor with a 10-entry window and empty totals and registers it with the native
     * scanner, replacing any earlier one; startScan calls this only when benchmarkMonitor is null.
     */
    public final void createBenchmarkState() {
        TriggerTimingMonitor monitor = new TriggerTimingMonitor();
        monitor.windowSize = 10;
        monitor.triggerTimes = new ArrayDeque<>();
        monitor.totalTriggerTime = 0.0;
        monitor.scanStartTime = 0L;
        benchmarkMonitor = monitor;
        CyteriaManager2 cyteriaManager = (CyteriaManager2) cyteriaHolder;
        cyteriaManager.cyteria.getCyteriaScanner().enableBenchmark(true);
        TriggerTimingMonitor current = benchmarkMonitor;
        cyteriaManager.cyteria.getCyteriaScanner().setBenchmarkMonitor(current);
    }

    /**
     * Opens calibration after closing the scanner session and stopping recording and scanning. It
     * opens at once when asked to, or while guidance runs with the guide enabled. Wireless device
     * configurations get CalibrationIntroDialog, others CalibrationDialogFragment; a dialog that
     * is already resumed is reused rather than replaced. Either way it becomes activeScanDialog,
     * which blocks scanning, and gets calibrationCallback registered.
     */
    @Override
    public final void showCalibrationDialog(boolean autoStart) {
        trackScannerStop();
        stopRecording();
        stopScan();
        ScanView.ScanViewListener view = this.view;
        view.hideOverlays();
        boolean startImmediately;
        if (!autoStart && (scanFlow == null || !appSettings.isCalibrationGuideEnabled())) {
            startImmediately = false;
        } else {
            startImmediately = true;
        }
        // Calibration failures carrying an error go through handleConnectionError; a finished
        // calibration stores the native estimated wall type.
        CalibrationStatusAdapter calibrationListener = new CalibrationStatusAdapter() {
            @Override
            public final void onCalibrationFailed(CyteriaConnectionError error) {
                if (error != null) {
                    ScanPresenter.handleConnectionError(ScanPresenter.this, error);
                }
            }

            @Override
            public final void onCalibrationFinished(int result) {
                ScanPresenter scanner = ScanPresenter.this;
                scanner.estimatedWallType = ((CyteriaManager2) scanner.cyteriaHolder).cyteria.getCyteriaAPI()
                        .getEstimatedWallTypeNative();
            }
        };
        ScanMode2 mode = scanState.scanMode;
        int left = view.getCalibrationLeft();
        int top = view.getCalibrationTop();
        int width = view.getCalibrationWidth();
        int height = view.getCalibrationHeight();
        final MainFlowController mainFlowController = navigator;
        SupportedModesManager modes = mainFlowController.supportedModesManager;
        SupportedModeConfig config = modes.getCurrentConfig();
        FragmentManagerProvider activity = mainFlowController.activity;
        if (config != null && modes.getCurrentConfig().isWireless()) {
            Fragment fragment = mainFlowController.reconnectDialog;
            if (fragment == null || !fragment.isResumed()) {
                CalibrationIntroDialog dialog = new CalibrationIntroDialog();
                mainFlowController.reconnectDialog = dialog;
                dialog.setPresenter(new app.calibration2.CalibrationPresenter(dialog, mainFlowController.deviceProvider,
                        calibrationListener, mainFlowController, mainFlowController.analytics, mode,
                        mainFlowController.preferences));
                mainFlowController.reconnectDialog
                        .registerCallback(new ClearPendingDialogListener(mainFlowController));
                CalibrationIntroDialog shown = mainFlowController.reconnectDialog;
                shown.leftBound = left;
                shown.topBound = top;
                shown.rightBound = width;
                shown.bottomBound = height;
                shown.isExpanded = startImmediately;
                shown.show(activity.getSupportFragmentManager(), CalibrationDialogFragment.class.getCanonicalName());
                mainFlowController.logEvent(CalibrationIntroDialog.class.getCanonicalName());
            }
            CalibrationIntroDialog dialogFragment = mainFlowController.reconnectDialog;
            activeScanDialog = dialogFragment;
            dialogFragment.registerCallback(this.calibrationCallback);
        } else {
            Fragment fragment = mainFlowController.dialog;
            if (fragment == null || !fragment.isResumed()) {
                CalibrationDialogFragment dialog = new CalibrationDialogFragment();
                mainFlowController.dialog = dialog;
                CalibrationPresenter calibrationPresenter = new CalibrationPresenter(dialog,
                        mainFlowController.deviceProvider, mainFlowController.resourceProvider,
                        mainFlowController.sensorManager, calibrationListener, mainFlowController,
                        mainFlowController.cyteriaManager, mainFlowController.analytics, mainFlowController.settingsStore);
                dialog.setPresenter(calibrationPresenter);
                mainFlowController.dialog.registerCallback(new ClearExtraDialogListener(mainFlowController));
                CalibrationDialogFragment shown = mainFlowController.dialog;
                shown.anchorLeft = left;
                shown.anchorTop = top;
                shown.anchorWidth = width;
                shown.anchorHeight = height;
                shown.fullScreenMode = startImmediately;
                shown.show(activity.getSupportFragmentManager(), CalibrationDialogFragment.class.getCanonicalName());
                mainFlowController.logEvent(CalibrationDialogFragment.class.getCanonicalName());
            }
            CalibrationDialogFragment dialogFragment = mainFlowController.dialog;
            activeScanDialog = dialogFragment;
            dialogFragment.registerCallback(this.calibrationCallback);
        }
    }

    /**
     * Gathers renderer settings from debug preferences; whether raw data is randomized is decided
     * for the stored sensor type.
     */
    public final RendererParams createRendererParams() {
        DebugSettings settings = this.generalSettings;
        return new RendererParams(settings.getPointDist(), settings.getPointSize(), settings.getPointDropPercentage(),
                settings.isRawDataRandEnabled(getSensorType()), settings.isInterpolationEnabled(),
                settings.isDebugRawData());
    }

    @Override
    public final void checkPromoManager() {
    }

    /**
     * Starts scanning for the saved mode when canStartScan allows. A matching device configuration
     * runs the success callback directly on the caller's thread; otherwise the configuration is
     * sent and the callback goes to WirelessSetupCallback along with it. Failures are ignored,
     * leaving the scan stopped.
     */
    @Override
    public final void startScan() {
        if (!canStartScan()) {
            return;
        }
        CyteriaDeviceTaskCallback callback = new CyteriaDeviceTaskCallback() {
            @Override
            public final void onFailed(CyteriaConnectionError error) {}

            @Override
            public final void onSuccess() {
                ScanMode2 level = ScanMode2.LEVEL;
                ScanPresenter scanner = ScanPresenter.this;
                ScanMode2 mode = scanner.scanSettings.getScanMode();
                HardwareInfoStore tiltSensor = scanner.tiltSensorController;
                // LEVEL hides results and feeds the tilt sensor to levelListener instead of
                // scanning; every other mode removes that listener first.
                if (level == mode) {
                    scanner.view.setResultsVisible(false);
                    Sensor sensor = tiltSensor.sensor;
                    tiltSensor.sensorManager.registerListener(tiltSensor, sensor, 2);
                    tiltSensor.listener = scanner.levelListener;
                } else {
                    tiltSensor.sensorManager.unregisterListener(tiltSensor);
                    // The monitor is created here when onStart has not made one.
                    if (scanner.benchmarkMonitor == null) {
                        scanner.createBenchmarkState();
                    }
                    ScanMode2 currentMode = scanner.scanSettings.getScanMode();
                    CyteriaManager2 cyteriaManager = (CyteriaManager2) scanner.cyteriaHolder;
                    ScanSettings settings = cyteriaManager.scanSettingsStore;
                    ScanConfig config = cyteriaManager.createScanConfig(settings.getScanMode(), settings.getWallType(),
                            false);
                    scanner.getConnectedSensorType();
                    int scanFrequency = scanner.generalSettings.getFpsLimitation();
                    int ordinal = currentMode.ordinal();
                    String eventName;
                    // Ordinal 0 starts a pipe scan, and ordinals 1, 2 and 4 start a hybrid scan.
                    // Other modes start nothing here: a pan scan starts from its sweep button.
                    if (ordinal != 0) {
                        if (ordinal != 1 && ordinal != 2 && ordinal != 4) {
                            eventName = null;
                        } else {
                            cyteriaManager.getScanner().startHybridScan(new ScanResultsCallback(scanner), config,
                                    scanFrequency);
                            eventName = "OnRawModeScanning";
                        }
                    } else {
                        cyteriaManager.getScanner().startPipeScan(new ScanResultListener(scanner), config, scanFrequency);
                        eventName = "OnImagesModeScanning";
                    }
                    if (eventName != null) {
                        CyteriaEvent event = new CyteriaEvent.Builder().setName(eventName).addExtra("value", 1).build();
                        scanner.analytics.handleEvent(event);
                    }
                }
                // After a successful start the purchase menu may animate once: the daily counter
                // goes up and the pending flag is cleared.
                if (ScanPresenter.shouldAnimatePurchaseMenu(scanner)) {
                    scanner.appSettings.incrementPurchaseMenuAnimationCounter();
                    scanner.view.animatePurchaseMenu(scanner.getPurchaseMenuConfig().animation);
                    scanner.purchaseMenuPending = false;
                }
            }
        };
        CyteriaManager2 cyteriaManager = (CyteriaManager2) cyteriaHolder;
        ScanSettings settings = cyteriaManager.scanSettingsStore;
        ScanConfig config = cyteriaManager.createScanConfig(settings.getScanMode(), settings.getWallType(), false);
        ScanConfig currentConfiguration = cyteriaManager.cyteria.getCyteriaConfigurator().getCurrentConfiguration();
        // Reuse the device configuration when it already matches the requested one
        if (currentConfiguration != null && currentConfiguration.getAppProfile() == config.getAppProfile()
                && currentConfiguration.getAlgo() == config.getAlgo()) {
            scanState.arena = cyteriaManager.getArenaBounds();
            this.view.onConfigLoaded(scanState);
            callback.onSuccess();
        } else {
            WirelessSetupCallback configurationCallback = new WirelessSetupCallback(this, callback);
            cyteriaManager.cyteria.getCyteriaConfigurator().setConfiguration(config, configurationCallback);
        }
    }

    /**
     * Stores the batch details as JSON under BATCH_REC_DATA and clears debugFlag, so onStart stops
     * showing the batch dialog.
     */
    @Override
    public final void saveBatchDetails(BatchDetails batchDetails) {
        DebugSettings settings = this.generalSettings;
        settings.preferences.edit().putString("BATCH_REC_DATA", new Gson().toJson(batchDetails)).apply();
        settings.debugFlag = false;
    }

    /**
     * Follows the device manager's connection changes; attachDevice and onStart add it,
     * detachDevice and onStop remove it.
     */
    public final class ConnectionListener extends CyteriaStateAdapter {
        @Override
        public final void onCyteriaConnected() {
            ScanPresenter.this.registerBatteryListener();
        }

        /**
         * Connecting and failure only update connectionState; the view refresh is posted, and only
         * during normal scanning.
         */
        @Override
        public final void onCyteriaConnecting(SensorType type) {
            ScanPresenter scanner = ScanPresenter.this;
            scanner.scanState.connectionState = ConnectionState.CONNECTING;
            if (scanner.scanningWithCallbacks) {
                scanner.view.postToUi(new Runnable() {
                    @Override
                    public final void run() {
                        ScanPresenter scanner2 = ScanPresenter.this;
                        scanner2.view.onConfigLoaded(scanner2.scanState);
                    }
                });
            }
        }

        @Override
        public final void onCyteriaConnectionFailed(CyteriaConnectionError error) {
            ScanPresenter scanner = ScanPresenter.this;
            scanner.scanState.connectionState = ConnectionState.DISCONNECTED;
            if (scanner.scanningWithCallbacks) {
                scanner.view.postToUi(new Runnable() {
                    @Override
                    public final void run() {
                        ScanPresenter scanner2 = ScanPresenter.this;
                        scanner2.view.onConfigLoaded(scanner2.scanState);
                    }
                });
            }
        }

        /**
         * On disconnect the scanner session closes, dialogs are dismissed, the battery timeout is
         * cancelled and battery updates are unregistered. The DISCONNECTED guard shared with
         * handleConnectionError posts the disconnect handling once; the final refresh checks
         * scanningWithCallbacks when it runs, not when it is posted.
         */
        @Override
        public final void onCyteriaDisconnected(SensorType type) {
            ScanPresenter scanner = ScanPresenter.this;
            scanner.trackScannerStop();
            scanner.navigator.dismissDialogs();
            DismissTimer poller = scanner.batteryPoller;
            TimerTask task = poller.task;
            if (task != null) {
                task.cancel();
            }
            poller.task = null;
            scanner.unregisterBatteryListener();
            ScanConfig2 state = scanner.scanState;
            ConnectionState current = state.connectionState;
            ConnectionState disconnected = ConnectionState.DISCONNECTED;
            if (current != disconnected) {
                state.connectionState = disconnected;
                scanner.view.postToUi(new DeviceDisconnectedTask(scanner, type));
            }
            scanner.view.postToUi(new Runnable() {
                @Override
                public final void run() {
                    ScanPresenter scanner2 = ScanPresenter.this;
                    if (scanner2.scanningWithCallbacks) {
                        scanner2.view.onConfigLoaded(scanner2.scanState);
                    }
                }
            });
        }
    }

    /**
     * A non-static inner class, so each instance belongs to a presenter; subclasses such as
     * KnockKnockScanCallback supply it with owner.super().
     */
    public class ScanResultCallback<T> extends SimpleScannerCallback<T> {
    }

    /**
     * The disconnect handling posted when the device is lost: a wireless sensor opens the setup
     * screen at its Wi-Fi disconnected page, any other sensor goes through the USB disconnect.
     */
    public static final class DeviceDisconnectedTask implements Runnable {
        public final ScanPresenter presenter;
        public final SensorType sensorType;

        public DeviceDisconnectedTask(ScanPresenter presenter, SensorType sensorType) {
            this.presenter = presenter;
            this.sensorType = sensorType;
        }

        @Override
        public final void run() {
            MainFlowController navigator = presenter.navigator;
            if (sensorType == SensorType.WIRELESS) {
                navigator.showSetupScreen(ScreenOption.CYTERIA_WIFI_DISCONNECTED, presenter, null);
            } else {
                navigator.onUsbDisconnected(presenter);
            }
        }
    }
}
