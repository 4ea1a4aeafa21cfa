/*
 * Runs a step-by-step first-use guidance over the scan screen. Each show method inflates a
 * guidance layout and hands it to the shared HighlightState, either directly or through
 * OverlayController runnables, then records the step. The current step lives in step, and setStep
 * also logs an event named from stepNames when that step has an entry. Both finishGuidance and
 * completeGuidance call dismissOverlays first to close the education and highlight dialogs.
 * completeGuidance then restarts scanning through the host presenter and schedules a delayed
 * restart task.
 */
package guidance;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.device.CyteriaManager;
import app.heap.PrefsUtil;
import app.listeners.MainFlowController;
import app.listeners.SensorSelection;
import app.promo.PromoManager;
import app.scanner.ResultsFragment;
import app.scanner.ScanPresenter;
import app.scanner.ScanRestartTask;
import app.scanner.ScanView;
import app.settings.prefs.AppSettings;
import app.settings.prefs.TutorialSettings;

import com.ixlanor.ai.sdk.cyteria.SensorType;
import com.ixlanor.ai.sdk.cyteria.configuration.WallTypes;
import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.views.RippleBackgroundAnimation;

import learnmore.WallEducationFragment;

import java.util.HashMap;

public final class GuidanceController implements WallEducationFragment.WallEducationCallback, OverlayController.OverlayListener {

    public ResultsFragment fragment;
    public WallEducationFragment educationDialog;
    public final ScanView scanFragment;
    public final PromoManager wallTypeStore;
    public final GuidanceHost guidanceHost;
    public final AppSettings settings;
    public final TutorialSettings configStore;
    public final MainFlowController navigator;
    public final OverlayController overlayHelper;
    /**
     * Maps step numbers to the event names logged by setStep; steps 2, 6 and 7 have no entry, and
     * step 0 maps to null.
     */
    public final HashMap stepNames;
    /**
     * Shared with OverlayController and the runnables; it holds the current anchor view, the
     * targets and the highlight dialog.
     */
    public final HighlightState overlay;
    /**
     * Current guidance step: 1 wall type, 2 after HideHighlightRunnable, 3 calibration, 5
     * experienced, 6 test lab, 7 finished.
     */
    public int step;
    public boolean pending;

    public GuidanceController(MainFlowController activity, ScanView fragment, CyteriaManager deviceInfo,
            PromoManager wallTypeStore, GuidanceHost guidanceHost, AppSettings settings, TutorialSettings configStore) {

        pending = false;
        this.navigator = activity;
        this.scanFragment = fragment;
        this.wallTypeStore = wallTypeStore;
        this.guidanceHost = guidanceHost;
        this.settings = settings;
        this.configStore = configStore;
        // The highlight state gets the navigator and the device manager; showHighlight later casts
        // deviceInfo to CyteriaManager2 to decide whether a dialog can be shown.
        HighlightState state = new HighlightState();
        state.navigator = activity;
        state.deviceInfo = deviceInfo;
        this.overlay = state;
        this.overlayHelper = new OverlayController(fragment, this.overlay);
        this.stepNames = new HashMap();
        this.stepNames.put(0, null);
        this.stepNames.put(1, "GuidanceWallType");
        this.stepNames.put(3, "GuidanceCalibration");
        this.stepNames.put(4, "GuidanceScanMode");
        this.stepNames.put(5, "GuidanceExperienced");
        this.step = 0;
    }

    /**
     * Both fields are cleared after dismissing, so a later showHighlight builds a fresh dialog
     * instead of reusing the dismissed one; calling this twice is harmless because each branch
     * checks for null.
     */
    public final void dismissOverlays() {

        // Wall education
        if (this.educationDialog != null) {
            // dismissAllowingStateLoss lets this run even after the host has saved its state,
            // where a plain dismiss would throw.
            this.educationDialog.dismissAllowingStateLoss();
            this.educationDialog = null;
        }

        // Highlight
        if (this.overlay.dialog != null) {
            this.overlay.dialog.dismiss();
            this.overlay.dialog = null;
        }
    }

    /**
     * Ends guidance as step 7 without restarting the scan: overlays, the tooltip and the
     * calibration dialog are closed.
     */
    public final void finishGuidance() {
        this.dismissOverlays();
        this.step = 7;
        this.navigator.dismissTooltip();
        this.scanFragment.showCalibrationDialog(false);
    }

