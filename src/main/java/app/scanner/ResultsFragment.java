package app.scanner;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.logic.items.ConnectionState;
import com.cyteria.ixlanor.ai.plumbing.logic.recording.RecordingSaverDialog;
import com.cyteria.ixlanor.ai.plumbing.logic.recording.batchdetails.RecordingBatchDialog;
import com.cyteria.ixlanor.ai.plumbing.presentation.views.DeepScanRadioGroup;
import com.cyteria.ixlanor.ai.plumbing.presentation.views.WallRadioGroup;
import com.cyteria.ixlanor.ai.plumbing.settings.Units;
import com.ixlanor.ai.sdk.cyteria.configuration.WallTypes;
import com.ixlanor.ai.sdk.cyteria.scan.ExtendedRawImageResult;
import com.ixlanor.ai.sdk.cyteria.scan.MovementData;
import com.ixlanor.ai.sdk.cyteria.scan.hybrid.HybridImageResult;
import com.ixlanor.ai.sdk.cyteria.scan.targets.InwallImagingTarget;
import com.ixlanor.ai.sdk.cyteria.scan.targets.InwallImagingTargetResult;
import com.ixlanor.ai.sdk.cyteria.wireless.battery.CyteriaBatteryInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.base.BaseMvpFragment;
import app.recording.dialogs.BatchDetails;
import app.scan.ScanMode2;
import app.settings.prefs.DebugSettings;
import app.settings.prefs.TutorialSettings;
import cyteria.tooltip.TooltipDialogFragment;
import guidance.ClickActionListener;
import guidance.GuidanceController;
import render.task.RendererParams;

/**
 * The scanner screen: the mode carousel, the wall type and deep scan switches, calibration,
 * settings, support, battery and purchase buttons, the results area and the debug read-outs. The
 * presenter (a ScanPresenter) drives it through ScanView.ScanViewListener; the results area shows
 * what the last scan result holds as text.
 */
