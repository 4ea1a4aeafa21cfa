/*
 * Resets the scan screen after a session change. It refreshes the view and keeps the current scan
 * mode and wall type when the supported-modes config still lists both; otherwise it falls back to
 * a fresh default state. Depending on presenter.scanningWithCallbacks, it then either closes the
 * calibration and support dialogs and opens guidance, or shows the calibration dialog. It ends by
 * pushing the current battery info.
 */
package app.scanner;

import android.app.Dialog;

import com.ixlanor.ai.sdk.cyteria.configuration.WallTypes;
import com.cyteria.ixlanor.ai.plumbing.cyteria.supportedmodes.SupportedModesManager;

import java.util.HashSet;

import app.base.MvpView;
import app.calibration.CalibrationDialogFragment;
import app.listeners.MainFlowController;
import app.scan.ScanMode2;
import app.settings.prefs.DebugSettings;

public final class ScanSessionResetTask implements Runnable {

    public final ScanPresenter presenter;

    public ScanSessionResetTask(ScanPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void run() {
        ScanPresenter presenter = this.presenter;
        presenter.view.onPermissionDenied();
        presenter.view.onConnectionChanged();
        presenter.view.onPipesShown();
        presenter.view.setRendererParams(presenter.createRendererParams());

        MainFlowController navigator = presenter.navigator;
        navigator.dismissTooltip();

        ScanConfig2 currentState = presenter.scanState;
        ScanMode2 targetType = currentState.scanMode;
        WallTypes wallType = currentState.wallType;
        SupportedModesManager supportedModes = presenter.supportedModes;

        // Both the mode and the wall type must be in the current config; if either is missing, the
        // state is rebuilt from defaults.
        if (supportedModes.getCurrentConfig().getScanModes().contains(targetType) && supportedModes.getCurrentConfig().getWallTypes().contains(wallType)) {
            MvpView scanView = presenter.view;

            if(scanView != null) {
                // The previous mode and wall type are read before presenter.scanState is replaced,
                // since afterwards the field holds the new config.
                ScanConfig2 previousConfig = presenter.scanState;
                WallTypes previousWallType = previousConfig.wallType;
                ScanMode2 previousTargetType = previousConfig.scanMode;
                ScanConfig2 config = presenter.createScanState();
                presenter.scanState = config;
                config.wallType = previousWallType;
                config.scanMode = previousTargetType;
                ((ScanView.ScanViewListener) scanView).onConfigLoaded(config);
            }
        } else {
            // Unsupported modes clear the scanning flag, so the guidance branch below always runs.
            presenter.scanningWithCallbacks = false;
            // Unsupported selections also turn the calibration guide back on in AppSettings.
            presenter.appSettings.setCalibrationGuideEnabled(true);
            ScanConfig2 newState = presenter.scanState = presenter.createScanState();
            presenter.view.onConfigLoaded(newState);
        }

        if (!presenter.scanningWithCallbacks) {
            WallTypeEstimationListener estimateListener = presenter.calibrationCallback;
            CalibrationDialogFragment calibration = navigator.dialog;

            if(calibration != null) {
                // The calibration listener is removed from the open dialog's progress listeners,
                // if there are any, before the dialogs are dismissed, so that dialog sends it no
                // further progress calls.
                HashSet progressListeners = calibration.progressListeners;

                if(progressListeners != null) {
                    progressListeners.remove(estimateListener);
                }
            }

            navigator.dismissDialogs();
            Dialog dialog = navigator.supportMailer.dialog;

            if (dialog != null) {
                dialog.dismiss();
            }

            presenter.startGuidance();
            DebugSettings debugSettings = presenter.generalSettings;

            // The batch details are asked for only when batch recording is on and the dialog is
            // enabled in the debug settings.
            if (debugSettings.isBathRecEnabled() && debugSettings.debugFlag) {
                presenter.view.showBatchDialog(debugSettings.getBatchRecData());
            }
        } else {
            presenter.showCalibrationDialog(true);
        }

        // Runs on both branches, so the view receives battery state after every reset.
        presenter.onBatteryStateReceived(presenter.getBatteryInfo());
    }
}
