/*
 * Runs the scanner screen. A libGDX surface draws the scan data inside a frame of layered views,
 * and around it sit slide-in menus for scan mode, wall type and intensity, a knock-knock sweep
 * overlay, several dialogs and a debug recording flow. The presenter pushes state through the view
 * methods, and most of them post their work to a view so it runs on the UI thread; the screenshot
 * path instead posts to the libGDX render thread. User input goes back to the presenter, and
 * programmatic updates detach listeners first so they do not echo back. Lifecycle callbacks start
 * and stop scanning and forward events to the libGDX adapter.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.scanner;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.GdxActivityAdapter;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.ScreenUtils;
import com.google.android.material.snackbar.Snackbar;
import com.ixlanor.ai.sdk.cyteria.configuration.WallTypes;
import com.ixlanor.ai.sdk.cyteria.scan.MovementData;
import com.ixlanor.ai.sdk.cyteria.scan.rawdata.RawImageResult;
import com.ixlanor.ai.sdk.cyteria.scan.targets.InwallImagingTarget;
import com.ixlanor.ai.sdk.cyteria.scan.targets.InwallImagingTargetResult;
import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.logic.items.ArenaDimensions;
import com.cyteria.ixlanor.ai.plumbing.logic.items.ConnectionState;
import com.cyteria.ixlanor.ai.plumbing.logic.items.ScanTypes;
import com.cyteria.ixlanor.ai.plumbing.logic.recording.RecordingSaverDialog;
import com.cyteria.ixlanor.ai.plumbing.logic.recording.batchdetails.BatchRecordingDataEntity;
import com.cyteria.ixlanor.ai.plumbing.logic.recording.batchdetails.RecordingBatchDialog;
import app.recording.dialogs.BatchDetails;
import app.scan.ScanMode2;
import com.cyteria.ixlanor.ai.plumbing.presentation.MainActivity;
import com.cyteria.ixlanor.ai.plumbing.presentation.OrientationListener;
import com.cyteria.ixlanor.ai.plumbing.presentation.arch.MVPFragment;
import com.cyteria.ixlanor.ai.plumbing.presentation.gdx.WallabotGdxAdapter;
import com.cyteria.ixlanor.ai.plumbing.presentation.guidance.Guidance;
import com.cyteria.ixlanor.ai.plumbing.presentation.views.KnockKnockModeView;
import com.cyteria.ixlanor.ai.plumbing.presentation.views.NoNetworkDialogDisplayer;
import com.cyteria.ixlanor.ai.plumbing.presentation.views.RadarWidget;
import com.cyteria.ixlanor.ai.plumbing.presentation.views.RotatableDialog;
import com.cyteria.ixlanor.ai.plumbing.settings.DebugSettings;
import com.cyteria.ixlanor.ai.plumbing.settings.Units;
import com.cyteria.ixlanor.ai.plumbing.utils.DimensionsUtils;
import com.cyteria.ixlanor.ai.plumbing.cyteria.HybridTargetResult;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Fragment view of the scanner presenter. It implements the listeners for its own widgets, the
 * sweep overlay callbacks and the orientation listener's rotate callback. onCreateView binds every
 * view field and builds the libGDX surface, so the other view methods here expect it to have run
 * first.
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class NewScannerFragment extends MVPFragment<NewScannerPresenter> implements NewScannerPresenter.NewScannerView,
        View.OnClickListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, SweepCallback, OrientationListener.RotateListener,
        View.OnTouchListener {

    /**
     * Duration in milliseconds of the side menu and intensity bar slide animations.
     */
    private static final int SIDE_MENU_ANIMATION_DURATION = 300;
    /**
     * Delay in milliseconds before the calibration popup dismisses itself, if the fragment is
     * still resumed then.
     */
    private static final int CALIB_DIALOG_TIMEOUT = 3500;
    private static final long FLIP_DURATION = 200L;
    /**
     * Duration in milliseconds of each icon rotation started by rotateBy.
     */
    private static final long ROTATE_DURATION = 200L;

    /**
     * libGDX surface view returned by initializeForView and placed into _scannerPlaceHolder in
     * portrait.
     */
    private View _adapterView;
    /**
     * Bridges Android lifecycle, focus and activity-result events to libGDX, so the fragment
     * forwards each of those to it.
     */
    private GdxActivityAdapter _gdxAdapter;
    private TextView _intensityText;
    /**
     * Renderer that receives movement, raw, target and mixed data, the active area rectangle,
     * opacity and the display settings.
     */
    private WallabotGdxAdapter _applicationAdapter;
    private RadioGroup _scannerModesView;
    private FrameLayout _sweepLayout;
    private View _settingsButton;
    private View _calibrateButton;
    private SeekBar _intensitySeekbar;
    /**
     * Maps each radio button id to its scan type. The keys come from ScanTypes.getId(), so each
     * enum value's id must match a button in the scan-mode group.
     */
    private Map<Integer, ScanTypes> _scanTypeButtonsMapping;
    /**
     * Maps the drywall and concrete radio button ids to their wall types.
     */
    private Map<Integer, WallTypes> _wallTypesButtonsMapping;
    private RadioGroup _wallTypesView;
    private TextView _debugTextView;
    private TextView _debugItemsTextView;
    private BottomLayerView _bottomLayerView;
    private View _topLayerView;
    /**
     * Pixel size of the frame corners, added to the top and bottom layer heights so the corners
     * overlap the side layers.
     */
    private int _scannerVerticalLayerCornerSize;
    /**
     * Extra pixels that the top and bottom layers extend past each side frame; applied on both
     * sides.
     */
    private int _scannerVerticalLayerExtraSideFrame;
    /**
     * Knock-knock sweep overlay. It is created on the first update that selects that mode, and set
     * back to null when another mode is selected.
     */
    private KnockKnockModeView _sweepView;
    private View _intensitySeekbarLayout;
    private View _menuContainer;
    private View _touchView;
    /**
     * Current single-instance dialog, guarded by _dialogSyncObj. dismissDialog closes it, and so
     * do the lifecycle methods and any disconnected update.
     */
    private RotatableDialog _dialog;
    /**
     * Lock for every read and write of _dialog done inside dismissDialog and the two dialog
     * builders.
     */
    private final Object _dialogSyncObj = new Object();
    private FrameLayout _scannerPlaceHolder;
    /**
     * Pending auto-dismiss of the calibration popup, kept so cancelShowCalibrationTask can remove
     * it from the view's queue.
     */
    private Runnable _showCalibrationTask;
    private View _leftLayerView;
    private View _rightLayerView;
    /**
     * Guidance currently running. While it is set, orientation updates are disabled, and onDestroy
     * dismisses its highlight dialog.
     */
    private Guidance _guidance;
    private ToggleButton _recordBtn;
    /**
     * Saver dialog for a finished recording. Its dismiss listener resets it to null.
     */
    private RecordingSaverDialog _recordingSaverDialog;
    private OrientationListener _orientationListener;
    /**
     * Batch-details dialog. Its dismiss listener resets it to null.
     */
    private RecordingBatchDialog _batchDialog;
    /**
     * Debug flags, supplied through setDebugSettings. They decide whether the record button is
     * offered.
     */
    @NonNull
    private DebugSettings _debugSettings;
    /**
     * Radar widget, shown only while the connection state is CONNECTED.
     */
    private RadarWidget _radarWidget;

    /**
     * Inflates the layout, binds all view fields, builds the id-to-type maps and creates the
     * libGDX surface. In portrait it also places that surface in the scanner placeholder.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_scanner_fragment, container, false);
        _settingsButton = view.findViewById(R.id.settingsButtonLayout);
        _calibrateButton = view.findViewById(R.id.calibrateButtonLayout);
        _scannerModesView = (RadioGroup) view.findViewById(R.id.scanModeItemsContainer);
        _wallTypesView = (RadioGroup) view.findViewById(R.id.wallTypeItemsContainer);
        _scannerPlaceHolder = (FrameLayout) view.findViewById(R.id.scannerPlaceHolder);
        _sweepLayout = (FrameLayout) view.findViewById(R.id.sweepOverlay);
        _intensitySeekbarLayout = view.findViewById(R.id.intensitySeekbarLayout);
        _intensityText = (TextView) view.findViewById(R.id.intensityBubble);
        _intensitySeekbar = (SeekBar) view.findViewById(R.id.intensitySeekbar);
        _touchView = view.findViewById(R.id.touchView);
        _bottomLayerView = (BottomLayerView) view.findViewById(R.id.bottomLayerView);
        _topLayerView = view.findViewById(R.id.topLayerView);
        _leftLayerView = view.findViewById(R.id.leftLayerView);
        _rightLayerView = view.findViewById(R.id.rightLayerView);
        _menuContainer = view.findViewById(R.id.sideMenuContainer);
        _recordBtn = (ToggleButton) view.findViewById(R.id.debugRecordButton);
        _debugTextView = (TextView) view.findViewById(R.id.debugTextView);
        _debugItemsTextView = (TextView) view.findViewById(R.id.debugItemsTextView);
        _radarWidget = (RadarWidget) view.findViewById(R.id.radarWidget);

        // Padding each end by half the thumb width keeps the thumb inside the bar at 0 and at 100.
        _intensitySeekbar.setPadding(_intensitySeekbar.getThumb().getIntrinsicWidth() / 2, 0, _intensitySeekbar.getThumb().getIntrinsicWidth() / 2, 0);
        _intensitySeekbar.setOnSeekBarChangeListener(this);
        _intensitySeekbar.setThumbOffset(_intensitySeekbar.getThumb().getIntrinsicWidth() / 2);

        // Only these two wall-type buttons are mapped. A checked id that is not in the map makes
        // onCheckedChanged pass null to the presenter.
        _wallTypesButtonsMapping = new HashMap<>();
        _wallTypesButtonsMapping.put(R.id.drywall_btn, WallTypes.DRY_WALL);
        _wallTypesButtonsMapping.put(R.id.concrete_btn, WallTypes.CONCRETE);

        _scanTypeButtonsMapping = new HashMap<>();
        for (ScanTypes scanType : ScanTypes.values()) {
            _scanTypeButtonsMapping.put(scanType.getId(), scanType);
        }
        // Starts with the intensity bar slid off to the left. showIntensityBar posts its work, so
        // the slide uses the layout's width once it has been measured.
        showIntensityBar(false);

        // The renderer gets whatever debug settings were set before this point. setDebugSettings
        // forwards later changes, so either order works.
        _applicationAdapter = new WallabotGdxAdapter();
        _applicationAdapter.setDebugSettings(_debugSettings);
        _gdxAdapter = new GdxActivityAdapter(getActivity());
        AndroidApplicationConfiguration configuration = new AndroidApplicationConfiguration();
        configuration.useImmersiveMode = true;
        configuration.useWakelock = true;
        // initializeForView returns the Android view that hosts the libGDX render loop for this
        // application adapter.
        _adapterView = _gdxAdapter.initializeForView(_applicationAdapter, configuration);
        // With continuous rendering off, libGDX draws frames only when a render is requested
        // rather than on every vsync.
        Gdx.graphics.setContinuousRendering(false);
        // Sized once, from the orientation at view creation. onConfigurationChanged does not call
        // this again.
        initScannerHolder(getResources().getConfiguration().orientation);
        return view;
    }

    /**
     * Adds the libGDX view to the placeholder at full real-display size with the short side as
     * width. On a 1920x1080 display it is added at 1080 wide by 1920 tall, whichever way the raw
     * size reports.
     */
    private void initScannerHolder(int orientation) {
        // In landscape, or before the placeholder is bound, the surface is left unattached.
        if (orientation != Configuration.ORIENTATION_PORTRAIT || _scannerPlaceHolder == null) {
            return;
        }
        // getRealSize includes system bars, so the surface covers the whole panel in immersive
        // mode.
        Point size = new Point();
        DisplayManager displayManager = (DisplayManager) (_scannerPlaceHolder.getContext().getSystemService(Context.DISPLAY_SERVICE));
        Display display = displayManager.getDisplays()[0];
        display.getRealSize(size);
        int width = size.x;
        int height = size.y;
        Log.i("ALEX", "Width " + height + " height " + width);
        // Orders the two sides so that a swapped width and height from the display still give a
        // portrait-shaped view.
        int smallSide, bigSide;
        if (height > width) {
            smallSide = width;
            bigSide = height;
        } else {
            smallSide = height;
            bigSide = width;
        }
        // Clearing first prevents the surface from being added twice if this runs again.
        _scannerPlaceHolder.removeAllViews();
        _scannerPlaceHolder.addView(_adapterView, new ViewGroup.LayoutParams(smallSide, bigSide));
    }

    /**
     * Passes configuration changes to libGDX so it can update its graphics state.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        _gdxAdapter.onConfigurationChanged(newConfig);
    }

    /**
     * The orientation listener is created here, before the view exists. onResume and onPause
     * enable and disable it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _orientationListener = new OrientationListener(getActivity(), this);
    }

    /**
     * Listeners are attached here instead of in onCreateView. The frame dimensions read here are
     * used later by updateScannerFrame.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        _settingsButton.setOnClickListener(this);
        _calibrateButton.setOnClickListener(this);
        _touchView.setOnClickListener(this);
        _scannerModesView.setOnCheckedChangeListener(this);
        _wallTypesView.setOnCheckedChangeListener(this);
        // Touches on the sweep overlay are routed through onTouch to the knock-knock view.
        _sweepLayout.setOnTouchListener(this);

        // Cached in pixels for the frame arithmetic in updateScannerFrame.
        _scannerVerticalLayerCornerSize = getResources().getDimensionPixelSize(R.dimen.scanner_vertical_layers_corners);
        _scannerVerticalLayerExtraSideFrame = getResources().getDimensionPixelSize(R.dimen.scanner_vertical_layers_side_extra_frame);
    }

    /**
     * Order on resume: drop any stale dialog, restart continuous scanning and the listening
     * service, re-enable orientation tracking, then resume libGDX rendering.
     */
    @Override
    public void onResume() {
        super.onResume();
        // A dialog left over from before the pause is closed before scanning starts again.
        dismissDialog();
        if (getPresenter() != null) {
            getPresenter().startContinuousScan();
            getPresenter().startCyteriaListening();
        }
        _orientationListener.enable();
        if (_gdxAdapter != null) {
            _gdxAdapter.onResume();
        }
    }

    /**
     * Mirrors onResume in the same order, and calls super last so everything is stopped before the
     * fragment is paused.
     */
    @Override
    public void onPause() {
        dismissDialog();
        if (getPresenter() != null) {
            getPresenter().stopScan();
            getPresenter().stopCyteriaListening();
        }
        _orientationListener.disable();
        if (_gdxAdapter != null) {
            _gdxAdapter.onPause();
        }
        super.onPause();
    }

    /**
     * On return to the foreground only continuous scanning is restarted; listening and rendering
     * are left as they are.
     */
    @Override
    public void onBackToFront() {
        super.onBackToFront();
        if (getPresenter() != null) {
            getPresenter().startContinuousScan();
        }
    }

    /**
     * Activity results are forwarded so libGDX can handle its own requests.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        _gdxAdapter.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Focus changes are forwarded so libGDX can re-apply immersive mode when focus comes back.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        _gdxAdapter.onWindowFocusChanged(hasFocus);
    }

    /**
     * Settings and calibration go straight to the presenter. The touch view toggles the side menu.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settingsButtonLayout:
                getPresenter().onSettingsSelected();
                break;
            case R.id.calibrateButtonLayout:
                getPresenter().onCalibrationSelected();
                break;
            case R.id.touchView:
                // A translationX of 0 means the menu is fully shown, so a tap hides it. Any other
                // offset counts as hidden, and the menu opens unless the presenter reports it is
                // under test.
                if (_menuContainer.getTranslationX() == 0) {
                    hideMenu();
                } else if (!getPresenter().isUnderTest()) {
                    showMenu();
                }
                break;
        }
    }

    /**
     * User checks in either radio group are turned into presenter selections. Programmatic checks
     * in updateUi detach this listener, so they never reach here.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int selectedButtonId) {
        switch (group.getId()) {
            case R.id.scanModeItemsContainer:
                // A button id missing from the map gives null, and the presenter receives that
                // null.
                ScanTypes scanType = _scanTypeButtonsMapping.get(selectedButtonId);
                getPresenter().onScanTypeSelected(scanType);
                break;
            case R.id.wallTypeItemsContainer:
                WallTypes wallType = _wallTypesButtonsMapping.get(selectedButtonId);
                getPresenter().onWallTypeSelected(wallType);
                break;
        }
    }

    /**
     * Slides the menu and both buttons back to translation 0. For the MIXED and JET scan types it
     * also brings in the intensity bar.
     */
    @Override
    public void showMenu() {
        // Posted, so it runs on the UI thread after pending layout, when widths are known.
        _menuContainer.post(new Runnable() {
            @Override
            public void run() {
                _menuContainer.animate().translationX(0).setDuration(SIDE_MENU_ANIMATION_DURATION).start();
                _calibrateButton.animate().translationX(0).setDuration(SIDE_MENU_ANIMATION_DURATION).start();
                _settingsButton.animate().translationX(0).setDuration(SIDE_MENU_ANIMATION_DURATION).start();
                // The selected scan type is read from the presenter when the runnable runs, not
                // when showMenu is called.
                ScanTypes scanType = getPresenter().getData().getSelectedScanType();
                if (scanType != null) {
                    if (scanType == ScanTypes.MIXED || scanType == ScanTypes.JET) {
                        showIntensityBar(true);
                    }
                }
            }
        });
    }

    /**
     * Slides the menu container and calibrate button right by their own widths, and the settings
     * button left by its width, moving each one off its edge.
     */
    @Override
    public void hideMenu() {
        _menuContainer.post(new Runnable() {
            @Override
            public void run() {
                _menuContainer.animate().translationX(_menuContainer.getWidth()).setDuration(SIDE_MENU_ANIMATION_DURATION).start();
                _calibrateButton.animate().translationX(_calibrateButton.getWidth()).setDuration(SIDE_MENU_ANIMATION_DURATION).start();
                _settingsButton.animate().translationX(-_settingsButton.getWidth()).setDuration(SIDE_MENU_ANIMATION_DURATION).start();
                ScanTypes scanType = getPresenter().getData().getSelectedScanType();
                if (scanType != null) {
                    if (scanType == ScanTypes.MIXED || scanType == ScanTypes.JET) {
                        showIntensityBar(true);
                    }
                }
            }
        });
    }

    /**
     * Applies a full ScannerModel snapshot to the screen on the UI thread. It covers dialogs, both
     * radio groups, the sweep overlay, the intensity bar, the renderer's active area, the frame
     * layers, the record button and the radar. If the view is gone, nothing happens.
     */
    @Override
    public void updateUi(final ScannerModel data) {
        final View view = getView();
        if (view != null) {
            // All fields are read inside the posted runnable, so the snapshot passed in is applied
            // as it stands when the runnable runs.
            view.post(new Runnable() {
                @Override
                public void run() {
                    Set<ScanTypes> supportedScanTypes = data.getSupportedScanTypes();
                    Set<ScanTypes> availableScanTypes = data.getAvailableScanTypes();
                    Set<WallTypes> availableWallTypes = data.getAvailableWallTypes();
                    ScanTypes selectedScanType = data.getSelectedScanType();
                    WallTypes selectedWallType = data.getSelectedWallType();
                    ScanTypes lastScanType = data.getLastScanType();
                    WallTypes lastWallType = data.getLastWallType();
                    ConnectionState connectionState = data.getConnectionState();
                    ArenaDimensions arenaDimensions = data.getArenaDimensions();

                    // clear dialogs and debug info if disconnected
                    if (connectionState.equals(ConnectionState.DISCONNECTED)) {
                        dismissDialog();
                        _debugTextView.setText("");
                        _debugTextView.setVisibility(View.GONE);
                    }

                    // scan modes
                    for (Map.Entry<Integer, ScanTypes> entry : _scanTypeButtonsMapping.entrySet()) {
                        // findViewById can miss when a mapped id has no button in this layout;
                        // such entries are skipped.
                        View radioButton = _scannerModesView.findViewById(entry.getKey());
                        if (radioButton != null) {
                            ScanTypes mapScanType = entry.getValue();
                            // Supported types are shown, and available types are activated. A type
                            // can be visible but not activated.
                            radioButton.setVisibility(supportedScanTypes.contains(mapScanType) ? View.VISIBLE : View.GONE);
                            radioButton.setActivated(availableScanTypes.contains(mapScanType));
                            if (mapScanType.equals(selectedScanType)) {
                                // Detaching the listener around check() stops the programmatic
                                // selection from calling onScanTypeSelected again.
                                _scannerModesView.setOnCheckedChangeListener(null);
                                _scannerModesView.check(mapScanType.getId());
                                _scannerModesView.setOnCheckedChangeListener(NewScannerFragment.this);
                            }

                            // The selected state marks the last used type as a hint, only when
                            // nothing is selected and the model allows fake selections. Every
                            // other button is cleared.
                            if (selectedScanType == null && mapScanType.equals(lastScanType) && data.isFakeSelectionsDisplayAllowed()) {
                                radioButton.setSelected(true);
                            } else {
                                radioButton.setSelected(false);
                            }
                        }
                    }
                    // With no selected type the group is cleared, also with the listener detached.
                    if (selectedScanType == null) {
                        _scannerModesView.setOnCheckedChangeListener(null);
                        _scannerModesView.clearCheck();
                        _scannerModesView.setOnCheckedChangeListener(NewScannerFragment.this);
                    }

                    // wall types
                    for (Map.Entry<Integer, WallTypes> entry : _wallTypesButtonsMapping.entrySet()) {
                        // Wall types use the same scheme as scan modes, except that visibility is
                        // not changed.
                        View radioButton = _wallTypesView.findViewById(entry.getKey());
                        if (radioButton != null) {
                            WallTypes mapWallType = entry.getValue();
                            radioButton.setActivated(availableWallTypes.contains(mapWallType));
                            if (mapWallType.equals(selectedWallType)) { // check button
                                _wallTypesView.setOnCheckedChangeListener(null);
                                _wallTypesView.check(entry.getKey());
                                _wallTypesView.setOnCheckedChangeListener(NewScannerFragment.this);
                            }
                            if (selectedWallType == null && mapWallType.equals(lastWallType) && data.isFakeSelectionsDisplayAllowed()) {
                                radioButton.setSelected(true);
                            } else {
                                radioButton.setSelected(false);
                            }
                        }
                    }

                    // Mode-specific widgets change only when a scan type is selected. A null
                    // selection leaves the sweep overlay and the intensity bar as they are.
                    if (selectedScanType != null) {
                        // The knock-knock overlay is built once and kept across updates. Leaving
                        // that mode removes it and sets the field to null, so re-entering builds a
                        // new one.
                        if (selectedScanType.equals(ScanTypes.KNOCK_KNOCK) && _sweepView == null) {
                            _sweepView = new KnockKnockModeView(getActivity(), getPresenter().isTooltipActivated(), getPresenter().isUnderTest());
                            initSweepMode();
                        } else if (!selectedScanType.equals(ScanTypes.KNOCK_KNOCK)) {
                            _sweepLayout.removeAllViews();
                            _sweepView = null;
                        }
                        // The layout is made visible first so that showIntensityBar can slide it;
                        // whether it is on screen then depends on isEnableIntensity.
                        if (_intensitySeekbarLayout.getVisibility() != View.VISIBLE) {
                            _intensitySeekbarLayout.setVisibility(View.VISIBLE);
                        }
                        NewScannerFragment.this.showIntensityBar(selectedScanType.isEnableIntensity());
                    }
                    // The frame sizes stay 0 when there is no renderer.
                    int leftSideWidth = 0;
                    int rightSideWidth = 0;
                    int upperHeight = 0;
                    int lowerHeight = 0;
                    // Kept as the frame's mode. updateScannerFrame does nothing when it is null.
                    ScanTypes referredScanType = selectedScanType;
                    if (_applicationAdapter != null) {
                        _applicationAdapter.setStudsEnabled(data.isEnableStuds());
                        _applicationAdapter.setUnits(data.getUnits());
                        _applicationAdapter.setMode(selectedScanType);
                        if (connectionState.equals(ConnectionState.DISCONNECTED)) {
                            clearView();
                        }
                        // Real metrics supply the physical dpi that converts arena centimetres to
                        // pixels on each axis.
                        DisplayMetrics metrics = new DisplayMetrics();
                        getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
                        // X edges are measured from the placeholder's horizontal centre (integer
                        // half). Xmin uses its absolute value to the left, Xmax its signed value
                        // to the right. For a 1080 px width and a 200 px conversion, xMin is 540 -
                        // 200 = 340.
                        int xMin = (int) Math.round(_scannerPlaceHolder.getWidth() / 2 - Math.abs(DimensionsUtils.cmToPixels(arenaDimensions.getArenaXmin(), metrics.xdpi)));
                        int xMax = (int) Math.round(_scannerPlaceHolder.getWidth() / 2 + DimensionsUtils.cmToPixels(arenaDimensions.getArenaXmax(), metrics.xdpi));
                        // Both Y edges add their signed offsets to the vertical centre. Negative
                        // arena Y values therefore move an edge up.
                        int yMin = (int) Math.round(_scannerPlaceHolder.getHeight() / 2 + DimensionsUtils.cmToPixels(arenaDimensions.getArenaYmin(), metrics.ydpi));
                        int yMax = (int) Math.round(_scannerPlaceHolder.getHeight() / 2 + DimensionsUtils.cmToPixels(arenaDimensions.getArenaYmax(), metrics.ydpi));
                        Rect rect = new Rect(xMin, yMin, xMax, yMax);
                        _applicationAdapter.setActiveAreaRect(rect);
                        // upperHeight is the space below the rectangle's yMax edge. lowerHeight
                        // reduces to yMin: with height 1920, yMin 1060 and yMax 1260, upper is 660
                        // and lower is 1920 - (200 + 660) = 1060.
                        upperHeight = _scannerPlaceHolder.getHeight() - yMax;
                        lowerHeight = _scannerPlaceHolder.getHeight() - (rect.height() + upperHeight);
                        // The right frame width is the distance from xMax to the right edge of the
                        // placeholder.
                        int verticalSideWidth = _scannerPlaceHolder.getWidth() - xMax;

                        // for knock-knock mode, no side frames
                        if (referredScanType == ScanTypes.KNOCK_KNOCK) {
                            leftSideWidth = 0;
                            rightSideWidth = 0;
                        } else {
                            // side frames cannot be narrower than the minimal side frame size
                            int minSideFrameDimension = getResources().getDimensionPixelOffset(R.dimen.scanner_frame_min_sides_size);
                            // Clamped to the dimension resource, so a wide arena never shrinks the
                            // side frames below it.
                            leftSideWidth = Math.max(xMin, minSideFrameDimension);
                            rightSideWidth = Math.max(verticalSideWidth, minSideFrameDimension);
                        }
                    }
                    // The frame is laid out from the computed sizes, and its distance value is
                    // reset while disconnected.
                    updateScannerFrame(referredScanType, lowerHeight, upperHeight, leftSideWidth,
                            rightSideWidth, data.getUnits(), connectionState.equals(ConnectionState.DISCONNECTED));

                    // The sweep overlay mirrors the connection state and the unit setting.
                    if (_sweepView != null) {
                        _sweepView.setConnectionEnabled(!connectionState.equals(ConnectionState.DISCONNECTED));
                        _sweepView.setUnits(data.getUnits());
                    }
                    // The progress is set with the listener detached, so syncing the bar does not
                    // count as a user change.
                    if (_intensitySeekbar != null) {
                        _intensitySeekbar.setOnSeekBarChangeListener(null);
                        _intensitySeekbar.setProgress(data.getIntensity());
                        _intensitySeekbar.setOnSeekBarChangeListener(NewScannerFragment.this);
                        _intensityText.setText(data.getIntensity() + "%");
                    }
                    // Same logic as adjustRecordButton: the button appears only for JET with
                    // signal recording enabled, and its checked state is synced before its
                    // listener is attached.
                    if (_debugSettings.isEnableSignalRecording() && selectedScanType == ScanTypes.JET) {
                        _recordBtn.setOnCheckedChangeListener(null);
                        _recordBtn.setChecked(getPresenter().isRecordingStream());
                        _recordBtn.setVisibility(View.VISIBLE);
                        _recordBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                getPresenter().toggleRecording(isChecked);
                            }
                        });
                    } else {
                        _recordBtn.setVisibility(View.GONE);
                        _recordBtn.setOnCheckedChangeListener(null);
                    }
                    // The radar is visible only for CONNECTED; every other state hides it.
                    if (_radarWidget != null) {
                        if (connectionState.equals(ConnectionState.CONNECTED)) {
                            _radarWidget.showRadar();
                        } else {
                            _radarWidget.hideRadar();
                        }
                    }

                }
            });

        }
    }

    /**
     * Sizes the left and right frame layers to the given widths, then fits the top and bottom
     * layers between them with the extra side frame and the corner size added. A null scan type
     * leaves all layers untouched.
     */
    private void updateScannerFrame(ScanTypes scanType, final int lowerHeight, final int upperHeight, final int leftSideWidth, final int rightSideWidth, Units units, boolean isDisconnected) {
        if (scanType != null) {
            if (_leftLayerView != null) {
                _leftLayerView.post(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.LayoutParams params = _leftLayerView.getLayoutParams();
                        params.width = leftSideWidth;
                        _leftLayerView.setLayoutParams(params);
                    }
                });
            }
            if (_rightLayerView != null) {
                _rightLayerView.post(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.LayoutParams params = _rightLayerView.getLayoutParams();
                        params.width = rightSideWidth;
                        _rightLayerView.setLayoutParams(params);
                    }
                });
            }
            // Example: placeholder 1080, sides 340 and 300, extra 10. The width is 1080 - 340 -
            // 300 + 20 = 460, and it starts at x = 330.
            final int verticalFramesWidth = _scannerPlaceHolder.getWidth() - leftSideWidth - rightSideWidth + _scannerVerticalLayerExtraSideFrame * 2;
            final int verticalFramesLeft = leftSideWidth - _scannerVerticalLayerExtraSideFrame;

            // The bottom layer is hidden in knock-knock mode but is still resized, so it is ready
            // when another mode comes back.
            if (_bottomLayerView != null) {
                _bottomLayerView.setVisibility(scanType == ScanTypes.KNOCK_KNOCK ? View.GONE : View.VISIBLE);
                // Adding the corner size lets the bottom layer overlap the side layers' corners.
                _bottomLayerView.setHeight(lowerHeight + _scannerVerticalLayerCornerSize);
                _bottomLayerView.setHorizontalLocations(verticalFramesWidth, verticalFramesLeft);
                _bottomLayerView.setDetailsVisible(false);
                _bottomLayerView.setUnits(units);
                // While disconnected, the depth value is reset to 0 and its details are hidden.
                if (isDisconnected) {
                    _bottomLayerView.setValue(0, false);
                    _bottomLayerView.setDetailsVisible(false);
                }
                // In PIPES mode the value is reset to 0 with the second flag set, the same call
                // setTargets makes when no target is found.
                if (scanType == ScanTypes.PIPES) {
                    _bottomLayerView.setValue(0, true);
                }
            }
            if (_topLayerView != null) {
                _topLayerView.setVisibility(scanType == ScanTypes.KNOCK_KNOCK ? View.GONE : View.VISIBLE);
                // Posted so that the resource read and the layout change run on the UI thread.
                _topLayerView.post(new Runnable() {
                    @Override
                    public void run() {
                        int minUpperSize = getResources().getDimensionPixelSize(R.dimen.scanner_frame_min_top_size);
                        // The top height never drops below the minimum top size. For upper 50,
                        // minimum 120 and corner 12 it becomes 132.
                        int topHeight = Math.max(upperHeight, minUpperSize) + _scannerVerticalLayerCornerSize;
                        ViewGroup.LayoutParams params = _topLayerView.getLayoutParams();
                        params.height = topHeight;
                        _topLayerView.setX(verticalFramesLeft);
                        params.width = verticalFramesWidth;
                        // params is the same object the view holds, so requestLayout is enough to
                        // apply the new height and width.
                        _topLayerView.requestLayout();
                    }
                });
            }
        }
    }

    /**
     * Shows the debug item text, and hides the view when the string is empty.
     */
    @Override
    public void updateDebugItems(final String debugItemsStr) {
        _debugItemsTextView.post(new Runnable() {
            @Override
            public void run() {
                _debugItemsTextView.setVisibility(debugItemsStr.length() > 0 ? View.VISIBLE : View.GONE);
                _debugItemsTextView.setText(debugItemsStr);
            }
        });
    }

    /**
     * Closes and forgets the current single-instance dialog, under the dialog lock. Calling it
     * with no dialog open does nothing.
     */
    public void dismissDialog() {
        synchronized (_dialogSyncObj) {
            if (_dialog != null) {
                _dialog.dismiss();
                _dialog = null;
            }
        }
    }

    /**
     * Shows the calibration-switch popup through the activity, and schedules it to close itself
     * after CALIB_DIALOG_TIMEOUT.
     */
    @Override
    public void showCalibrationDialog() {
        dismissDialog();
        ((MainActivity) (getActivity()))
                .showPopup(R.layout.popup_switching_to_calib, 0, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        getPresenter().onCalibrationSelected();
                    }
                });
        // The activity's currentDialog is read right after showPopup, and that dialog is what the
        // delayed task dismisses.
        final Dialog dialog = ((MainActivity) (getActivity())).currentDialog;
        // Kept in a field so that cancelShowCalibrationTask can remove it.
        _showCalibrationTask = new Runnable() {
            @Override
            public void run() {
                // The dismiss is skipped if the fragment is no longer resumed when the delay ends.
                if (isResumed()) {
                    dialog.dismiss();
                }
            }
        };
        getView().postDelayed(_showCalibrationTask, CALIB_DIALOG_TIMEOUT);
    }

    /**
     * Removes the pending auto-dismiss. It does nothing if no task was ever scheduled or the view
     * is gone.
     */
    @Override
    public void cancelShowCalibrationTask() {
        if (_showCalibrationTask != null && getView() != null) {
            getView().removeCallbacks(_showCalibrationTask);
        }
    }

    /**
     * Shows a full-screen message dialog with an OK button, which cannot be cancelled. A title id
     * of -1 hides the title.
     */
    @Override
    public void showForbiddenScanModeDialog(int titleResId, int messageResId) {
        dismissDialog();
        // Creation and assignment of _dialog happen under the lock, so a concurrent dismissDialog
        // sees either the old dialog or the new one.
        synchronized (_dialogSyncObj) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View layout = inflater.inflate(R.layout.popup_ok_dialog, null);
            _dialog = new RotatableDialog(getActivity(), layout , R.style.InfoDialog);
            final Dialog dialog = _dialog;
            if (titleResId == -1) {
                layout.findViewById(R.id.title).setVisibility(View.GONE);
            } else {
                ((TextView) layout.findViewById(R.id.title)).setText(titleResId);
            }
            ((TextView) layout.findViewById(R.id.message)).setText(messageResId);
            // OK closes the dialog only if it is still the current _dialog. A click on an older
            // instance does nothing.
            layout.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.equals(_dialog)) {
                        dialog.dismiss();
                    }
                }
            });
            _dialog.setCancelable(false);
            _dialog.setContentView(layout);
            _dialog.show();
            // The window size is changed after show(), when the dialog's window attributes exist.
            // Here it is stretched to match the parent in both directions.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setAttributes(lp);
        }
    }

    /**
     * Concrete-wall choice dialog: expert and images buttons, plus an exit button when expert is
     * available, all full screen and not cancellable.
     */
    @Override
    public void showConcreteDialog(boolean expertAvailable) {
        // dismissDialog takes the same lock again; Java monitors are reentrant, so this does not
        // deadlock.
        synchronized (_dialogSyncObj) {
            dismissDialog();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View layout = inflater.inflate(R.layout.popup_concrete_dialog, null);
            _dialog = new RotatableDialog(getActivity(), layout, R.style.InfoDialog);
            final Dialog dialog = _dialog;
            // Without expert access the exit button stays in the layout but is invisible and has
            // no listener, so the user has to choose an option.
            if (expertAvailable) {
                layout.findViewById(R.id.exitButton).setVisibility(View.VISIBLE);
                layout.findViewById(R.id.exitButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog.equals(_dialog)) {
                            dialog.dismiss();
                        }
                    }
                });
            } else {
                // INVISIBLE rather than GONE keeps the layout's spacing the same.
                layout.findViewById(R.id.exitButton).setVisibility(View.INVISIBLE);
            }
            // Expert clears _dialog, selects JET on concrete and restarts continuous scanning, in
            // that order.
            layout.findViewById(R.id.expertButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    _dialog = null;
                    getPresenter().onScanTypeSelected(ScanTypes.JET);
                    getPresenter().onWallTypeSelected(WallTypes.CONCRETE);
                    getPresenter().startContinuousScan();
                }
            });
            // Images follows the same steps as expert but selects the PIPES scan type.
            layout.findViewById(R.id.imagesButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    _dialog = null;
                    getPresenter().onScanTypeSelected(ScanTypes.PIPES);
                    getPresenter().onWallTypeSelected(WallTypes.CONCRETE);
                    getPresenter().startContinuousScan();
                }
            });
            _dialog.setCancelable(false);
            _dialog.setContentView(layout);
            _dialog.show();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setAttributes(lp);
        }
    }

    /**
     * Shows the trigger-to-time measurement in milliseconds in the debug text view.
     */
    @Override
    public void updateDebugData(final long triggerTime) {
        _debugTextView.post(new Runnable() {
            @Override
            public void run() {
                _debugTextView.setVisibility(View.VISIBLE);
                _debugTextView.setText("T2T Time: " + triggerTime + "ms");
            }
        });
    }

    /**
     * Starts a guidance sequence on the UI thread and stores it so that onDestroy can dismiss its
     * highlight dialog.
     */
    @Override
    public void showGuidance(final Guidance guidance) {
        _scannerPlaceHolder.post(new Runnable() {
            @Override
            public void run() {
                _guidance = guidance;
                guidance.start(NewScannerFragment.this);
                // Orientation updates are paused while guidance runs, so the icons do not rotate
                // under its highlights.
                _orientationListener.disable();
            }
        });
    }

    /**
     * Callback from the guidance when it ends. It clears the field and re-enables orientation
     * tracking.
     */
    @Override
    public void onGuidanceFinished() {
        _guidance = null;
        _orientationListener.enable();
        // Under test, a demo scan starts automatically on the sweep overlay once guidance ends.
        if (getPresenter().isUnderTest() && _sweepView != null) {
            _sweepView.startDemoScan();
        }
    }

    /**
     * Attaches the newly built sweep overlay. onViewReady runs before it is added to the layout,
     * and the callback is set last.
     */
    private void initSweepMode() {
        _sweepView.onViewReady();
        _sweepLayout.removeAllViews();
        _sweepLayout.addView(_sweepView);
        _sweepView.setCallback(this);
    }

    /**
     * Slides the intensity bar in to translation 0, or off to the left by its own width. When
     * showing, it also syncs progress and label from the presenter's model.
     */
    private void showIntensityBar(boolean show) {
        final boolean isEnabled = show;
        _intensitySeekbar.post(new Runnable() {
            @Override
            public void run() {
                float showVal = 0;
                // The listener is detached while progress is set, so this sync does not send an
                // intensity to the presenter.
                if (isEnabled) {
                    ScannerModel data = getPresenter().getData();
                    int intensity = data.getIntensity();
                    _intensitySeekbar.setOnSeekBarChangeListener(null);
                    _intensitySeekbar.setProgress(intensity);
                    _intensitySeekbar.setOnSeekBarChangeListener(NewScannerFragment.this);
                    _intensityText.setText(intensity + "%");
                } else {
                    // Hiding uses the width measured when the runnable runs. An unmeasured layout
                    // gives 0, so it is not moved.
                    showVal = _intensitySeekbarLayout.getWidth();
                }
                _intensitySeekbarLayout.animate().translationX(-showVal).setDuration(SIDE_MENU_ANIMATION_DURATION).start();
            }
        });
    }

    /**
     * Progress during a drag is ignored; only the final value is sent, in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * One presenter call per drag, with the released position.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        getPresenter().setIntensity(seekBar.getProgress());
    }

    /**
     * Sweep overlay callbacks are passed to the presenter, and the presenter's replies come back
     * through onSweepScanStarted and onScanStopped.
     */
    @Override
    public void onStartSweepScan() {
        getPresenter().startSweepScan();
    }

    /**
     * Presenter confirmation. It is posted to the overlay so the overlay updates on the UI thread.
     */
    @Override
    public void onSweepScanStarted() {
        if (_sweepView != null) {
            _sweepView.post(new Runnable() {
                @Override
                public void run() {
                    _sweepView.onScanStarted();
                }
            });
        }
    }

    @Override
    public void onStopSweepScan() {
        getPresenter().stopScan();
    }

    /**
     * A reset from the overlay clears the renderer, the overlay and the debug text through
     * clearView.
     */
    @Override
    public void onResetSweepScan() {
        clearView();
    }

    /**
     * Passes an empty map name with the default flag, so the file gets a timestamp name and a
     * plain .png suffix.
     */
    @Override
    public void onSaveSweepImage() {
        takeSweepSnapshot("", true);
    }

    /**
     * Shows a non-cancellable dialog for an invalid recording, with either a discard button or a
     * close button. It is not stored in _dialog, so dismissDialog does not close it.
     */
    @Override
    public void showInvalidRecordingDialog(final boolean enableDiscardButton) {
        _recordBtn.post(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = new Dialog(getActivity());
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View layout = inflater.inflate(R.layout.dialog_invalid_recording, null);
                View discardButton = layout.findViewById(R.id.discard);
                View closeButton = layout.findViewById(R.id.close);

                // Exactly one of the two buttons is visible and wired. Discard also removes the
                // last recording before closing.
                if (enableDiscardButton) {
                    discardButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getPresenter().discardLastRecording();
                            dialog.dismiss();
                        }
                    });
                    closeButton.setVisibility(View.GONE);
                    discardButton.setVisibility(View.VISIBLE);
                } else {
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    discardButton.setVisibility(View.GONE);
                    closeButton.setVisibility(View.VISIBLE);
                }

                // Both buttons end here, so the presenter hears of the dismissal whichever button
                // closed the dialog.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        getPresenter().onRecordingDialogDismissed();
                    }
                });

                dialog.setContentView(layout);
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }

    /**
     * Returns true only when a ConnectivityManager exists and it reports an active network that is
     * connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        if (null != connectivityManager) {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void showNoNetworkDialog() {
        new NoNetworkDialogDisplayer().show(getActivity());
    }

    /**
     * Shows the saver for a finished JET recording with an empty batch. Every action closes it,
     * and its dismiss listener clears the field and notifies the presenter.
     */
    @Override
    public void showRecordingDialog() {
        _recordBtn.post(new Runnable() {
            @Override
            public void run() {
                // Built inside the posted runnable, so the field is assigned on the UI thread.
                _recordingSaverDialog = new RecordingSaverDialog(getActivity(), ScanMode2.JET, "", new BatchDetails());
                _recordingSaverDialog.setOnActionClickedListener(new RecordingSaverDialog.OnActionClickedListener() {
                    @Override
                    public void onClickedUploadNow(String tag, String title) {
                        // The dialog closes before the network check, so the no-network dialog
                        // appears without it, and the recording is not uploaded in that case.
                        _recordingSaverDialog.dismiss();
                        if (isNetworkAvailable()) {
                            getPresenter().uploadRecordingNow(title, tag);
                        } else {
                            showNoNetworkDialog();
                        }
                    }

                    // Save offline and discard each hand the work to the presenter before closing
                    // the dialog.
                    @Override
                    public void onClickedSaveOffline(String tag, String title) {
                        getPresenter().saveOffline(title, tag);
                        _recordingSaverDialog.dismiss();
                    }

                    @Override
                    public void onClickedDiscard() {
                        getPresenter().discardLastRecording();
                        _recordingSaverDialog.dismiss();
                    }
                });
                _recordingSaverDialog.setCancelable(false);
                // Each of the three actions reaches this listener, so onRecordingDialogDismissed
                // runs once per shown dialog.
                _recordingSaverDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        _recordingSaverDialog = null;
                        getPresenter().onRecordingDialogDismissed();
                    }
                });
                _recordingSaverDialog.show();
            }
        });
    }

    /**
     * Shows the batch-details editor filled from the stored batch data. Saving sends the edited
     * details back to the presenter and closes the dialog.
     */
    @Override
    public void showBatchRecordingDialog(final BatchRecordingDataEntity recordingData) {
        _scannerPlaceHolder.post(new Runnable() {
            @Override
            public void run() {
                // The fields are copied by position: country, state, city, location, wall and
                // other go into name, type, description, owner, notes and label.
                BatchDetails previous = new BatchDetails();
                previous.name = recordingData.getCountry();
                previous.type = recordingData.getState();
                previous.description = recordingData.getCity();
                previous.owner = recordingData.getLocation();
                previous.notes = recordingData.getWall();
                previous.label = recordingData.getOther();
                // The activity's update checker is passed to the dialog from its service locator.
                _batchDialog = new RecordingBatchDialog(getActivity(), previous, ((MainActivity) getActivity()).serviceLocator.updateChecker);
                _batchDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        _batchDialog = null;
                    }
                });
                _batchDialog.callback = new RecordingBatchDialog.Callback() {
                    @Override
                    public void saveDetails(BatchDetails d) {
                        // This rebuilds the entity with the same positional order used above, so
                        // each value returns to its original slot.
                        getPresenter().updateRecordingBatchData(new BatchRecordingDataEntity(d.name, d.type, d.description, d.owner, d.notes, d.label));
                        _batchDialog.dismiss();
                    }

                    @Override
                    public void requestPermissions(String[] permissions) {
                        // Requests go through the fragment with request code 0, so the result is
                        // delivered to this fragment.
                        NewScannerFragment.this.requestPermissions(permissions, 0);
                    }
                };
                _batchDialog.setCancelable(false);
                _batchDialog.show();
            }
        });
    }

    @Override
    public void showRecordingMessage(final String msg) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores the debug settings and forwards them to the renderer if it exists. If not,
     * onCreateView passes the stored value when it builds it.
     */
    @Override
    public void setDebugSettings(@NonNull DebugSettings debugSettings) {
        this._debugSettings = debugSettings;
        if (_applicationAdapter != null) {
            _applicationAdapter.setDebugSettings(debugSettings);
        }
    }

    /**
     * Maps depth to opacity: 1 below 3, then (10 - z) / 7 up to 9, then 0.1. For z = 5 it gives 5
     * / 7 ≈ 0.714; at z just under 9 it gives about 0.143, before dropping to 0.1.
     */
    private float depthToOpacity(double zPos) {
        if (zPos < 3) {
            return 1f;
        } else if (zPos < 9) {
            return new Double((10 - zPos) / 7).floatValue();
        } else {
            return 0.1f;
        }
    }

    /**
     * Opacity is set directly on the calling thread, not posted.
     */
    private void setRenderedDataOpacity(float opacity) {
        _applicationAdapter.setOpacity(opacity);
    }

    /**
     * Sends movement data to the renderer and to the sweep overlay, if there is one, on the UI
     * thread.
     */
    @Override
    public void setMovementData(final MovementData movementData) {
        getView().post(new Runnable() {
            @Override
            public void run() {
                _applicationAdapter.setMovementData(movementData);
                if (_sweepView != null) {
                    _sweepView.onGotResult(movementData);
                }
            }
        });
    }

    /**
     * Raw image frame: the slice depth sets the render opacity and the bottom-layer value, then
     * the frame goes to the renderer.
     */
    @Override
    public void setRawData(RawImageResult data) {
        final double sliceDepth = data.getSliceDepth();
        // Applied before the UI post, so the opacity can change before the displayed depth does.
        setRenderedDataOpacity(depthToOpacity(sliceDepth));

        _bottomLayerView.post(new Runnable() {
            @Override
            public void run() {
                // The value is shown with the second flag false. Details appear only when the
                // presenter exists and reports expert-with-scale mode.
                _bottomLayerView.setValue((float) sliceDepth, false);
                _bottomLayerView.setDetailsVisible(getPresenter() != null && getPresenter().isExpertWithScaleEnabled());

            }
        });

        _applicationAdapter.setRawData(data);
    }

    /**
     * Target result: the first target's depth, rounded to a whole number, sets opacity. The bottom
     * layer shows its type label and, for type 1 only, its depth. All targets go to the renderer.
     */
    @Override
    public void setTargets(InwallImagingTargetResult data) {
        InwallImagingTarget target = null;
        double zPos = 0;
        if (data != null && data.getNumOfTargets() > 0) {
            target = (InwallImagingTarget) data.getTargets().get(0);
            // Rounded before use. A target at 4.6 becomes 5, which gives opacity 5 / 7 ≈ 0.714.
            zPos = (int) Math.round(target.getzPosCm());
            setRenderedDataOpacity(depthToOpacity(zPos));
        }
        // With no targets, zPos stays 0 and the opacity is left unchanged.
        final float finalVal = (float) zPos;
        final InwallImagingTarget finalTarget = target;
        _bottomLayerView.post(new Runnable() {
            @Override
            public void run() {
                // A missing or empty result sets the value to 0 and leaves the type label and
                // details untouched.
                if (finalTarget == null) {
                    _bottomLayerView.setValue(0, true);
                } else {
                    int objectType;
                    boolean isPipe = false;
                    // Type codes are mapped to label resources as listed. Code 1 is the only one
                    // that also sets isPipe, so its depth is shown; for every other code the value
                    // is 0.
                    switch (finalTarget.getType()) {
                        case 1:
                            objectType = R.string.target_type_pipe_wire;
                            isPipe = true;
                            break;
                        case 2:
                        case 3:
                            objectType = R.string.target_type_wooden_stud;
                            break;
                        case 4:
                            objectType = R.string.target_type_metal_stud;
                            break;
                        case 5:
                            objectType = R.string.target_type_other;
                            break;
                        // Unknown codes pass -1 as the label resource id.
                        default:
                            objectType = -1;
                            break;
                    }
                    _bottomLayerView.setValue(isPipe ? finalVal : 0, true);
                    _bottomLayerView.setObjectTypeStringResId(objectType);
                    _bottomLayerView.setDetailsVisible(getPresenter() != null && getPresenter().isExpertWithScaleEnabled());
                }
            }
        });
        // Targets go to the renderer whenever data is non-null, even when the list is empty.
        if (data != null) {
            _applicationAdapter.setTargets(data.getTargets());
        }
    }

    /**
     * Mixed result: uses the first pipe target's depth when there is one, otherwise the raw slice
     * depth. That depth sets opacity and, unit-converted, the bottom-layer value.
     */
    @Override
    public void setMixedData(HybridTargetResult data) {
        double depth;
        if (data._pipeImageResult.getNumOfTargets() == 0) {
            depth = data._rawImageResult.getSliceDepth();
        } else {
            depth = ((InwallImagingTarget) data._pipeImageResult.getTargets().get(0)).getzPosCm();
        }
        // Opacity always uses the depth in centimetres, before any unit conversion.
        setRenderedDataOpacity(depthToOpacity(depth));
        // 0.393701 is inches per centimetre, so 10 cm is shown as about 3.94 when units are
        // INCHES.
        final float finalVal = (float) (getPresenter().getData().getUnits() == Units.INCHES ? depth * 0.393701d : depth);
        _bottomLayerView.post(new Runnable() {
                                  @Override
                                  public void run() {
                                      _bottomLayerView.setValue(finalVal, false);
                                  }
                              }
        );
        _applicationAdapter.setMixedData(data);
    }

    /**
     * Clears the renderer at once, and posts resets for the sweep overlay and the debug text.
     */
    @Override
    public void clearView() {
        if (_sweepView != null) {
            // The checked mode is captured now, and the overlay resets only if the same mode is
            // still checked when the post runs. A mode switch in between skips the reset.
            final int id = _scannerModesView.getCheckedRadioButtonId();
            _sweepView.post(new Runnable() {
                @Override
                public void run() {
                    if (_scannerModesView.getCheckedRadioButtonId() == id) {
                        if (_sweepView != null) {
                            _sweepView.onScanReset();
                        }
                    }
                }
            });
        }
        // The renderer is cleared on the calling thread without a post.
        if (_applicationAdapter != null) {
            _applicationAdapter.clear();
        }
        _debugTextView.post(new Runnable() {
            @Override
            public void run() {
                _debugTextView.setText("");
            }
        });
    }

    /**
     * Resets UI after the presenter stops a scan. Only knock-knock and PIPES have handling; other
     * scan types do nothing.
     */
    @Override
    public void onScanStopped(ScanTypes scanType) {
        switch (scanType) {
            case KNOCK_KNOCK:
                if (_sweepView != null) {
                    _sweepView.post(new Runnable() {
                        @Override
                        public void run() {
                            // The callback is removed while the overlay stops, so nothing it fires
                            // during the stop reaches this fragment; it is then attached again.
                            _sweepView.setCallback(null);
                            _sweepView.onScanStopped();
                            _sweepView.setCallback(NewScannerFragment.this);
                            _bottomLayerView.setDetailsVisible(false);
                            _bottomLayerView.setValue(0, false);
                        }
                    });
                }
                break;
            // For PIPES the depth display is hidden and reset to 0.
            case PIPES:
                if (_bottomLayerView != null) {
                    _bottomLayerView.post(new Runnable() {
                        @Override
                        public void run() {
                            _bottomLayerView.setDetailsVisible(false);
                            _bottomLayerView.setValue(0, false);
                        }
                    });
                }
                break;
        }
    }

    /**
     * Saves the current libGDX frame as a PNG in the public Pictures folder under the app name
     * without spaces. The wait popup is shown first and dismissed at the end. A false isDefault
     * scales the frame to A4 landscape size and adds an _a4 suffix.
     */
    public void takeSweepSnapshot(final String mapName, final boolean isDefault) {
        ((MainActivity) (getActivity())).showPopup(R.layout.popup_wait, 0, null);
        // The pixel read needs the GL context, so everything after this runs on the libGDX render
        // thread.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // Renders one frame so the back buffer holds the latest image, then pauses the
                // renderer so no new frame overwrites it during the read.
                _applicationAdapter.render();
                _applicationAdapter.pause();
                // The flip flag makes the rows run top to bottom, as the PNG needs.
                byte[] pixels = ScreenUtils.getFrameBufferPixels(0, 0, Gdx.graphics.getBackBufferWidth(),
                        Gdx.graphics.getBackBufferHeight(), true);
                Pixmap pixmap = new Pixmap(Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight(),
                        Pixmap.Format.RGBA8888);
                // RGBA8888 takes four bytes per pixel, so a 1080x1920 buffer copies 8,294,400
                // bytes.
                BufferUtils.copy(pixels, 0, pixmap.getPixels(), pixels.length);
                try {
                    // getActivity() is read on the render thread here and below.
                    final String filesPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()
                            + File.separator + getActivity().getString(R.string.app_name).replace(" ", "");
                    File direct = new File(filesPath);
                    // mkdir creates only the last folder and its result is ignored; a failed write
                    // later falls into the catch.
                    if (!direct.exists()) {
                        direct.mkdir();
                    }
                    // A null or empty map name is replaced by the current time in milliseconds.
                    String name = (mapName == null || mapName.isEmpty()) ? Calendar.getInstance().getTimeInMillis() + "" : mapName;
                    String finalName = filesPath + File.separator + name + (isDefault ? ".png" : "_a4.png");
                    File file = new File(finalName);
                    // Default saves keep the back buffer size. Otherwise the image is stretched to
                    // 297 by 210 mm in device pixels, without keeping the aspect ratio.
                    if (isDefault) {
                        PixmapIO.writePNG(Gdx.files.absolute(file.getAbsolutePath()), pixmap);
                    } else {
                        // resize
                        float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 297,
                                getActivity().getResources().getDisplayMetrics());
                        // applyDimension with millimetres converts using the device's display
                        // metrics, so the A4 pixel size depends on the screen.
                        float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 210,
                                getActivity().getResources().getDisplayMetrics());
                        // The scaled copy is disposed right after writing; the source pixmap is
                        // disposed in finally.
                        Pixmap resizedPixmap = new Pixmap((int) width, (int) height, Pixmap.Format.RGBA8888);
                        resizedPixmap.drawPixmap(pixmap, 0, 0, pixmap.getWidth(), pixmap.getHeight(), 0, 0,
                                resizedPixmap.getWidth(), resizedPixmap.getHeight());
                        PixmapIO.writePNG(Gdx.files.absolute(file.getAbsolutePath()), resizedPixmap);
                        resizedPixmap.dispose();
                    }
                    // The media scan makes the new PNG visible to gallery apps.
                    MediaScannerConnection.scanFile(getActivity(), new String[]{finalName}, new String[]{"image/png"}, null);
                    Snackbar.make(_sweepLayout, R.string.popup_screenshot_success, Snackbar.LENGTH_SHORT).show();
                } catch (Exception e) {
                    // Any failure in the path, scaling or writing shows the save-error snackbar
                    // instead of the success one.
                    e.printStackTrace();
                    Snackbar.make(_sweepLayout, R.string.file_save_error, Snackbar.LENGTH_SHORT).show();
                } finally {
                    pixmap.dispose();
                }
                // The renderer resumes on both the success and the failure path, since the catch
                // does not rethrow.
                _applicationAdapter.resume();
                // The wait popup is closed on the UI thread.
                _sweepLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        ((MainActivity) (getActivity())).dismissDialog();
                    }
                });
            }
        });
    }

    /**
     * Rotates the mode and wall-type icons, the settings button and the calibrate button's first
     * child by the given angle over ROTATE_DURATION.
     */
    @Override
    public void rotateBy(final float degree, int timeBetweenShowingFlipsAnimation) {
        if (getView() != null) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    // rotationBy adds to the current angle, so repeated calls accumulate.
                    for (int i = 0; i < _scannerModesView.getChildCount(); i++) {
                        _scannerModesView.getChildAt(i).animate().setDuration(ROTATE_DURATION).rotationBy(degree).start();
                    }
                    for (int i = 0; i < _wallTypesView.getChildCount(); i++) {
                        _wallTypesView.getChildAt(i).animate().setDuration(ROTATE_DURATION).rotationBy(degree).start();
                    }
                    // The calibrate layout itself is not rotated, only its first child.
                    _settingsButton.animate().setDuration(ROTATE_DURATION).rotationBy(degree).start();
                    ((ViewGroup) _calibrateButton).getChildAt(0).animate().setDuration(ROTATE_DURATION).rotationBy(degree).start();
                }
            });
        }
    }

    @Override
    public void showDiscardedRecordingMsg() {
        Toast.makeText(getActivity(), "Current recording was interrupted and discarded",
                Toast.LENGTH_LONG).show();
    }

    /**
     * Enables or disables the record button on the UI thread.
     */
    @Override
    public void enableRecordingButton(final boolean isEnabled) {
        _recordBtn.post(new Runnable() {
            @Override
            public void run() {
                _recordBtn.setEnabled(isEnabled);
            }
        });
    }

    /**
     * Returns the app's version name, or an empty string if the package lookup throws.
     */
    @Override
    public String getAppVersion() {
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            return pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same lookup as getAppVersion, returning the integer version code as text, or an empty string
     * on failure.
     */
    @Override
    public String getAppVersionCode() {
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            return pInfo.versionCode + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Closes the recording saver only if it exists and is showing; its dismiss listener then
     * notifies the presenter.
     */
    @Override
    public void dismissRecorderDialog() {
        if (_recordingSaverDialog != null && _recordingSaverDialog.isShowing()) {
            _recordingSaverDialog.dismiss();
        }
    }

    /**
     * Closes the batch dialog only if it exists and is showing.
     */
    @Override
    public void dismissBatchRecordingDialog() {
        if (_batchDialog != null && _batchDialog.isShowing()) {
            _batchDialog.dismiss();
        }
    }

    /**
     * Guidance "what next" action: selects PIPES, then opens the side menu.
     */
    @Override
    public void onWhatNextClicked() {
        getPresenter().onScanTypeSelected(ScanTypes.PIPES);
        showMenu();
    }

    @Override
    public void onTooltipToggled(boolean isChecked) {
        getPresenter().setTooltipActivated(isChecked);
    }

    @Override
    public void onUnitsChanged(Units units) {
        getPresenter().setUnits(units);
    }

    /**
     * Only touches on the sweep overlay are handled, and only while a knock-knock view exists;
     * returning false lets other handlers receive the touch.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (view.getId() == R.id.sweepOverlay) {
            if (_sweepView != null) {
                return _sweepView.onTouch(view, motionEvent);
            }
            return false;
        }
        return false;
    }

    /**
     * Dismisses the guidance highlight dialog before the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        if (_guidance != null) {
            _guidance.dismissHighlightDialog();
            _guidance = null;
        }
        super.onDestroy();
    }

    /**
     * Shows the record button only for JET with signal recording enabled, synced to the
     * presenter's recording state. It is posted so the presenter can call it from any thread.
     */
    @Override
    public void adjustRecordButton(final ScanTypes selectedScanType) {
        _recordBtn.post(new Runnable() {
            @Override
            public void run() {
                if (_debugSettings.isEnableSignalRecording() && selectedScanType == ScanTypes.JET) {
                    // Detached while setChecked runs, so syncing the state does not start or stop
                    // a recording.
                    _recordBtn.setOnCheckedChangeListener(null);
                    _recordBtn.setChecked(getPresenter().isRecordingStream());
                    _recordBtn.setVisibility(View.VISIBLE);
                    _recordBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            getPresenter().toggleRecording(isChecked);
                        }
                    });
                } else {
                    _recordBtn.setVisibility(View.GONE);
                    _recordBtn.setOnCheckedChangeListener(null);
                }
            }
        });
    }
}
