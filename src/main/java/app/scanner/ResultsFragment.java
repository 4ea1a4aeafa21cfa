/*
 * Hosts the scanner screen and turns the presenter's calls into view and render updates.
 * onCreateView binds the views and builds the GL side: a RenderController hosted by this fragment
 * inside a GdxActivityAdapter, whose view becomes resultsView. Presenter and SDK callbacks can
 * arrive on other threads. View changes go through onUi or postToUi to the main thread, and render
 * changes go through postRender to the GL thread. postRender drops each task, except a mode swap,
 * while no renderer is in place. onConfigLoaded brings the controls in line with a loaded
 * configuration under the updatingControls flag, then swaps and sets up the renderer for the mode.
 * The first layout with a width lays out the scan frame, and updateViewport gives the frame to the
 * renderer in GL coordinates.
 */
package app.scanner;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.GdxActivityAdapter;
import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.logic.items.ConnectionState;
import com.cyteria.ixlanor.ai.plumbing.logic.recording.RecordingSaverDialog;
import com.cyteria.ixlanor.ai.plumbing.logic.recording.batchdetails.RecordingBatchDialog;
import com.cyteria.ixlanor.ai.plumbing.presentation.battery.CyteriaBatteryIcon;
import com.cyteria.ixlanor.ai.plumbing.presentation.purchasedialog.PurchaseDialogButton;
import com.cyteria.ixlanor.ai.plumbing.presentation.scanner.BottomLayerView;
import com.cyteria.ixlanor.ai.plumbing.presentation.views.DeepScanRadioGroup;
import com.cyteria.ixlanor.ai.plumbing.presentation.views.KnockKnockModeView;
import com.cyteria.ixlanor.ai.plumbing.presentation.views.MarginUpdateTask;
import com.cyteria.ixlanor.ai.plumbing.presentation.views.RevealViewTask;
import com.cyteria.ixlanor.ai.plumbing.presentation.views.WallRadioGroup;
import com.cyteria.ixlanor.ai.plumbing.settings.Units;
import com.ixlanor.ai.sdk.cyteria.configuration.WallTypes;
import com.ixlanor.ai.sdk.cyteria.scan.ExtendedRawImageResult;
import com.ixlanor.ai.sdk.cyteria.scan.MovementData;
import com.ixlanor.ai.sdk.cyteria.scan.hybrid.HybridImageResult;
import com.ixlanor.ai.sdk.cyteria.scan.targets.InwallImagingTarget;
import com.ixlanor.ai.sdk.cyteria.scan.targets.InwallImagingTargetResult;
import com.ixlanor.ai.sdk.cyteria.wireless.battery.BatteryLevel;
import com.ixlanor.ai.sdk.cyteria.wireless.battery.CyteriaBatteryInfo;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.base.BaseMvpFragment;
import app.billing.Resource;
import app.recording.dialogs.BatchDetails;
import app.scan.ScanMode2;
import app.settings.prefs.DebugSettings;
import app.settings.prefs.TutorialSettings;
import cyteria.tooltip.TooltipDialogFragment;
import guidance.ClickActionListener;
import guidance.GuidanceController;
import app.info.CarrierInfo;
import app.monitor.HardwareInfoStore;
import render.task.ContextSetupTask;
import render.task.FlagSyncTask;
import render.task.ListenerTask;
import render.task.ParamsApplyTask;
import render.task.RawDataRandTask;
import render.task.ReleaseTask;
import render.task.RawResultTask;
import render.task.RenderController;
import render.task.RendererParams;
import render.task.RendererResetTask;
import render.task.RendererSwapTask;
import render.task.ScaleTask;
import render.task.SettingsUpdateTask;
import render.task.ViewportUpdateTask;

/**
 * The scanner screen: the renderer's view in contentContainer (resultsView), the scan frame
 * (resultsContainer) between the left panel (intensity) and the right panel (calibration, units,
 * recording, mode info), the readout strip under it (bottomLayer), the header (settings,
 * connection, battery, purchase, support, wall type and deep scan switches), the pan sweep
 * controls and the mode carousel. The presenter (a ScanPresenter) drives it through
 * ScanView.ScanViewListener.
 */