    public final void completeGuidance(boolean shouldTrackEvent) {
        this.dismissOverlays();
        if (this.guidanceHost != null) {
            // The host must be a ScanPresenter here; the flags are set and the flow cleared before
            // any scan call.
            ScanPresenter presenter = ((ScanPresenter) this.guidanceHost);
            presenter.scanningWithCallbacks = true;
            presenter.navigator.logEvent(ResultsFragment.class.getCanonicalName());
            presenter.scanFlow = null;

            // Tracking happens only when asked and when the presenter reports that a scan can
            // start; mode and wall type are sent, and the last two fields are both Auto.
            if (shouldTrackEvent && presenter.canStartScan()) {
                String mode = presenter.getModeName();
                String wallType = presenter.getWallTypeName();
                presenter.trackEvent(mode, wallType, "Auto", "Auto");
            }

            // The old scan is stopped before the new one starts, so the two never overlap.
            presenter.stopScan();
            presenter.startScan();
            // occurrenceTimerMinutes is converted to milliseconds before ScanRestartTask runs; for
            // example, 2.5 minutes gives 2.5 * 60 * 1000 = 150000 ms.
            long delay = (long) (presenter.getPurchaseMenuConfig().occurrenceTimerMinutes * 60.0 * 1000.0);
            presenter.timer.schedule(new ScanRestartTask(presenter), delay);
        }
    }

    /**
     * Logs only for steps present in stepNames, so setStep(6) changes the step silently while
     * setStep(3) logs GuidanceCalibration; the step is stored either way.
     */
    public final void setStep(int newStep) {
        if (this.navigator != null && this.stepNames != null && this.stepNames.containsKey(newStep)) {
            String s = (String) this.stepNames.get(newStep);
            this.navigator.logEvent(s);
        }
        this.step = newStep;
    }

