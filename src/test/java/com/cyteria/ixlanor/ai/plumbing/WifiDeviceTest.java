package com.cyteria.ixlanor.ai.plumbing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import com.cyteria.ixlanor.ai.plumbing.presentation.CyteriaApplication;
import com.cyteria.ixlanor.ai.plumbing.presentation.wifisetup.WifiSetupFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;

import app.connection.ConnectionInfoFragment;
import app.main.ServiceLocator;
import app.qrscan.QrScannerFragment;
import app.scanner.ResultsFragment;
import app.tips.TipOfTheWeekFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

/** Wi-Fi pairing from the app's start with a Cyteria on Wi-Fi (the device stand-in). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSocketDescriptor.class)
public class WifiDeviceTest {
    private final AppHost host = new AppHost();

    private static ServiceLocator services() {
        return ((CyteriaApplication) RuntimeEnvironment.getApplication()).getAppContainer();
    }
    private final AuthSteps steps = new AuthSteps(host);
    private WifiDeviceSteps wifi;

    @After
    public void tearDown() {
        if (wifi != null) {
            wifi.close();
        }
    }

    /** From the app's start to the pairing with the device whose QR code is scanned. */
    private void startToPairing(String firmwareVersion) {
        wifi = new WifiDeviceSteps(firmwareVersion);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        MainFlowSteps.startToSetup(host);
        // The media framework's part: the scanner's guidance plays the app's videos (res/raw).
        for (Field video : R.raw.class.getFields()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                    + host.current().getPackageName() + "/" + ReflectionHelpers.getStaticField(video)),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        steps.view(ConnectionInfoFragment.class, R.id.wifiCyteria).performClick();
        MainFlowSteps.frames(host, 500);
        steps.view(WifiSetupFragment.class, R.id.start).performClick();
        MainFlowSteps.frames(host, 500);
        steps.view(WifiSetupFragment.class, R.id.continueBtn).performClick();
        MainFlowSteps.frames(host, 500);
        steps.shown(QrScannerFragment.class).barcodeResult(new BarcodeResult(
                new Result("https://links.cyteria.example/?id=123456782", null, null, BarcodeFormat.QR_CODE), null));
        MainFlowSteps.waitFor(host, () -> wifi.joinNetwork() == 1);
    }

    /** Job 1: a device with the app's firmware pairs; the scanner shows its battery (3.95 V: 80%). */
    @Test
    public void currentFirmwarePairsAndShowsBattery() {
        startToPairing("1.0.0");
        toScanner();
        View battery = steps.view(ResultsFragment.class, R.id.batteryStatus);
        MainFlowSteps.waitFor(host, () -> battery.isShown() && "80%".equals(String.valueOf(battery.getContentDescription())));
        assertEquals("CY000000001", services().scanOrchestrator.getSerialNumber2());
    }

    private void toScanner() {
        MainFlowSteps.waitFor(host, () -> steps.shown(TipOfTheWeekFragment.class) != null || steps.shown(ResultsFragment.class) != null);
        if (steps.shown(TipOfTheWeekFragment.class) != null) {
            steps.view(TipOfTheWeekFragment.class, R.id.gotItButton).performClick();
            MainFlowSteps.waitFor(host, () -> steps.shown(ResultsFragment.class) != null);
        }
    }
}