public class ResultsFragment extends BaseMvpFragment<ScanView> implements ScanView.ScanViewListener,
        View.OnClickListener, WallRadioGroup.OnWallTypeCheckedListener, KnockKnockCallback {

    public static final int TAG = 0;
    /**
     * A pan sweep reports its length in centimetres; the sweep indicator is full at this length,
     * where KnockKnockScanCallback stops the scan.
     */
    public static final double MAX_PAN_LENGTH = 152.5;

    /**
     * The GL host the renderer runs in, and the renderer it draws with; null until the scanner
     * draws on GL.
     */
    public GdxActivityAdapter renderer;
    /**
     * Its pending fields (params, settings, filter, flags) are set here on the UI thread, in
     * onConfigLoaded and setUnits, before the render tasks that follow are posted.
     */
    public RenderController glView;
    /** The tilt the level draws, updated by each reading. */
    public final HardwareInfoStore.Tilt tilt = new HardwareInfoStore.Tilt();
    /**
     * Handed to glView.params in onConfigLoaded, and only when the configuration has a scan mode.
     */
    public RendererParams rendererParams;
    /**
     * Bound to the main looper, so posts from any thread run on the UI thread; showToast, the
     * layout updaters and the PageUpdater steps go through it.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    public View rootView;
    /**
     * Holds resultsView, the view the renderer draws into.
     */
    public ViewGroup contentContainer;
    /**
     * The view that initializeForView returns. Its window bounds give the calibration dialogs and
     * the mode dialog their rectangle, and give updateViewport its size.
     */
    public View resultsView;
    /**
     * The renderer's touch input; TouchForwarder hands resultsView's touches to it.
     */
    public View.OnTouchListener touchListener;
    /**
     * The scan frame: the status line, the debug read-outs and the benchmark average.
     */
    public ViewGroup resultsContainer;
    public View headerView;
    public View leftPanel;
    public View rightPanel;
    public BottomLayerView bottomLayer;
    public View statusView;
    public TextView statusText;
    public TextView t2tText;
    public TextView fpsText;
    public TextView debugText;
    public View averageGroup;
    public TextView averageText;
    public TextView updateButton;
    public TextView averageView;
    public View indicatorView;
    /**
     * The height of the header over the scan frame.
     */
    public int topOffset;
    /**
     * The purchase button, and the left, top and right edges of the purchase dialog it opens.
     */
    public PurchaseDialogButton scanButton;
    /**
     * Set by layoutScanFrame. regionWidth is the side panel width, regionHeight the header height,
     * and regionDepth the frame's right edge (side plus frame width). For example, a 1080 px root
     * with 120 px panels gives 120, the header height, and 960.
     */
    public int regionWidth;
    public int regionHeight;
    public int regionDepth;
    public KnockKnockModeView knockKnockView;
    public RecyclerView modeRecycler;
    /**
     * onViewCreated installs one LinearScanModeAdapter as both linearAdapter and adapter; the
     * other methods only read adapter.
     */
    public final AdapterHolder modeHolder = new AdapterHolder();
    /**
     * Views disabled while the mode carousel moves.
     */
    public final List<View> interactiveViews = new ArrayList<>();
    public WallRadioGroup wallTypeSwitch;
    public DeepScanRadioGroup deepScanSwitch;
    public View calibrateButton;
    public View modeInfoButton;
    public CyteriaBatteryIcon batteryView;
    public TextView connectionView;
    public TextView modeWarningView;
    public SeekBar intensitySeekBar;
    public TextView unitsButton;
    public ToggleButton recordButton;
    /**
     * The ripple the pipes tooltip pulses with; TooltipController hides it with the tooltip.
     */
    public View tooltipRoot;
    /**
     * May be null; hideOverlays checks it before scheduling an immediate hide.
     */
    public TooltipController tooltipController;
    public RecordingBatchDialog batchDialog;
    public RecordingSaverDialog saverDialog;
    public GuidanceController guidance;
    public DebugSettings debugSettings;
    /**
     * classify reads its centre range for every target, so it is expected to be set before the
     * first in-wall result arrives.
     */
    public TutorialSettings tutorialSettings;
    /**
     * Inches until setUnits runs; formatLength, the units button and the readout strip follow it.
     */
    public Units units = Units.INCHES;
    /**
     * The last configuration onConfigLoaded applied, or null before the first one; classify checks
     * its wall type for concrete.
     */
    public ScanConfig2 config;
    /**
     * Set while onConfigLoaded moves the switches, so their listeners do not report it back.
     */
    public boolean updatingControls;

    /**
     * Maps a classification to its label string. The centred stud kinds share the label of their
     * plain kinds, and NoTarget or any other value gets the none label.
     */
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

    /**
     * Shows the message on the UI thread, unless the fragment has been detached by then.
     */
    public static void showToast(ResultsFragment fragment, int messageRes) {
        fragment.uiHandler.post(() -> {
            if (fragment.getContext() != null) {
                Toast.makeText(fragment.getContext(), messageRes, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Binds the views, then builds the GL host: the adapter's input becomes the touch listener
     * that TouchForwarder uses. The pan sweep view is added to the root hidden until
     * showKnockKnockView reveals it.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View root = rootView = inflater.inflate(R.layout.fragment_results, container, false);
        contentContainer = root.findViewById(R.id.contentContainer);
        resultsContainer = root.findViewById(R.id.resultsArea);
        headerView = root.findViewById(R.id.headerView);
        leftPanel = root.findViewById(R.id.leftPanel);
        rightPanel = root.findViewById(R.id.rightPanel);
        bottomLayer = root.findViewById(R.id.bottomLayer);
        statusView = root.findViewById(R.id.statusView);
        statusText = root.findViewById(R.id.statusText);
        t2tText = root.findViewById(R.id.t2tText);
        fpsText = root.findViewById(R.id.fpsText);
        debugText = root.findViewById(R.id.debugText);
        averageGroup = root.findViewById(R.id.averageGroup);
        averageText = root.findViewById(R.id.averageText);
        // One view serves as both updateButton and averageView; its click goes to
        // ClickActionListener with action 4.
        updateButton = averageView = root.findViewById(R.id.averageButton);
        indicatorView = root.findViewById(R.id.scanningIndicator);
        scanButton = root.findViewById(R.id.purchaseButton);
        modeRecycler = root.findViewById(R.id.modeRecycler);
        wallTypeSwitch = root.findViewById(R.id.wallsRadioGroup);
        deepScanSwitch = root.findViewById(R.id.deepScanRadioGroup);
        calibrateButton = root.findViewById(R.id.calibrateBtn);
        modeInfoButton = root.findViewById(R.id.modeInfoButton);
        batteryView = root.findViewById(R.id.batteryStatus);
        connectionView = root.findViewById(R.id.connectionStatus);
        modeWarningView = root.findViewById(R.id.modeWarning);
        intensitySeekBar = root.findViewById(R.id.intensitySeekBar);
        unitsButton = root.findViewById(R.id.unitsButton);
        recordButton = root.findViewById(R.id.recordButton);
        tooltipRoot = root.findViewById(R.id.tooltipRipple);
        glView = new RenderController();
        glView.host = this;
        renderer = new GdxActivityAdapter(requireActivity());
        resultsView = renderer.initializeForView(glView, new AndroidApplicationConfiguration());
        touchListener = renderer.getInput();
        glView.pendingInfo = new AssetManager();
        knockKnockView = new KnockKnockModeView(inflater.getContext());
        knockKnockView.setCallback(this);
        // Hidden by both visibility and alpha. This is the same state that
        // showKnockKnockView(false) restores, so each reveal starts from the same state.
        knockKnockView.setVisibility(View.INVISIBLE);
        knockKnockView.setAlpha(0.0f);
        ((ViewGroup) root).addView(knockKnockView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        contentContainer.post(new ResetLayoutTask(this));
        // TouchForwarder is installed only when the renderer provided an input listener.
        if (touchListener != null) {
            resultsView.setOnTouchListener(new TouchForwarder(this));
        }
        // Waits for the first layout pass that gives the root a width, then removes itself so the
        // scan frame is laid out once. A pass with zero width keeps the listener for the next one.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (view.getWidth() > 0) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    layoutScanFrame(view.getWidth());
                }
            }
        });
        modeRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        ScrollStateListener scrollListener = new ScrollStateListener(this);
        // The same ScrollStateListener goes to the adapter and to the recycler's scroll events.
        modeHolder.linearAdapter = new LinearScanModeAdapter(modeRecycler, view.findViewById(R.id.modeAnchor), scrollListener);
        modeHolder.adapter = modeHolder.linearAdapter;
        modeRecycler.setAdapter(modeHolder.adapter);
        modeRecycler.addOnScrollListener(scrollListener);
        wallTypeSwitch.setOnWallTypeCheckedListener(this);
        // Reports deep scan on or off. Nothing is reported while onConfigLoaded is moving the
        // switch (updatingControls) or before a presenter is attached.
        deepScanSwitch.setOnCheckedChangeListener((group, checkedId) -> {
            if (!updatingControls && presenter != null) {
                presenter.setDeepScan(checkedId == R.id.radioBtnDeepScan);
            }
        });
        calibrateButton.setOnClickListener(this);
        view.findViewById(R.id.settingsButton).setOnClickListener(this);
        view.findViewById(R.id.supportButton).setOnClickListener(this);
        modeInfoButton.setOnClickListener(this);
        scanButton.setOnClickListener(this);
        batteryView.setOnClickListener(this);
        unitsButton.setOnClickListener(this);
        updateButton.setOnClickListener(new ClickActionListener(this, 4));
        // Same guard as the deep scan switch; resetRecordButton and onEnabledChanged rely on it to
        // check the button silently.
        recordButton.setOnCheckedChangeListener((button, checked) -> {
            if (!updatingControls && presenter != null) {
                presenter.onRecordButtonToggled(checked);
            }
        });
        // Intensity is sent only when the thumb is released, so a drag across the range sends one
        // value, not one per step.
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
        // Only these four go in the list; the header buttons stay enabled while the carousel
        // moves.
        interactiveViews.add(wallTypeSwitch);
        interactiveViews.add(deepScanSwitch);
        interactiveViews.add(calibrateButton);
        interactiveViews.add(modeInfoButton);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The purchase button shows how many of the warranties on offer were bought.
     */
    public void observePurchases() {
        // Earlier observers are removed first, so that the call in each onConfigLoaded does not
        // stack observers on the same view lifecycle.
        presenter.getWarrantyLiveData().removeObservers(getViewLifecycleOwner());
        presenter.getWarrantyLiveData().observe(getViewLifecycleOwner(), warranties -> {
            Resource<List<?>> resource = (Resource<List<?>>) warranties;
            // A loading or failed resource, or a success with no list, leaves the button as it is.
            if (resource.isSuccess() && resource.value != null) {
                scanButton.setPurchaseButtonState(resource.value.size());
            }
        });
    }

    /**
     * Places the scan frame between the side panels and under the header, the readout strip under
     * it and the scanning indicator at the header's lower edge.
     */
    public void layoutScanFrame(int width) {
        int side = getResources().getDimensionPixelSize(R.dimen.scanner_side_panel_width);
        topOffset = headerView.getHeight();
        // For example, a 1080 px wide root with 120 px side panels leaves 1080 - 240 = 840 px for
        // the frame.
        int frameWidth = width - 2 * side;
        uiHandler.post(new WidthUpdater(this, side));
        uiHandler.post(new SecondaryWidthUpdater(this, side));
        // The frame's height runs from the header's bottom edge down to the top of the readout
        // strip's parent.
        uiHandler.post(new LayoutUpdater(this, ((View) bottomLayer.getParent()).getTop() - topOffset, side, frameWidth));
        uiHandler.post(new YPositionUpdater(this, 0));
        // Registered before requestLayout, so the listener sees the layout pass that the request
        // starts.
        bottomLayer.getViewTreeObserver().addOnGlobalLayoutListener(
                new BottomLayerLayoutListener(bottomLayer, side, frameWidth));
        bottomLayer.requestLayout();
        regionWidth = side;
        regionHeight = topOffset;
        regionDepth = side + frameWidth;
        // Runs after the four updaters posted above, since the handler runs its posts in order.
        uiHandler.post(this::updateViewport);
    }

    /**
     * Hands the renderer its view's area and the scan frame's, the latter in GL coordinates (y
     * up from the view's bottom).
     */
    public void updateViewport() {
        // Skipped before the renderer's view has a height; onConfigLoaded calls it again after
        // each mode swap.
        if (getContext() == null || resultsView.getHeight() == 0) {
            return;
        }
        Rect view = boundsOf(resultsView);
        Rect frame = boundsOf(resultsContainer);
        int height = view.height();
        Rect viewport = new Rect(0, 0, view.width(), height);
        // The frame is flipped into GL space. With the view at window top 200 and height 1000, and
        // the frame from 300 to 900, top = 1000 - (900 - 200) = 300 and bottom = 1000 - (300 -
        // 200) = 900, both counted up from the view's bottom.
        Rect area = new Rect(frame.left - view.left, height - (frame.bottom - view.top),
                frame.right - view.left, height - (frame.top - view.top));
        glView.viewportRect = viewport;
        glView.clipRect = area;
        postRender(new ViewportUpdateTask(glView, viewport, area));
    }

    /**
     * Resumes the GL host first, then attaches the device and posts PageUpdater step 1. onPause
     * goes the other way: it detaches the device before pausing the GL host.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (renderer != null) {
            renderer.onResume();
        }
        if (presenter != null) {
            presenter.attachDevice();
            uiHandler.post(new PageUpdater(this, 1));
        }
    }

    @Override
    public void onPause() {
        if (presenter != null) {
            presenter.detachDevice();
        }
        if (renderer != null) {
            renderer.onPause();
        }
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Every button here needs the presenter, so taps are ignored until one is attached.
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
            // The battery dialog is placed from the icon's window bounds: its left, bottom and
            // right edges.
            Rect bounds = boundsOf(batteryView);
            presenter.showBatteryDialog(bounds.left, bounds.bottom, bounds.right);
        } else if (id == R.id.unitsButton) {
            presenter.toggleUnits();
        }
    }

    public void onWallTypeSelected(WallTypes wallType) {
        // Skipped while onConfigLoaded checks the wall switch, so a loaded wall type is not sent
        // back as a user choice.
        if (!updatingControls && presenter != null) {
            presenter.setWallType(wallType);
        }
    }

    public String getScreenName() {
        return ResultsFragment.class.getCanonicalName();
    }

    /**
     * A press on the sweep button: the last sweep's readouts go.
     */
    public void prepareScan() {
        uiHandler.post(new PageUpdater(this, 3));
        knockKnockView.rescanProgressBar.setVisibility(View.GONE);
    }

    /**
     * Starts the sweep; AutoHideTask stops it after ten seconds if the button is still held.
     */
    public void startSweep() {
        knockKnockView.post(new com.cyteria.ixlanor.ai.plumbing.presentation.views.AutoHideTask(knockKnockView));
    }

    public void onKnockKnockModeTriggered() {
        if (presenter != null) {
            presenter.startKnockKnockScan();
        }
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
        // Needs both a presenter and a view. The dialog covers resultsView's window rectangle, and
        // its reveal is centred on the info button's x.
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
        bottomLayer.setObjectTypeClassification(TargetClassification.NoTarget);
        bottomLayer.setCentered(false);
    }

    @Override
    public void onScanStarted() {
        // The release goes to the GL thread, while the scanning indicator and PageUpdater step 2
        // are handled on the UI thread.
        postRender(new ReleaseTask(glView));
        onUi(() -> {
            indicatorView.setVisibility(View.VISIBLE);
            uiHandler.post(new PageUpdater(this, 2));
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

    /**
     * A pan sweep's image: its length shows on the status line and moves the sweep indicator.
     */
    @Override
    public void onRawImageResult(ExtendedRawImageResult rawImageResult) {
        // The SDK fills the same result again for its next frame, so the renderer's thread gets a
        // copy made here, on the SDK's thread, before that.
        ExtendedRawImageResult frame = new ExtendedRawImageResult();
        // duplicate gives a position and limit of its own, and clear then spans the whole
        // capacity, so the full buffer is copied whatever the SDK's position was. rewind readies
        // the copy for reading.
        ByteBuffer source = rawImageResult.getData().duplicate();
        ((Buffer) source).clear();
        ByteBuffer data = ByteBuffer.allocate(source.capacity());
        data.put(source);
        ((Buffer) data).rewind();
        frame.setData(data);
        frame.setSizeX(rawImageResult.getWidth());
        frame.setSizeY(rawImageResult.getHeight());
        frame.setSizeZ(rawImageResult.getSizeZ());
        frame.setxAaxisMin(rawImageResult.getxAaxisMin());
        frame.setxAaxisMax(rawImageResult.getxAaxisMax());
        frame.setyAaxisMin(rawImageResult.getyAaxisMin());
        frame.setyAaxisMax(rawImageResult.getyAaxisMax());
        frame.setProcessed(rawImageResult.isProcessed());
        postRender(new RawResultTask(glView, frame));
        // The sweep length is the x-axis span in centimetres; for example, min 10.0 and max 85.0
        // give 75.0.
        double length = Math.abs(rawImageResult.getxAaxisMax() - rawImageResult.getxAaxisMin());
        onUi(() -> {
            if (getContext() == null) {
                return;
            }
            showStatus(getString(R.string.pan_scan_length, formatLength(length)));
            View track = knockKnockView.animationContainer;
            // The indicator's margin is the length's share of MAX_PAN_LENGTH, capped at 1, times
            // the free track. For example, 76.25 cm on a 600 px track with a 40 px indicator gives
            // 0.5 * 560 = 280 px.
            int margin = (int) (Math.min(length / MAX_PAN_LENGTH, 1.0)
                    * (track.getWidth() - knockKnockView.indicatorView.getWidth()));
            knockKnockView.post(new MarginUpdateTask(knockKnockView,
                    (ViewGroup.MarginLayoutParams) knockKnockView.indicatorView.getLayoutParams(), margin));
            uiHandler.post(new ProgressUpdateTask(this, length));
        });
    }

    public void showStatus(String text) {
        statusText.setText(text);
        statusView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConnectionChanged() {
        // With no presenter or no state, null is passed, which showConnectionState shows as
        // connected.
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
        // Deeper finds are drawn fainter, as the older scanner screen's depthToOpacity: the first target's depth, else the slice's.
        InwallImagingTargetResult targets = result.getImagingTargetResult();
        double depth = targets != null && targets.getTargets() != null && !targets.getTargets().isEmpty()
                ? targets.getTargets().get(0).getzPosCm() : result.getRawImageResult().getSliceDepth();
        // Opacity is 1 below 3 cm and (10 - depth) / 7 from 3 cm up to 9 cm (6 cm gives 4/7), then
        // 0.1 from 9 cm on.
        postRender(new ScaleTask(glView, depth < 3 ? 1f : depth < 9 ? (float) ((10 - depth) / 7) : 0.1f));
        // The raw slice and its target requests go to the renderer together; onInwallResult then
        // uses the same targets for the readout strip and the session count.
        postRender(new ContextSetupTask(glView,
                new CarrierInfo(result.getRawImageResult(), targetRequests(result.getImagingTargetResult())), getContext()));
        onInwallResult(result.getImagingTargetResult());
    }

    @Override
    public void onTimeout() {
        // A device timeout drops the battery icon until the next reading shows it again.
        postToUi(() -> batteryView.setVisibility(View.GONE));
    }

    @Override
    public int getCalibrationTop() {
        return boundsOf(resultsView).top;
    }

    /**
     * The battery icon takes the reading's level, and shows while a reading is known.
     */
    @Override
    public void onBatteryInfo(CyteriaBatteryInfo info, boolean showWarning) {
        postToUi(() -> {
            // No info, or no calculated charge, hides the icon. A known charge with no level falls
            // back to HIGHEST.
            if (info == null || info.getCalculatedSoc() == null) {
                batteryView.setVisibility(View.GONE);
                return;
            }
            batteryView.setVisibility(View.VISIBLE);
            BatteryLevel level = info.getBatteryLevel() != null ? info.getBatteryLevel() : BatteryLevel.HIGHEST;
            batteryView.batteryLevel = level;
            // Each flag is true only for its own level, and refreshDrawableState lets the icon's
            // drawable pick the matching state.
            batteryView.level100 = level == BatteryLevel.HIGHEST;
            batteryView.level80 = level == BatteryLevel.HIGH;
            batteryView.level60 = level == BatteryLevel.MEDIUM;
            batteryView.level40 = level == BatteryLevel.LOW;
            batteryView.level20 = level == BatteryLevel.LOWEST;
            batteryView.charging = info.isCharging();
            batteryView.refreshDrawableState();
            batteryView.setContentDescription(getString(R.string.battery_percent, info.getCalculatedSoc()));
            if (showWarning && getContext() != null) {
                Toast.makeText(getContext(), R.string.battery_low_warning, Toast.LENGTH_LONG).show();
            }
            // The debug line gets the presenter's battery text only when the presenter says
            // battery info is visible.
            if (presenter != null && presenter.isBatteryInfoVisible()) {
                showDebugInfo(presenter.getBatteryInfoText());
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
        // The movement goes to the current renderer on the GL thread even when it is null; only a
        // non-null movement shows the scanning indicator.
        postRender(() -> glView.renderer.onMovement(movement));
        if (movement != null) {
            onUi(() -> indicatorView.setVisibility(View.VISIBLE));
        }
    }

    @Override
    public void onPurchaseDialogDismissed() {
        // Restores the purchase button's full size once the dialog closes.
        scanButton.setScaleX(1.0f);
        scanButton.setScaleY(1.0f);
    }

    @Override
    public void showBatchDialog(BatchDetails batchDetails) {
        rootView.post(new ShowBatchDialogTask(this, batchDetails));
    }

    @Override
    public void onTargetChanged(ScanMode2 target) {
        // The record button is reset on the UI thread to the presenter's recording state, without
        // notifying the presenter.
        onUi(() -> resetRecordButton(presenter != null && presenter.isRecording()));
    }

    /**
     * Checks the record button without reporting it to the presenter, and enables it.
     */
    public void resetRecordButton(boolean checked) {
        // updatingControls is raised around setChecked, so the checked-change listener set in
        // onViewCreated does not send the change back to the presenter.
        updatingControls = true;
        recordButton.setChecked(checked);
        updatingControls = false;
        recordButton.setEnabled(true);
    }

    @Override
    public void showWallTypePopup() {
        showModeIntro();
    }

    /**
     * Hides the scan frame's read-outs and the renderer's view while no device scan shows (the
     * level reads the phone's tilt instead); the status line stays.
     */
    @Override
    public void setResultsVisible(boolean visible) {
        onUi(() -> {
            // INVISIBLE rather than GONE keeps both views' space, so the layout, and the viewport
            // measured from resultsView, stay the same.
            int visibility = visible ? View.VISIBLE : View.INVISIBLE;
            resultsView.setVisibility(visibility);
            bottomLayer.setVisibility(visibility);
        });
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
        // Unchecks the record button without telling the presenter; when the flag is true, it also
        // shows the storage error toast.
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
        // An empty string when detached or when the package info cannot be read; getAppVersionCode
        // does the same.
        PackageInfo info = packageInfo();
        return info != null ? info.versionName : "";
    }

    @Override
    public void setDebugSettings(DebugSettings settings) {
        this.debugSettings = settings;
        // The record button shows only with signal recording enabled, and the benchmark average
        // only with its debug item enabled.
        recordButton.setVisibility(settings.isSignalRecEnabled() ? View.VISIBLE : View.GONE);
        averageGroup.setVisibility(settings.isDebugItemEnabled("PERMISSION_BENCHMARK_MONITOR") ? View.VISIBLE : View.GONE);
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

    /**
     * The button stays disabled until PageUpdater has opened the dialog from it.
     */
    @Override
    public void openPurchaseMenu() {
        if (presenter == null) {
            return;
        }
        // Disabled and dimmed at once, so a second tap cannot queue another PageUpdater step 0
        // before the dialog opens.
        scanButton.setEnabled(false);
        scanButton.setAlpha(0.5f);
        uiHandler.post(new PageUpdater(this, 0));
    }

    /**
     * A scan stopped. After a pan sweep its image can be saved.
     */
    @Override
    public void onTargetSelected(ScanMode2 target) {
        onUi(() -> {
            indicatorView.setVisibility(View.INVISIBLE);
            // Only a pan sweep offers the gallery button afterwards; other modes only hide the
            // scanning indicator.
            if (target == ScanMode2.KNOCK_KNOCK && getContext() != null) {
                knockKnockView.rescanProgressBar.setVisibility(View.GONE);
                knockKnockView.galleryButton.setVisibility(View.VISIBLE);
                knockKnockView.galleryButton.setAlpha(1.0f);
            }
        });
    }

    /**
     * Shows the first target of the result on the readout strip and counts its classification
     * for the scanner session.
     */
    @Override
    public void onInwallResult(InwallImagingTargetResult result) {
        // The renderer is given every target, while the readout strip below shows only the first.
        postRender(new ParamsApplyTask(glView, targetRequests(result), getContext()));
        onUi(() -> {
            if (getContext() == null) {
                return;
            }
            TargetClassification classification = classify(result);
            if (presenter != null) {
                presenter.onTargetDetected(classification);
            }
            bottomLayer.setObjectTypeClassification(classification);
            // Only the two centred stud kinds mark the strip as centred; any other result clears
            // the mark.
            bottomLayer.setCentered(classification == TargetClassification.CenteredWoodenStud
                    || classification == TargetClassification.CenteredMetalStud);
            if (result != null && result.getTargets() != null && !result.getTargets().isEmpty()) {
                InwallImagingTarget target = result.getTargets().get(0);
                // The depth shown is the first target's z position in centimetres. With no
                // targets, the strip keeps its previous value.
                bottomLayer.setValue((float) target.getzPosCm());
            }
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
        return classify(result.getTargets().get(0));
    }

    public TargetClassification classify(InwallImagingTarget target) {
        // The centre range is read for every target, whatever its type, though only the stud kinds
        // use it.
        float range = tutorialSettings.getCenterAreaVisibilityRange();
        switch (target.getType()) {
            case InwallImagingTarget.TARGET_TYPE_PIPE:
                // A pipe on concrete gets the combined rebar, pipe or wire kind. On any other
                // wall, or before a configuration is loaded, it is a pipe.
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
     * The result's targets as the renderers take them, each with the string id of its label.
     */
    public ArrayList<TargetRequest> targetRequests(InwallImagingTargetResult result) {
        ArrayList<TargetRequest> requests = new ArrayList<>();
        if (result != null && result.getTargets() != null) {
            for (InwallImagingTarget target : result.getTargets()) {
                // Each target is classified on its own, so the labels in one result can differ.
                requests.add(new TargetRequest(target, classificationText(classify(target))));
            }
        }
        return requests;
    }

    /**
     * Runs a render task on the GL thread once the renderer of a mode is in place; a mode swap
     * always runs.
     */
    public void postRender(Runnable task) {
        if (renderer != null) {
            // A swap is posted unwrapped, so it is never skipped for want of a renderer. Any other
            // task is wrapped to do nothing while glView.renderer is null, and nothing is posted
            // before the GL host exists.
            renderer.postRunnable(task instanceof RendererSwapTask ? task : () -> {
                if (glView.renderer != null) {
                    task.run();
                }
            });
        }
    }

    /**
     * A length given in centimetres, in the chosen unit with its label.
     */
    public String formatLength(double cm) {
        // One decimal, formatted with the default locale, so the decimal separator may be a comma.
        return String.format(Locale.getDefault(), "%.1f %s", units.fromCm(cm), getString(units._textResId));
    }

    /**
     * Hands this screen to the guidance and starts it: the wall education comes first when it has
     * not been shown yet, otherwise the wall type step.
     */
    @Override
    public void setGuidance(GuidanceController guidance) {
        this.guidance = guidance;
        // Hands this fragment and its views to the guidance and its overlay before the first step
        // is posted, so each overlay has a target.
        guidance.fragment = this;
        guidance.overlay.fragment = this;
        guidance.overlayHelper.overlayRoot = rootView;
        guidance.overlayHelper.calibrationTarget = calibrateButton;
        guidance.overlayHelper.scanModeView = modeRecycler;
        guidance.overlayHelper.wallsSwitch = wallTypeSwitch;
        guidance.overlayHelper.listener = guidance;
        // Posted, so it runs after this call returns. By then the view may be gone, or the
        // guidance may be past step 0 or replaced; in any of these cases nothing starts.
        rootView.post(() -> {
            GuidanceController current = this.guidance;
            if (getContext() == null || current == null || current.step != 0) {
                return;
            }
            // The wall education shows only while its already-shown flag is false and the
            // calibration guide is enabled; otherwise the wall type step starts.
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
        // A call from another thread re-posts itself, so everything below runs on the UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            postToUi(() -> onConfigLoaded(config));
            return;
        }
        this.config = config;
        // Until the flag drops near the end, the switch listeners see it and do not send the
        // loaded values back to the presenter.
        updatingControls = true;
        ScanModeAdapter adapter = modeHolder.adapter;
        // A null or empty mode list leaves the carousel as it was, selection included.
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
            // Lath and plaster has no wall button of its own, so it shows as dry wall with deep
            // scan checked. Any other wall shows with standard scan.
            wallTypeSwitch.check(config.wallType == WallTypes.LATH_AND_PLASTER ? WallTypes.DRY_WALL : config.wallType);
            deepScanSwitch.radioGroup.check(config.wallType == WallTypes.LATH_AND_PLASTER
                    ? R.id.radioBtnDeepScan : R.id.radioBtnStandard);
        }
        boolean deepScan = presenter != null && presenter.canToggleDeepScan();
        deepScanSwitch.setVisibility(deepScan ? View.VISIBLE : View.GONE);
        intensitySeekBar.setProgress(config.intensity);
        // The seek bar shows only in imaging modes, but its progress is set from the configuration
        // in every mode.
        intensitySeekBar.setVisibility(presenter != null && presenter.isImagingMode() ? View.VISIBLE : View.GONE);
        if (config.units != null) {
            setUnits(config.units);
        }
        if (presenter != null) {
            observePurchases();
            scanButton.setButtonResource(presenter.getPurchaseMenuConfig().iconRes);
            scanButton.setVisibility(presenter.isPurchaseAvailable() ? View.VISIBLE : View.GONE);
        }
        showKnockKnockView(config.scanMode == ScanMode2.KNOCK_KNOCK);
        showConnectionState(config.connectionState);
        if (config.scanMode != null) {
            // Params, units, settings and the stud flags are put on glView before the swap is
            // posted, so they are in place for the new mode's renderer.
            glView.params = rendererParams;
            glView.pendingSettings = units;
            glView.pendingFilter = tutorialSettings;
            // Studs are told apart (kinds, labels, centre) while a Cyteria is connected, as in the presenter's isStud.
            glView.rawDataRand = glView.pendingFlag = config.deviceConnected;
            // These are queued in this order on the GL thread. The two tasks after the swap are
            // skipped if no renderer is in place when they run.
            postRender(new RendererSwapTask(glView, config.scanMode));
            postRender(new RawDataRandTask(glView, config.deviceConnected));
            postRender(new FlagSyncTask(glView));
            // A screen laid out before its createResources (the pan's) gets its area again after.
            updateViewport();
            if (config.connectionState == ConnectionState.DISCONNECTED) {
                // A disconnected device also gets a renderer reset, after the setup tasks above.
                postRender(new RendererResetTask(glView));
            }
        }
        updatingControls = false;
        // Posted after the flag drops, so it runs once this message has finished.
        rootView.post(new EnableViewsTask(this));
    }

    /**
     * The pan sweep controls show over the readout strip in KNOCK_KNOCK mode only.
     */
    public void showKnockKnockView(boolean show) {
        if (!show) {
            knockKnockView.setVisibility(View.INVISIBLE);
            knockKnockView.setAlpha(0.0f);
        } else if (knockKnockView.getVisibility() != View.VISIBLE) {
            View bottomPanel = (View) bottomLayer.getParent();
            knockKnockView.post(new RevealViewTask(knockKnockView,
                    bottomPanel.getTop() - knockKnockView.getHeight()));
        }
    }

    public void showConnectionState(ConnectionState state) {
        int text;
        // Only CONNECTING and DISCONNECTED have their own text; null and any other state show as
        // connected.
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
        // "Static" keeps the button still; "Banner" and "Expand" pulse it for a while.
        if ("Static".equals(animation)) {
            return;
        }
        // Expand pulses for 6000 ms; Banner, or any other value besides Static, pulses for 3000
        // ms.
        scanButton.setPulseAnimation("Expand".equals(animation) ? 6000L : 3000L, true);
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
        // A mode missing from the adapter (index below zero), or one scrolled off screen, gives
        // null.
        int index = adapter.indexOfItem(target);
        return index < 0 ? null : modeRecycler.getLayoutManager().findViewByPosition(index);
    }

    @Override
    public void setUnits(Units units) {
        this.units = units;
        // Stored on glView as well as posted, so a renderer set up by a later swap starts with
        // these units.
        glView.pendingSettings = units;
        postRender(new SettingsUpdateTask(glView, units));
        unitsButton.setText(units._textResId);
        bottomLayer.setUnits(units);
    }

    @Override
    public int getCalibrationHeight() {
        // The calibration dialogs take the bottom edge here and subtract the top.
        return boundsOf(resultsView).bottom;
    }

    /**
     * Kept for the renderer, which takes them when it is created.
     */
    @Override
    public void setRendererParams(RendererParams params) {
        rendererParams = params;
    }

    @Override
    public void onBackAction() {
        onUi(() -> indicatorView.setVisibility(View.INVISIBLE));
    }

    @Override
    public void showBenchmark(double frames, long elapsedSeconds, double rate, double averageRate) {
        uiHandler.post(new DebugTextUpdater(this, frames, elapsedSeconds, rate, averageRate));
    }

    @Override
    public void onConnected() {
        // Connecting checks standard scan, and disconnecting (below) checks deep scan, both
        // through the inner radio group.
        deepScanSwitch.radioGroup.check(R.id.radioBtnStandard);
    }

    @Override
    public void onDisconnected() {
        deepScanSwitch.radioGroup.check(R.id.radioBtnDeepScan);
    }

    @Override
    public void onTrackingChanged(boolean isTracking) {
        // The indicator shows while tracking is off and hides while it is on.
        onUi(() -> indicatorView.setVisibility(isTracking ? View.INVISIBLE : View.VISIBLE));
    }

    @Override
    public void showDebugInfo(String text) {
        // The debug item is checked on the calling thread; only the text change is moved to the UI
        // thread.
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
        // Updates the shared tilt and hands it to the renderer. The angles are computed again
        // here, the same way, for the status line. For example, x = 0, y = 9.81, z = 0 gives 0
        // degrees horizontal and 90 degrees vertical.
        tilt.onTilt(x, y, z);
        postRender(new ListenerTask(glView, tilt));
        double horizontal = Math.toDegrees(Math.atan2(x, Math.sqrt(y * y + z * z)));
        double vertical = Math.toDegrees(Math.atan2(y, Math.sqrt(x * x + z * z)));
        onUi(() -> {
            if (getContext() != null) {
                showStatus(getString(R.string.level_angles, horizontal, vertical));
            }
        });
    }

    public void closeSaverDialog() {
        // Dismisses and forgets the saver form. It then re-enables recording through the
        // presenter, even when no form was open.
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
        // Acts only on request 115 while a saver form has an executor. The presenter is cast to
        // ScanPresenter to reach the current recording, and without a recording an empty path is
        // passed.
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
        // Only a granted first permission moves the form on; a denial, or an empty result, leaves
        // it as it was.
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
                // The mode warning is shown or cleared on dismissal, using the presenter's check
                // of the mode against the wall.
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
            // Batch details come from the debug settings only when batch recording is on;
            // otherwise the form gets a new empty BatchDetails.
            BatchDetails batch = fragment.debugSettings != null && fragment.debugSettings.isBathRecEnabled()
                    ? fragment.debugSettings.getBatchRecData() : null;
            // An open form is dismissed first, so only the newest saver form stays referenced and
            // shown.
            if (fragment.saverDialog != null) {
                fragment.saverDialog.dismiss();
            }
            fragment.saverDialog = new RecordingSaverDialog(fragment.getContext(),
                    fragment.presenter.getScanState().scanMode, recordingName,
                    batch != null ? batch : new BatchDetails());
            // The callback keeps this task, and through it the fragment, for the form's later
            // calls.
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
