package guidance;

import android.view.View;

import app.scanner.ScanView;

/**
 * The views the guidance overlays are placed over, and the highlight they are shown in. The scan
 * fragment fills in the views when it receives its guidance controller; listener is that
 * controller.
 */
public final class OverlayController {
    public final ScanView scanView;
    public final HighlightState highlightState;
    /**
     * Root of the scan screen; the scan modes picker is looked up in it.
     */
    public View overlayRoot;
    public View calibrationTarget;
    public View scanModeView;
    public View wallsSwitch;
    public OverlayListener listener;

    public OverlayController(ScanView scanView, HighlightState highlightState) {
        this.scanView = scanView;
        this.highlightState = highlightState;
    }

    /**
     * Moves on from the wall type step: the listener, a GuidanceController, goes to the
     * calibration step.
     */
    public final void showNextGuidance() {
        if (listener != null) {
            ((GuidanceController) listener).advanceToCalibration();
        }
    }

    public interface OverlayListener {
    }

    /**
     * Click target that reaches the controller through outer (ClickActionListener action 1).
     */
    public final class OverlayHandler {
        public final OverlayController outer = OverlayController.this;
    }
}