public class ResultsFragment extends BaseMvpFragment<ScanView> implements ScanView.ScanViewListener,
        View.OnClickListener, WallRadioGroup.OnWallTypeCheckedListener {

    public View rootView;
    public RecyclerView modeRecycler;
    public final AdapterHolder modeHolder = new AdapterHolder();
    /**
     * Views disabled while the mode carousel moves.
     */
    public final List<View> interactiveViews = new ArrayList<>();
    public WallRadioGroup wallTypeSwitch;
    public DeepScanRadioGroup deepScanSwitch;
    public View calibrateButton;
    public View modeInfoButton;
    public ImageView purchaseButton;
    public TextView batteryView;
    public TextView connectionView;
    public TextView modeWarningView;
    public View resultsView;
    public TextView resultsText;
    public SeekBar intensitySeekBar;
    public TextView unitsButton;
    public ToggleButton recordButton;
    public TextView debugText;
    public TextView averageView;
    public View scanningIndicator;
    /**
     * The ripple the pipes tooltip pulses with; TooltipController hides it with the tooltip.
     */
    public View tooltipRoot;
    public TooltipController tooltipController;
    public RecordingBatchDialog batchDialog;
    public RecordingSaverDialog saverDialog;
    public GuidanceController guidance;
    public DebugSettings debugSettings;
    public TutorialSettings tutorialSettings;
    public Units units = Units.INCHES;
    public ScanConfig2 config;
    /**
     * Set while onConfigLoaded moves the switches, so their listeners do not report it back.
     */
    public boolean updatingControls;

    public static int classificationText(TargetClassification classification) {
        switch (classification) {
            case RebarPipeWire:
                return R.string.target_type_rebar_pipe_wire;
            case PipeWire:
                return R.string.target_type_pipe;
            case WoodenStud:
            case CenteredWoodenStud:
                return R.string.target_type_wooden_stud;
            case MetalStud:
            case CenteredMetalStud:
                return R.string.target_type_metal_stud;
            case Nearby:
                return R.string.target_type_other;
            default:
                return R.string.target_type_none;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View root = rootView = inflater.inflate(R.layout.fragment_results, container, false);
        modeRecycler = root.findViewById(R.id.modeRecycler);
        wallTypeSwitch = root.findViewById(R.id.wallsRadioGroup);
        deepScanSwitch = root.findViewById(R.id.deepScanRadioGroup);
        calibrateButton = root.findViewById(R.id.calibrateBtn);
        modeInfoButton = root.findViewById(R.id.modeInfoButton);
        purchaseButton = root.findViewById(R.id.purchaseButton);
        batteryView = root.findViewById(R.id.batteryStatus);
        connectionView = root.findViewById(R.id.connectionStatus);
        modeWarningView = root.findViewById(R.id.modeWarning);
        resultsView = root.findViewById(R.id.resultsArea);
        resultsText = root.findViewById(R.id.resultsText);
        intensitySeekBar = root.findViewById(R.id.intensitySeekBar);
        unitsButton = root.findViewById(R.id.unitsButton);
        recordButton = root.findViewById(R.id.recordButton);
        debugText = root.findViewById(R.id.debugText);
        averageView = root.findViewById(R.id.averageButton);
        scanningIndicator = root.findViewById(R.id.scanningIndicator);
        tooltipRoot = root.findViewById(R.id.tooltipRipple);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        modeRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        ScrollStateListener scrollListener = new ScrollStateListener(this);
        modeHolder.linearAdapter = new LinearScanModeAdapter(modeRecycler, view.findViewById(R.id.modeAnchor), scrollListener);
        modeHolder.adapter = modeHolder.linearAdapter;
        modeRecycler.setAdapter(modeHolder.adapter);
        modeRecycler.addOnScrollListener(scrollListener);
        wallTypeSwitch.setOnWallTypeCheckedListener(this);
        deepScanSwitch.setOnCheckedChangeListener((group, checkedId) -> {
            if (!updatingControls && presenter != null) {
                presenter.setDeepScan(checkedId == R.id.radioBtnDeepScan);
            }
        });
        calibrateButton.setOnClickListener(this);
        view.findViewById(R.id.settingsButton).setOnClickListener(this);
        view.findViewById(R.id.supportButton).setOnClickListener(this);
        modeInfoButton.setOnClickListener(this);
        purchaseButton.setOnClickListener(this);
        batteryView.setOnClickListener(this);
        unitsButton.setOnClickListener(this);
        averageView.setOnClickListener(new ClickActionListener(this, 4));
        recordButton.setOnCheckedChangeListener((button, checked) -> {
            if (!updatingControls && presenter != null) {
                presenter.onRecordButtonToggled(checked);
            }
        });
        intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (presenter != null) {
                    presenter.setIntensity(seekBar.getProgress());
                }
            }
        });
        interactiveViews.add(wallTypeSwitch);
        interactiveViews.add(deepScanSwitch);
        interactiveViews.add(calibrateButton);
        interactiveViews.add(modeInfoButton);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.attachDevice();
        }
    }

    @Override
    public void onPause() {
        if (presenter != null) {
            presenter.detachDevice();
        }
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        if (presenter == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.calibrateBtn) {
            presenter.showCalibrationDialog(false);
        } else if (id == R.id.settingsButton) {
            presenter.openSettings();
        } else if (id == R.id.supportButton) {
            presenter.showScannerDialog();
        } else if (id == R.id.modeInfoButton) {
            showModeIntro();
        } else if (id == R.id.purchaseButton) {
            openPurchaseMenu();
        } else if (id == R.id.batteryStatus) {
            Rect bounds = boundsOf(batteryView);
            presenter.showBatteryDialog(bounds.left, bounds.bottom, bounds.right);
        } else if (id == R.id.unitsButton) {
            presenter.toggleUnits();
        }
    }

    public void onWallTypeSelected(WallTypes wallType) {
        if (!updatingControls && presenter != null) {
            presenter.setWallType(wallType);
        }
    }

    public String getScreenName() {
        return ResultsFragment.class.getCanonicalName();
    }

    /**
     * The view's bounds in window coordinates.
     */
    public static Rect boundsOf(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    /**
     * Opens the intro dialog of the current mode over the results area, revealed from the mode
     * info button.
     */
    @Override
    public void showModeIntro() {
        if (presenter == null || getView() == null) {
            return;
        }
        Rect area = boundsOf(resultsView);
        Rect button = boundsOf(modeInfoButton);
        presenter.showScanModesDialog(area.left, area.top, area.right, area.bottom, button.centerX(),
                new ModeDialogCallback(this));
    }

    @Override
    public void onPipesShown() {
        resultsText.setText("");
    }

    @Override
    public void onScanStarted() {
        onUi(() -> {
            resultsText.setText("");
            scanningIndicator.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void onCalibrationDone() {
        setResultsVisible(true);
    }

    @Override
    public void setRecordButtonEnabled(boolean enabled) {
        recordButton.setEnabled(enabled);
    }

    @Override
    public void onRawImageResult(ExtendedRawImageResult rawImageResult) {
        onUi(() -> {
            if (getContext() == null) {
                return;
            }
            double length = rawImageResult.getxAaxisMax() - rawImageResult.getxAaxisMin();
            resultsText.setText(getString(R.string.pan_scan_length, formatLength(length)));
        });
    }

    @Override
    public void onConnectionChanged() {
        ScanConfig2 state = presenter != null ? presenter.getScanState() : null;
        showConnectionState(state != null ? state.connectionState : null);
    }

    @Override
    public int getCalibrationLeft() {
        return boundsOf(resultsView).left;
    }

    @Override
    public void hideOverlays() {
        if (tooltipController != null) {
            tooltipController.scheduleHide(0L, false);
        }
    }

    @Override
    public void onHybridResult(HybridImageResult result) {
        onInwallResult(result.getImagingTargetResult());
    }

    @Override
    public void onTimeout() {
        postToUi(() -> batteryView.setVisibility(View.GONE));
    }

    @Override
    public int getCalibrationTop() {
        return boundsOf(resultsView).top;
    }

    @Override
    public void onBatteryInfo(CyteriaBatteryInfo info, boolean showWarning) {
        postToUi(() -> {
            if (info == null || info.getCalculatedSoc() == null) {
                batteryView.setVisibility(View.GONE);
                return;
            }
            batteryView.setVisibility(View.VISIBLE);
            batteryView.setText(getString(R.string.battery_percent, info.getCalculatedSoc()));
            if (showWarning && getContext() != null) {
                Toast.makeText(getContext(), R.string.battery_low_warning, Toast.LENGTH_LONG).show();
            }
            if (presenter != null && presenter.isBatteryInfoVisible()) {
                debugText.setText(presenter.getBatteryInfoText());
            }
        });
    }

    @Override
    public void showTriggerTime(long triggerTime) {
        if (getContext() != null) {
            showDebugInfo(getString(R.string.trigger_time_debug, triggerTime));
        }
    }

    @Override
    public void onMovement(MovementData movement) {
        if (movement != null) {
            onUi(() -> scanningIndicator.setVisibility(View.VISIBLE));
        }
    }

    @Override
    public void onPurchaseDialogDismissed() {
        purchaseButton.setScaleX(1.0f);
        purchaseButton.setScaleY(1.0f);
    }

    @Override
    public void showBatchDialog(BatchDetails batchDetails) {
        rootView.post(new ShowBatchDialogTask(this, batchDetails));
    }

    @Override
    public void onTargetChanged(ScanMode2 target) {
        onUi(() -> resetRecordButton(presenter != null && presenter.isRecording()));
    }

    /**
     * Checks the record button without reporting it to the presenter, and enables it.
     */
    public void resetRecordButton(boolean checked) {
        updatingControls = true;
        recordButton.setChecked(checked);
        updatingControls = false;
        recordButton.setEnabled(true);
    }

    @Override
    public void showWallTypePopup() {
        showModeIntro();
    }

    @Override
    public void setResultsVisible(boolean visible) {
        resultsView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onDelayedAction(long delay, boolean condition) {
        rootView.post(new DelayedStateUpdateTask(this, condition, delay));
    }

    @Override
    public void onPermissionDenied() {
        hideOverlays();
    }

    @Override
    public void onNameChanged(String name) {
        postToUi(new ShowSaverTask(this, name));
    }

    @Override
    public void setTutorialSettings(TutorialSettings settings) {
        this.tutorialSettings = settings;
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        onUi(() -> {
            updatingControls = true;
            recordButton.setChecked(false);
            updatingControls = false;
            if (enabled && getContext() != null) {
                Toast.makeText(getContext(), R.string.recording_storage_error, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public int getCalibrationWidth() {
        // The calibration dialogs take the right edge here and subtract the left.
        return boundsOf(resultsView).right;
    }

    @Override
    public String getAppVersionName() {
        PackageInfo info = packageInfo();
        return info != null ? info.versionName : "";
    }

    @Override
    public void setDebugSettings(DebugSettings settings) {
        this.debugSettings = settings;
        recordButton.setVisibility(settings.isSignalRecEnabled() ? View.VISIBLE : View.GONE);
        averageView.setVisibility(settings.isDebugItemEnabled("PERMISSION_BENCHMARK_MONITOR") ? View.VISIBLE : View.GONE);
    }

    @Override
    public String getAppVersionCode() {
        PackageInfo info = packageInfo();
        return info != null ? String.valueOf(info.versionCode) : "";
    }

    public PackageInfo packageInfo() {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public void openPurchaseMenu() {
        if (presenter == null) {
            return;
        }
        Rect button = boundsOf(purchaseButton);
        Rect area = boundsOf(resultsView);
        presenter.setScanRegion(button.centerX(), button.centerY(), area.left, area.top, area.right, area.bottom);
    }

    @Override
    public void onTargetSelected(ScanMode2 target) {
        onUi(() -> scanningIndicator.setVisibility(View.INVISIBLE));
    }

    /**
     * Shows the first target of the result and counts its classification for the scanner
     * session.
     */
    @Override
    public void onInwallResult(InwallImagingTargetResult result) {
        onUi(() -> {
            if (getContext() == null) {
                return;
            }
            TargetClassification classification = classify(result);
            if (presenter != null) {
                presenter.onTargetDetected(classification);
            }
            String text = getString(classificationText(classification));
            if (result != null && result.getTargets() != null && !result.getTargets().isEmpty()) {
                InwallImagingTarget target = result.getTargets().get(0);
                text = getString(R.string.target_description, text, formatLength(target.getxPosCm()),
                        formatLength(target.getzPosCm()));
            }
            resultsText.setText(text);
        });
    }

    /**
     * Target type 1 is a pipe (rebar, pipe or wire on concrete), 2 and 3 wooden studs, 4 a metal
     * stud and 5 a nearby object. A stud within the centre range is centered.
     */
    public TargetClassification classify(InwallImagingTargetResult result) {
        if (result == null || result.getTargets() == null || result.getTargets().isEmpty()) {
            return TargetClassification.NoTarget;
        }
        InwallImagingTarget target = result.getTargets().get(0);
        float range = tutorialSettings.getCenterAreaVisibilityRange();
        switch (target.getType()) {
            case InwallImagingTarget.TARGET_TYPE_PIPE:
                return config != null && config.wallType == WallTypes.CONCRETE
                        ? TargetClassification.RebarPipeWire : TargetClassification.PipeWire;
            case InwallImagingTarget.TARGET_TYPE_STUD:
            case InwallImagingTarget.TARGET_TYPE_STUD90:
                return target.isXCentered(range) ? TargetClassification.CenteredWoodenStud
                        : TargetClassification.WoodenStud;
            case InwallImagingTarget.TARGET_TYPE_STUD_METAL:
                return target.isXCentered(range) ? TargetClassification.CenteredMetalStud
                        : TargetClassification.MetalStud;
            case InwallImagingTarget.TARGET_TYPE_OTHER:
                return TargetClassification.Nearby;
            default:
                return TargetClassification.NoTarget;
        }
    }

    /**
     * A length given in centimetres, in the chosen unit with its label.
     */
    public String formatLength(double cm) {
        return String.format(Locale.getDefault(), "%.1f %s", units.fromCm(cm), getString(units._textResId));
    }

    /**
     * Hands this screen to the guidance and starts it: the wall education comes first when it has
     * not been shown yet, otherwise the wall type step.
     */
    @Override
    public void setGuidance(GuidanceController guidance) {
        this.guidance = guidance;
        guidance.fragment = this;
        guidance.overlay.fragment = this;
        guidance.overlayHelper.overlayRoot = rootView;
        guidance.overlayHelper.calibrationTarget = calibrateButton;
        guidance.overlayHelper.scanModeView = modeRecycler;
        guidance.overlayHelper.wallsSwitch = wallTypeSwitch;
        guidance.overlayHelper.listener = guidance;
        rootView.post(() -> {
            GuidanceController current = this.guidance;
            if (getContext() == null || current == null || current.step != 0) {
                return;
            }
            if (!current.settings.preferences.getBoolean("PREFS_IS_WALL_EDUCATION_ALREADY_APPEAR", false)
                    && current.settings.isCalibrationGuideEnabled()) {
                current.showEducationDialog();
            } else {
                current.showWallTypeStep();
            }
        });
    }

    @Override
    public void onConfigLoaded(ScanConfig2 config) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            postToUi(() -> onConfigLoaded(config));
            return;
        }
        this.config = config;
        updatingControls = true;
        ScanModeAdapter adapter = modeHolder.adapter;
        if (config.supportedModes != null && !config.supportedModes.isEmpty()) {
            adapter.setItems(config.supportedModes);
            adapter.notifyDataSetChanged();
            if (config.scanMode != null) {
                adapter.selectedIndex = adapter.indexOfItem(config.scanMode);
                adapter.scrollTo(config.scanMode);
            }
        }
        if (config.supportedWallTypes != null) {
            wallTypeSwitch.setSupportedWalls(config.supportedWallTypes);
        }
        if (config.wallType != null) {
            wallTypeSwitch.check(config.wallType == WallTypes.LATH_AND_PLASTER ? WallTypes.DRY_WALL : config.wallType);
            deepScanSwitch.radioGroup.check(config.wallType == WallTypes.LATH_AND_PLASTER
                    ? R.id.radioBtnDeepScan : R.id.radioBtnStandard);
        }
        boolean deepScan = presenter != null && presenter.canToggleDeepScan();
        deepScanSwitch.setVisibility(deepScan ? View.VISIBLE : View.GONE);
        intensitySeekBar.setProgress(config.intensity);
        intensitySeekBar.setVisibility(presenter != null && presenter.isImagingMode() ? View.VISIBLE : View.GONE);
        if (config.units != null) {
            setUnits(config.units);
        }
        if (presenter != null) {
            purchaseButton.setImageResource(presenter.getPurchaseMenuConfig().iconRes);
            purchaseButton.setVisibility(presenter.isPurchaseAvailable() ? View.VISIBLE : View.GONE);
        }
        showConnectionState(config.connectionState);
        updatingControls = false;
    }

    public void showConnectionState(ConnectionState state) {
        int text;
        if (state == ConnectionState.CONNECTING) {
            text = R.string.scanner_connecting;
        } else if (state == ConnectionState.DISCONNECTED) {
            text = R.string.scanner_disconnected;
        } else {
            text = R.string.scanner_connected;
        }
        connectionView.setText(text);
    }

    @Override
    public void prepareForGuidance() {
        hideOverlays();
        deepScanSwitch.setGuidanceMode(true);
    }

    @Override
    public void animatePurchaseMenu(String animation) {
        // "Static" keeps the button still; "Banner" and "Expand" pulse it.
        if ("Static".equals(animation)) {
            return;
        }
        float scale = "Expand".equals(animation) ? 1.6f : 1.3f;
        purchaseButton.animate().scaleX(scale).scaleY(scale).setDuration(300L).withEndAction(
                () -> purchaseButton.animate().scaleX(1.0f).scaleY(1.0f).setDuration(300L));
    }

    @Override
    public void clearHints() {
        modeWarningView.setVisibility(View.GONE);
        hideOverlays();
    }

    /**
     * Points a tooltip with the message at the PIPES mode in the carousel.
     */
    @Override
    public void showTooltip(int messageRes) {
        postToUi(new ShowPipesTask(this, messageRes));
    }

    @Override
    public void onScanCompleted() {
        onUi(() -> resetRecordButton(false));
    }

    /**
     * The carousel item of the mode, or null when it is not laid out.
     */
    @Override
    public View onViewReady(ScanMode2 target) {
        ScanModeAdapter adapter = modeHolder.adapter;
        if (adapter == null || modeRecycler.getLayoutManager() == null) {
            return null;
        }
        int index = adapter.indexOfItem(target);
        return index < 0 ? null : modeRecycler.getLayoutManager().findViewByPosition(index);
    }

    @Override
    public void setUnits(Units units) {
        this.units = units;
        unitsButton.setText(units._textResId);
    }

    @Override
    public int getCalibrationHeight() {
        // The calibration dialogs take the bottom edge here and subtract the top.
        return boundsOf(resultsView).bottom;
    }

    /**
     * The GL renderers are not in the build, so the parameters are not used.
     */
    @Override
    public void setRendererParams(RendererParams params) {
    }

    @Override
    public void onBackAction() {
        onUi(() -> scanningIndicator.setVisibility(View.INVISIBLE));
    }

    @Override
    public void showBenchmark(double frames, long elapsedSeconds, double rate, double averageRate) {
        if (getContext() != null) {
            showDebugInfo(getString(R.string.fps_debug, rate, (int) frames, averageRate));
        }
    }

    @Override
    public void onConnected() {
        deepScanSwitch.radioGroup.check(R.id.radioBtnStandard);
    }

    @Override
    public void onDisconnected() {
        deepScanSwitch.radioGroup.check(R.id.radioBtnDeepScan);
    }

    @Override
    public void onTrackingChanged(boolean isTracking) {
        onUi(() -> scanningIndicator.setVisibility(isTracking ? View.INVISIBLE : View.VISIBLE));
    }

    @Override
    public void showDebugInfo(String text) {
        if (debugSettings != null && debugSettings.isDebugItemEnabled("CHECKED_DEBUG_ITEMS")) {
            onUi(() -> {
                debugText.setVisibility(View.VISIBLE);
                debugText.setText(text);
            });
        }
    }

    /**
     * Device and scan callbacks arrive on the SDK's threads: their view changes are posted to the
     * UI thread, and run at once when already on it.
     */
    public void onUi(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            postToUi(task);
        }
    }

    @Override
    public void setModeWarningVisible(boolean visible) {
        modeWarningView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The level: the tilt of the phone around its long and short axes, in degrees.
     */
    @Override
    public void onTilt(float x, float y, float z) {
        double horizontal = Math.toDegrees(Math.atan2(x, Math.sqrt(y * y + z * z)));
        double vertical = Math.toDegrees(Math.atan2(y, Math.sqrt(x * x + z * z)));
        resultsText.setText(getString(R.string.level_angles, horizontal, vertical));
    }

    public void closeSaverDialog() {
        if (saverDialog != null) {
            saverDialog.dismiss();
            saverDialog = null;
        }
        if (presenter != null) {
            presenter.enableRecordButton();
        }
    }

    /**
     * The wall photo the camera took for the saver form (request 115): it is compressed into the
     * recording's folder and its thumbnail shown; with no photo the form only drops its progress.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 115 && saverDialog != null && saverDialog.backgroundSaver.executor != null) {
            app.recording.Recording recording = ((ScanPresenter) presenter).signalRecorder.currentRecording;
            saverDialog.backgroundSaver.executor.submit(new com.cyteria.ixlanor.ai.plumbing.logic.recording.WallImageSaveTask(
                    saverDialog.backgroundSaver, requireContext(), recording != null ? recording.path : "",
                    new com.cyteria.ixlanor.ai.plumbing.logic.recording.SaveCallbackAdapter(saverDialog)));
        }
    }

    /**
     * The camera permission the saver form asked for (request 223): granted, the form goes on to
     * the photo.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 223 && saverDialog != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            saverDialog.showLandscapeWarning();
        }
    }

    /**
     * Passed to the mode dialog; the presenter's dismiss listener calls it before scanning
     * resumes.
     */
    public static final class ModeDialogCallback implements TooltipDialogFragment.DismissCallback {
        public final ResultsFragment fragment;

        public ModeDialogCallback(ResultsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onDismiss() {
            if (fragment.getContext() != null && fragment.presenter != null) {
                fragment.setModeWarningVisible(fragment.presenter.isModeUnsupportedForWall());
            }
        }
    }

    /**
     * Shows the recording saver form for the recording that just stopped.
     */
    public static final class ShowSaverTask implements Runnable {
        public final ResultsFragment fragment;
        public final String recordingName;

        public ShowSaverTask(ResultsFragment fragment, String recordingName) {
            this.fragment = fragment;
            this.recordingName = recordingName;
        }

        @Override
        public void run() {
            if (fragment.getContext() == null || fragment.presenter == null) {
                return;
            }
            BatchDetails batch = fragment.debugSettings != null && fragment.debugSettings.isBathRecEnabled()
                    ? fragment.debugSettings.getBatchRecData() : null;
            if (fragment.saverDialog != null) {
                fragment.saverDialog.dismiss();
            }
            fragment.saverDialog = new RecordingSaverDialog(fragment.getContext(),
                    fragment.presenter.getScanState().scanMode, recordingName,
                    batch != null ? batch : new BatchDetails());
            fragment.saverDialog.callback = new RecorderSettingsListener(this);
            fragment.saverDialog.show();
        }

        /**
         * The saver form's callback; the form reaches the fragment through task.
         */
        public static final class RecorderSettingsListener implements RecordingSaverDialog.SaverCallback {
            public final ShowSaverTask task;

            public RecorderSettingsListener(ShowSaverTask task) {
                this.task = task;
            }
        }
    }
}
