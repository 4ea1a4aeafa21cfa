/*
 * Handles the end of calibration for a ScanPresenter. If the device is still connected, it clears
 * the active dialog, logs analytics, tells the view calibration is done, reports the wall-type
 * estimate, and then advances guidance. The estimate lives in presenter.estimatedWallType and is
 * consumed here unless a recording runs. A mismatch with the user's wall type also dismisses the
 * guidance overlays first.
 */
package app.scanner;

import com.ixlanor.ai.sdk.cyteria.CyteriaEstimatedWallType;
import com.ixlanor.ai.sdk.cyteria.configuration.WallTypes;
import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;

import app.device.CyteriaManager2;
import guidance.GuidanceController;
import app.calibration.CalibrationDialogFragment;

public final class WallTypeEstimationListener implements CalibrationDialogFragment.CalibrationResultListener {
    public final ScanPresenter presenter;

    public WallTypeEstimationListener(ScanPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onResult(int framesCounter) {
        ScanPresenter presenter = this.presenter;

        // A disconnected device ends the call here, so none of the steps below run, including
        // advanceGuidance.
        if(!((CyteriaManager2) presenter.cyteriaHolder).isDeviceConnected()) {
            return;
        }

        presenter.activeScanDialog = null;
        // Unlike the popup dismissal path, this only tracks the event and does not start a scan.
        if(presenter.canStartScan()) {
            presenter.trackEvent(presenter.getModeName(), presenter.getWallTypeName(), "Auto", "Auto");
        }

        String fragmentName = ResultsFragment.class.getCanonicalName();
        presenter.navigator.logEvent(fragmentName);
        presenter.view.onCalibrationDone();
        CyteriaEstimatedWallType estimatedWall = presenter.estimatedWallType;
        if (estimatedWall != null) {
            WallTypes userSelection = presenter.scanState.wallType;
            // pl and eps go through roundToTwoDecimals before being logged. The user selection is
            // sent as the enum name, or as the text "NULL" when there is none.
            double eps = ScanPresenter.roundToTwoDecimals(estimatedWall.getEps());
            double pl = ScanPresenter.roundToTwoDecimals(estimatedWall.getPl());

            CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder().setName("onWallTypeEstimation")
                    .addExtra("estimated_wall", estimatedWall.getEstimatedWallStr())
                    .addExtra("pl", pl)
                    .addExtra("eps", eps)
                    .addExtra("air_counter", estimatedWall.getAirCounter())
                    .addExtra("frames_counter", framesCounter)
                    .addExtra("user_selection", userSelection != null ? userSelection.name() : "NULL")
                    .build();
            presenter.analytics.handleEvent(cyteriaEvent);
            CyteriaEstimatedWallType airEstimate = presenter.estimatedWallType;
            if (airEstimate != null) {
                double airCounter = airEstimate.getAirCounter();

                // The second event is sent only when the air counter is positive. It uses the same
                // rounding and frame count but has no user selection.
                if (airCounter > 0.0D) {
                    double airPl = ScanPresenter.roundToTwoDecimals(airEstimate.getPl());
                    double airEps = ScanPresenter.roundToTwoDecimals(airEstimate.getEps());

                    CyteriaEvent cyteriaEvent2 = new CyteriaEvent.Builder().setName("onAirCalibration")
                            .addExtra("estimated_wall", airEstimate.getEstimatedWallStr())
                            .addExtra("pl", airPl)
                            .addExtra("eps", airEps)
                            .addExtra("air_counter", airCounter)
                            .addExtra("frames_counter", framesCounter)
                            .build();
                    presenter.analytics.handleEvent(cyteriaEvent2);
                }
            }

            // The estimate is used once. It is cleared here unless a recording runs, so the next
            // calibration starts without it.
            if (presenter.estimatedWallType != null && !presenter.isRecording()) {
                CyteriaEstimatedWallType lastEstimate = presenter.estimatedWallType;
                presenter.estimatedWallType = null;
                // A mismatch between the estimate and the selected wall type dismisses the
                // overlays first; both outcomes then advance guidance.
                if (!lastEstimate.isMatching(presenter.scanState.wallType)) {
                    GuidanceController guide = presenter.scanFlow;
                    if (guide != null) {
                        guide.dismissOverlays();
                    }

                    ScanPresenter.advanceGuidance(presenter);
                    return;
                }

                ScanPresenter.advanceGuidance(presenter);
                return;
            }

            ScanPresenter.advanceGuidance(presenter);
            return;
        }

        // Every path past the connection check ends in exactly one advanceGuidance call.
        ScanPresenter.advanceGuidance(presenter);
    }
}
