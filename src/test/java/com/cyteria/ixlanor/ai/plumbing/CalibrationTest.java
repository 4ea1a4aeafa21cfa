package com.cyteria.ixlanor.ai.plumbing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import java.io.IOException;

import com.cyteria.ixlanor.ai.plumbing.presentation.CyteriaApplication;

import app.calibration.CalibrationDialogFragment;
import app.calibration2.CalibrationIntroDialog;
import app.calibration2.WirelessCalibrationFragment;
import app.scanner.ResultsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Calibration from the scanner's calibrate button, from the app's start with the mock device. */
@RunWith(RobolectricTestRunner.class)
public class CalibrationTest {
    private final AppHost host = new AppHost();
    private final AuthSteps steps = new AuthSteps(host);

    /** The device's calibration runs in real time: the screen runs meanwhile. */
    private void calibrating(int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            MainFlowSteps.frames(host, 100);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    public void usbCalibrationWithRecordingEndsInTheSavePrompt() throws Exception {
        ResultsFragment scanner = SettingsSteps.guideOffRecorderToScanner(steps);
        // The tester turned recording on in the Debug settings (what its switch stores).
        ((CyteriaApplication) RuntimeEnvironment.getApplication()).getAppContainer().deviceSettings.signalRecEnabled = true;
        scanner.calibrateButton.performClick();
        MainFlowSteps.waitFor(host, () -> steps.shown(CalibrationDialogFragment.class) != null);
        CalibrationDialogFragment calibration = steps.shown(CalibrationDialogFragment.class);
        calibration.getDialog().findViewById(R.id.layoutStartStopCalibration).performClick();
        MainFlowSteps.waitFor(host, () -> calibration.presenter.isCalibrating());
        // The mock calibrates for ten seconds; then the recording stops and its save prompt shows.
        calibrating(12);
        MainFlowSteps.waitFor(host, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.saveOffline) != null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, prompt.findViewById(R.id.discard).getVisibility());
        prompt.findViewById(R.id.saveOffline).performClick();
        MainFlowSteps.waitFor(host, () -> calibration.calibrationFinishedLayout.getVisibility() == View.VISIBLE);
        assertTrue(!prompt.isShowing());
    }

    /**
     * A tester with a Wi-Fi Cyteria (the device stand-in, a wireless model) and recording on: the
     * intro card, its full screen, the step's run, the recording uploaded from its prompt, done.
     */
    @Test
    @Config(shadows = ShadowSocketDescriptor.class)
    public void wirelessCalibrationWithRecordingUploadsItAndCloses() throws Exception {
        MainFlowSteps.calibrationGuideOff();
        try (WifiDeviceSteps wifi = new WifiDeviceSteps("1.0.0")) {
            MainFlowSteps.allowPermissions();
            SettingsSteps.recorderToSetup(steps, "rita@example.com");
            MainFlowSteps.wifiSetupToQr(host);
            MainFlowSteps.scanQr(host, "https://links.cyteria.example/?id=123456782");
            MainFlowSteps.waitFor(host, () -> wifi.joinNetwork() == 1);
            MainFlowSteps.tipToScanner(host);
            ((CyteriaApplication) RuntimeEnvironment.getApplication()).getAppContainer().deviceSettings.signalRecEnabled = true;
            // "You are ready to scan": a tap opens the intro card; its button opens it full screen, then the step.
            MainFlowSteps.waitFor(host, () -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.topRow) != null);
            ((View) ShadowDialog.getLatestDialog().findViewById(R.id.topRow).getParent()).performClick();
            MainFlowSteps.waitFor(host, () -> steps.shown(CalibrationIntroDialog.class) != null);
            CalibrationIntroDialog intro = steps.shown(CalibrationIntroDialog.class);
            intro.startStopButton.performClick();
            MainFlowSteps.waitFor(host, () -> intro.isExpanded);
            intro.startStopButton.performClick();
            MainFlowSteps.waitFor(host, () -> steps.shown(WirelessCalibrationFragment.class) != null);
            WirelessCalibrationFragment step = steps.shown(WirelessCalibrationFragment.class);
            step.startStopLayout.performClick();
            MainFlowSteps.waitFor(host, () -> step.presenter.isCalibrating());
            calibrating(12);
            MainFlowSteps.waitFor(host, () -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.uploadNow) != null);
            ShadowDialog.getLatestDialog().findViewById(R.id.uploadNow).performClick();
            MainFlowSteps.waitFor(host, () -> step.calibrationFinishedLayout.getVisibility() == View.VISIBLE);
            // Shown for two seconds; then both dialogs close on the scanner.
            MainFlowSteps.waitFor(host, () -> steps.shown(WirelessCalibrationFragment.class) == null
                    && steps.shown(CalibrationIntroDialog.class) == null);
            MainFlowSteps.waitFor(host, () -> {
                try {
                    return RecordingTest.uploaded().contains("DebugDataSaving/CY000000001/Stream_1#");
                } catch (IOException e) {
                    return false;
                }
            });
        }
    }
}
