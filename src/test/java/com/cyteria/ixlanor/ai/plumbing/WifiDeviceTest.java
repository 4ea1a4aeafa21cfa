package com.cyteria.ixlanor.ai.plumbing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;

import com.cyteria.ixlanor.ai.plumbing.presentation.CyteriaApplication;
import com.cyteria.ixlanor.ai.plumbing.presentation.wifisetup.WifiSetupFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;

import app.connection.ConnectionInfoFragment;
import app.main.ServiceLocator;
import app.qrscan.QrScannerFragment;
import app.raltedex.RalteDexFragment;
import app.scan.ScanMode2;
import app.scanner.ResultsFragment;
import app.tips.TipOfTheWeekFragment;
import app.wifisetup.CyteriaDisconnectedFragment;
import app.wireless.error.SomethingWentWrongFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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
    private void startToPairing() {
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
        wifi = new WifiDeviceSteps("1.0.0");
        startToPairing();
        toScanner();
        View battery = steps.view(ResultsFragment.class, R.id.batteryStatus);
        MainFlowSteps.waitFor(host, () -> battery.isShown() && "80%".equals(String.valueOf(battery.getContentDescription())));
        assertEquals("CY000000001", services().scanOrchestrator.getSerialNumber2());
    }

    /** A device whose identity reply leaves out the optional Wifi Channel line pairs as well. */
    @Test
    public void replyWithoutWifiChannelPairs() {
        wifi = new WifiDeviceSteps("1.0.0");
        wifi.device.wifiChannel = null;
        startToPairing();
        toScanner();
        assertEquals("CY000000001", services().scanOrchestrator.getSerialNumber2());
    }

    private void toScanner() {
        MainFlowSteps.waitFor(host, () -> steps.shown(TipOfTheWeekFragment.class) != null || steps.shown(ResultsFragment.class) != null);
        if (steps.shown(TipOfTheWeekFragment.class) != null) {
            steps.view(TipOfTheWeekFragment.class, R.id.gotItButton).performClick();
            MainFlowSteps.waitFor(host, () -> steps.shown(ResultsFragment.class) != null);
        }
    }

    /** Job 2: a device with older firmware asks the user; Connect streams the app's firmware and it pairs. */
    @Test
    public void outdatedFirmwareUpdatesOnConsentAndPairs() {
        wifi = new WifiDeviceSteps("0.9.0");
        startToPairing();
        MainFlowSteps.waitFor(host, () -> AuthSteps.dialog() != null);
        AuthSteps.dialog().findViewById(R.id.connect).performClick();
        MainFlowSteps.waitFor(host, () -> wifi.device.factory);
        MainFlowSteps.frames(host, 10500);
        MainFlowSteps.waitFor(host, () -> wifi.joinNetwork() == 2);
        MainFlowSteps.waitFor(host, () -> "1.0.0".equals(wifi.device.version));
        MainFlowSteps.frames(host, 10500);
        MainFlowSteps.waitFor(host, () -> wifi.joinNetwork() == 3);
        toScanner();
    }

    /** Job 3: a device on its factory firmware gets the app's firmware without asking, is joined again and pairs. */
    @Test
    public void factoryDeviceIsFlashedAndPairs() {
        wifi = new WifiDeviceSteps("0.0.1");
        wifi.device.factory = true;
        startToPairing();
        MainFlowSteps.waitFor(host, () -> !wifi.device.factory);
        assertEquals("1.0.0", wifi.device.version);
        MainFlowSteps.frames(host, 10500);
        MainFlowSteps.waitFor(host, () -> wifi.joinNetwork() == 2);
        toScanner();
    }

    /** Job 4: for a recorder, the device's log lines land in the app's espLogs folder. */
    @Test
    public void deviceLogsLandInEspLogs() throws InterruptedException {
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFS_USER_SETTINGS", Context.MODE_PRIVATE)
                .edit().putBoolean("PREFS_IS_USER_RECORDER", true).commit();
        wifi = new WifiDeviceSteps("1.0.0");
        startToPairing();
        File logs = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "espLogs");
        // The logger writes its queue at most once every 30 s: the device's line may come with the second write.
        long end = System.currentTimeMillis() + 45000;
        while (!read(logs).contains("main: firmware 1.0.0 running") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            MainFlowSteps.frames(host, 50);
        }
        assertTrue(read(logs), read(logs).contains("main: firmware 1.0.0 running"));
    }

    private static String read(File folder) {
        StringBuilder text = new StringBuilder();
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            try {
                text.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return text.toString();
    }

    /** Job 5: a device whose serial number the app does not support gives the error screen. */
    @Test
    public void unsupportedSerialGivesItsErrorScreen() {
        wifi = new WifiDeviceSteps("1.0.0");
        wifi.device.serial = "XX000000001";
        startToPairing();
        MainFlowSteps.waitFor(host, () -> steps.shown(SomethingWentWrongFragment.class) != null);
        assertTrue(host.describe(), host.describe().contains("APP SDK error: -4"));
    }

    /** A Cyteria of a newer factory level than the app's gives the error screen that asks for an app update. */
    @Test
    public void newerFactoryLevelAsksForAnAppUpdate() {
        wifi = new WifiDeviceSteps("1.0.0");
        wifi.device.factoryLevel = 2;
        startToPairing();
        MainFlowSteps.waitFor(host, () -> steps.shown(SomethingWentWrongFragment.class) != null);
        MainFlowSteps.waitFor(host, () -> host.describe().contains("Please update the app (app level 1, device level 2)."));
    }

    /** Job 6: the Cyteria's network lost while scanning gives the disconnected page; paired again from it, the scanner scans on. */
    @Test
    public void lostWhileScanningScansAgainWhenPairedFromTheDisconnectedPage() {
        wifi = new WifiDeviceSteps("1.0.0");
        loseWhileScanningAndPairAgain();
    }

    /** Without external storage the device log has no file; the Cyteria lost and paired again scans on all the same. */
    @Test
    public void withoutExternalStorageALostCyteriaPairsAgain() {
        wifi = new WifiDeviceSteps("1.0.0");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        loseWhileScanningAndPairAgain();
    }

    private void loseWhileScanningAndPairAgain() {
        MainFlowSteps.calibrationGuideOff();
        startToPairing();
        toScanner();
        MainFlowSteps.pastReadyAndCalibration(host);
        ResultsFragment scanner = steps.shown(ResultsFragment.class);
        MainFlowSteps.pickMode(host, scanner, ScanMode2.PIPES);
        MainFlowSteps.waitFor(host, () -> scanner.presenter.isScanning());
        ConnectivityManager connectivity = (ConnectivityManager) host.current().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onLost(ShadowNetwork.newInstance(100));
        }
        MainFlowSteps.waitFor(host, () -> steps.shown(CyteriaDisconnectedFragment.class) != null);
        steps.click(CyteriaDisconnectedFragment.class, R.id.reconnectButton);
        MainFlowSteps.waitFor(host, () -> wifi.joinNetwork() > 0 && steps.shown(CyteriaDisconnectedFragment.class) == null
                && steps.shown(RalteDexFragment.class) == null);
        MainFlowSteps.scansAgain(host, scanner);
    }
}