    /**
     * With a fragment view, the switch to calibration is posted 350 ms later on that view's queue;
     * without one, the same four actions run at once.
     */
    public final void advanceToCalibration() {
        View view = fragment.getView();
        if (view != null) {
            GuidanceController controller = this;
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    View view = controller.overlay.anchorView;
                    if (view != null)
                        view.setAlpha(0.0F);
                    controller.showCalibrationTutorial();
                    controller.setStep(3);
                    controller.scanFragment.showCalibrationDialog(false);
                }
            }, 350L);
        } else {
            View anchor = overlay.anchorView;
            if (anchor != null)
                anchor.setAlpha(0.0F);
            showCalibrationTutorial();
            setStep(3);
            scanFragment.showCalibrationDialog(false);
        }
    }

    public final void showCalibrationTutorial() {
        // Only clicks on the calibrationTutorial view open tutorial settings with argument 2;
        // clicks from other ids are ignored.
        View.OnClickListener tutorialClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.calibrationTutorial) {
                    navigator.openTutorialSettings(2);
                }

            }
        };
        // Skipping calibration closes the calibration dialogs and moves the guidance on as a
        // finished calibration does.
        Runnable skipRunnable = new Runnable() {
            @Override
            public void run() {
                navigator.dismissDialogs();
                ScanPresenter.advanceGuidance((ScanPresenter) guidanceHost);
            }
        };
        OverlayController helper = this.overlayHelper;
        fragment.prepareForGuidance();
        // The layout is inflated with the calibration target's context and appears only when the
        // posted CalibrationRunnable runs on that target's queue.
        View view = LayoutInflater.from(helper.calibrationTarget.getContext())
                .inflate(R.layout.guidance_calibration, null, false);
        Button skipButton = (Button) view.findViewById(R.id.transparentSkipButton);
        helper.calibrationTarget.post(new CalibrationRunnable(helper, view, tutorialClick, skipButton, skipRunnable));
    }

    public final void showEducationDialog() {
        MainFlowController flow = this.navigator;
        PromoManager wallTypeStore = this.wallTypeStore;
        SensorSelection lastDevice = settings.getLastConnectedDevice();
        // Wireless is true only when a last connected device exists and its sensor type is
        // WIRELESS; if no device is stored, it counts as not wireless.
        boolean isWireless = lastDevice != null && lastDevice.sensorType == SensorType.WIRELESS;
        educationDialog = new WallEducationFragment(scanFragment.getScanState().supportedWallTypes, flow, wallTypeStore,
                isWireless, this);
        // The already-shown flag is saved before the dialog is shown.
        PrefsUtil.putBoolean(this.settings.preferences, "PREFS_IS_WALL_EDUCATION_ALREADY_APPEAR", true);
        educationDialog.show(this.fragment.getFragmentManager(), "WallsEducationDialog");
    }

    /**
     * Picks one of four paths in order: test lab, calibration guide disabled, concrete not
     * supported, then the full wall type highlight; each earlier path returns before the later
     * ones.
     */
    public final void showWallTypeStep() {
        OverlayController helper = this.overlayHelper;
        if (this.settings.testLab) {
            View.OnClickListener standardClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finishGuidance();
                    fragment.wallTypeSwitch.check(WallTypes.DRY_WALL);
                }
            };
            fragment.prepareForGuidance();
            View view = LayoutInflater.from(helper.overlayRoot.getContext())
                    .inflate(R.layout.guidance_test_lab_scan_mode, null, false);
            view.setOnClickListener(standardClick);
            Context context = helper.scanModeView.getContext();
            // Test lab mode shows the layout with no targets and no interactive touch; a tap
            // anywhere on it finishes guidance and checks dry wall.
            helper.highlightState.showHighlight(context, view, false, new HighlightTarget[0]);
            this.setStep(6);
            return;
        }

        if (!this.settings.isCalibrationGuideEnabled()) {
            View.OnClickListener finishClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finishGuidance();
                }
            };
            fragment.prepareForGuidance();
            View view = LayoutInflater.from(helper.overlayRoot.getContext()).inflate(R.layout.guidance_experinced_layout, null);
            // Without concrete support, the title is replaced by the no-wall-selection message.
            if (!helper.scanView.getScanState().supportedWallTypes.contains(WallTypes.CONCRETE)) {
                ((TextView) view.findViewById(R.id.title)).setText(R.string.first_usage_msg_no_wall_selection);
            }
            view.setOnClickListener(finishClick);
            // The overlay is shown later, when WallsLayoutRunnable runs from the overlay root's
            // queue.
            helper.overlayRoot.post(new WallsLayoutRunnable(helper, view));
            this.setStep(5);
            return;
        }

        if (!this.scanFragment.getScanState().supportedWallTypes.contains(WallTypes.CONCRETE)) {
            // No overlay on this path: step is assigned directly, so no step event is logged, and
            // dry wall is selected.
            step = 1;
            this.scanFragment.setWallType(WallTypes.DRY_WALL);
            return;
        }
        ScanView scanView = helper.scanView;
        fragment.prepareForGuidance();
        View view = LayoutInflater.from(helper.wallsSwitch.getContext()).inflate(R.layout.guidance_wall_type, null, false);
        View placeHolder = view.findViewById(R.id.wallsSwitchPlaceHolder);
        // The copied radio group is kept almost fully transparent, and the settings and support
        // buttons are hidden.
        view.findViewById(R.id.wallsRadioGroup).setAlpha(0.0001F);
        view.findViewById(R.id.settingsButton).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.supportButton).setVisibility(View.INVISIBLE);
        // The not-sure text passes clicks to ClickActionListener with action 0.
        view.findViewById(R.id.guidance_wall_type_not_sure_text).setOnClickListener(new ClickActionListener(helper, 0));
        if (scanView.isWallTypeToggleSupported()) {
            ((TextView) view.findViewById(R.id.guidance_wall_type_text)).setText(R.string.guidance_walls_text_diyplus);
        }
        // Place the placeholder exactly over the real walls switch
        placeHolder.getLayoutParams().width = helper.wallsSwitch.getWidth();
        placeHolder.getLayoutParams().height = helper.wallsSwitch.getHeight();
        Rect rect = new Rect();
        // getGlobalVisibleRect gives screen coordinates, so the placeholder's X and Y match the
        // switch's visible left and top; if the switch is partly clipped, only its visible part
        // counts.
        helper.wallsSwitch.getGlobalVisibleRect(rect);
        placeHolder.setX(rect.left);
        placeHolder.setY(rect.top);
        ((RippleBackgroundAnimation) view.findViewById(R.id.rippleBackgroundAnimation)).animateBackground();
        View wallsSwitch = helper.wallsSwitch;
        // A kind 1 target uses the walls_switch_radius dimension as its radius; with interactive
        // false, HighlightDialog still forwards touches that land inside this target's bounds.
        HighlightTarget target = new HighlightTarget(1,
                wallsSwitch.getContext().getResources().getDimensionPixelSize(R.dimen.walls_switch_radius), wallsSwitch);
        Context context = helper.wallsSwitch.getContext();
        helper.highlightState.showHighlight(context, view, false, target);
        this.setStep(1);
    }

    /**
     * Marker interface with no methods; completeGuidance and the skip action both cast it to
     * ScanPresenter.
     */
    public interface GuidanceHost {
    }
}
