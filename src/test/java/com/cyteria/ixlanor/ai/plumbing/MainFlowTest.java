/*
 * Runs the app from a fresh start through setup to the scanner over USB and over Wi-Fi, and checks
 * pairing errors, device plug and unplug events, an unsupported sensor and activity recreation.
 * Each test builds on MainFlowSteps to reach a screen, uses AuthSteps to find and click views, and
 * reads app state through services(). Device events are fed in from outside: USB attach and detach
 * broadcasts, and network callbacks pulled from Robolectric's ConnectivityManager shadow.
 */
package com.cyteria.ixlanor.ai.plumbing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyteria.ixlanor.ai.plumbing.presentation.CyteriaApplication;
import com.cyteria.ixlanor.ai.plumbing.presentation.IntroActivity;
import com.cyteria.ixlanor.ai.plumbing.presentation.MainActivity;
import com.cyteria.ixlanor.ai.plumbing.presentation.usbInsertWhileWifiConnectedDialog.DisconnectUsbCableDialog;
import com.cyteria.ixlanor.ai.plumbing.presentation.usbInsertWhileWifiConnectedDialog.RestartAppDialog;
import com.cyteria.ixlanor.ai.plumbing.presentation.usbInsertWhileWifiConnectedDialog.UsbInsertWhileWifiConnectedDialog;

import app.listeners.SensorSelection;
import app.main.ServiceLocator;
import app.qrscan.QrScannerFragment;
import app.raltedex.RalteDexFragment;
import app.raltedex.RalteDexPresenterImpl;
import app.wifisetup.reconnect.WifiReconnectSetupFragment;
import app.wifisetup2.EnterSsidFragment;
import app.wifisetup2.PreEnterSsidFragment;
import com.ixlanor.ai.sdk.cyteria.SensorType;
import app.connection.ConnectionInfoFragment;
import app.scan.ScanMode2;
import app.scanner.ResultsFragment;
import setup.SetupPagerFragment;
import unsupported.CyteriaNotSupportedDialogFragment;

import java.io.File;
import java.nio.file.Files;
import cyteria.unavailable.CyteriaUnavailableFragment;
import disconnected.DisconnectedFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The main flow after the intro: setup, connection, pairing and device events. */
@RunWith(RobolectricTestRunner.class)
public class MainFlowTest {
    /**
     * AuthSteps shares this host, so steps.shown and steps.view look at the host's current
     * activity.
     */
    private final AppHost host = new AppHost();
    private final AuthSteps steps = new AuthSteps(host);

    /**
     * Reads the application's container rather than an activity's, so a test can still query it
     * after screens or activities change.
     */
    private static ServiceLocator services() {
        return ((CyteriaApplication) RuntimeEnvironment.getApplication()).getAppContainer();
    }

    @Test
    public void firstUsbSetupReachesTheScanner() {
        MainFlowSteps.startToScanner(host);
        // host.describe() lists the screen's views. The scanner's connection label must read
        // Connected.
        assertTrue(host.describe(), host.describe().contains("text: Connected"));
        assertTrue(services().scanOrchestrator.isDeviceConnected());
        // The next start skips the setup pages.
        assertTrue(services().sessionPrefs.preferences.getBoolean("FINISHED_SETUP", false));
    }

    @Test
    public void wifiSetupWithQrCodePairsAndReachesTheScanner() {
        // Pairing by QR records the sensor as wireless, which is what a later start uses to offer
        // reconnecting.
        MainFlowSteps.startToScannerOverWifi(host);
        assertEquals(SensorType.WIRELESS, services().sessionPrefs.getLastConnectedDevice().sensorType);
        assertTrue(services().scanOrchestrator.isDeviceConnected());
    }

    /** Without a QR code: "Connect without a QR code", "Enter network name", the 9-digit id. */
    private void toIdEntry() {
        MainFlowSteps.allowPermissions();
        MainFlowSteps.startToSetup(host);
        MainFlowSteps.wifiSetupToQr(host);
        // Leaves the QR screen for manual entry. Each following screen is awaited, because the
        // navigation is posted rather than done at once.
        steps.click(QrScannerFragment.class, R.id.continueWithoutQR);
        MainFlowSteps.waitFor(host, () -> steps.shown(PreEnterSsidFragment.class) != null);
        steps.click(PreEnterSsidFragment.class, R.id.enter_network_name);
        MainFlowSteps.waitFor(host, () -> steps.shown(EnterSsidFragment.class) != null);
    }

    private void typeId(String first, String second, String third) {
        // The three input fields are set directly instead of being typed key by key. The OK click
        // then validates what they hold.
        EnterSsidFragment entry = steps.shown(EnterSsidFragment.class);
        entry.ssidInput1.setText(first);
        entry.ssidInput2.setText(second);
        entry.ssidInput3.setText(third);
        steps.click(EnterSsidFragment.class, R.id.ok_button);
    }

    @Test
    public void wifiSetupWithTypedIdPairsAndReachesTheScanner() {
        toIdEntry();
        // These are the same nine digits as the QR link in MainFlowSteps.startToScannerOverWifi,
        // so pairing proceeds the same way as with the QR code.
        typeId("123", "456", "782");
        MainFlowSteps.waitFor(host, () -> steps.shown(RalteDexFragment.class) != null);
        MainFlowSteps.joinCyteriaNetwork(host);
        MainFlowSteps.tipToScanner(host);
        assertTrue(services().scanOrchestrator.isDeviceConnected());
    }

    @Test
    public void wrongTypedIdShowsItsErrorAndDoesNotPair() {
        toIdEntry();
        // Only the last group differs from the accepted id, and the test expects the error to
        // appear synchronously on OK, with no wait before the checks.
        typeId("123", "456", "789");
        TextView error = steps.view(EnterSsidFragment.class, R.id.errorText);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(host.current().getString(R.string.ssid_id_error_text), error.getText().toString());
        assertNull(steps.shown(RalteDexFragment.class));
    }

    /** The Cyteria paired last time was a Wi-Fi one: from the start, the user chooses it again and its pairing runs. */
    private void reconnectToLastWifi() {
        // The last device is stored before the app starts, so the main flow offers reconnecting
        // instead of the choose-Cyteria screen.
        services().sessionPrefs.setLastConnectedDevice(new SensorSelection("Cyteria_123456782", SensorType.WIRELESS));
        MainFlowSteps.allowPermissions();
        // The overload that takes an intent is used so that it does not wait for
        // ConnectionInfoFragment, which this start never shows.
        MainFlowSteps.startToSetup(host, new Intent(Intent.ACTION_MAIN));
        MainFlowSteps.waitFor(host, () -> steps.shown(WifiReconnectSetupFragment.class) != null);
        steps.click(WifiReconnectSetupFragment.class, R.id.chooseLastDevice);
        MainFlowSteps.waitFor(host, () -> steps.shown(RalteDexFragment.class) != null);
    }

    @Test
    public void wifiReconnectGreetsAndPairsTheLastCyteria() {
        reconnectToLastWifi();
        MainFlowSteps.joinCyteriaNetwork(host);
        MainFlowSteps.tipToScanner(host);
    }

    @Test
    public void pairingFailureShowsItsErrorWithRetryAndSupport() {
        reconnectToLastWifi();
        // The Cyteria's network is not in reach.
        ConnectivityManager connectivity = (ConnectivityManager) host.current().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each registered network request is told the network cannot be reached. This is the
        // failure counterpart of MainFlowSteps.joinCyteriaNetwork, which calls onAvailable.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onUnavailable();
        }
        MainFlowSteps.waitFor(host, () -> steps.shown(CyteriaUnavailableFragment.class) != null);
        assertTrue(steps.view(CyteriaUnavailableFragment.class, R.id.reconnectButton).isShown());
        assertTrue(steps.view(CyteriaUnavailableFragment.class, R.id.stillNotWorkingButton).isShown());
        // Retry must start the pairing over, which means the pairing screen appears again.
        steps.click(CyteriaUnavailableFragment.class, R.id.reconnectButton);
        MainFlowSteps.waitFor(host, () -> steps.shown(RalteDexFragment.class) != null);
    }

    @Test
    public void pairingLinkFromOutsidePairsThatCyteria() {
        MainFlowSteps.allowPermissions();
        // The app is started with a VIEW intent carrying the same link the QR code holds, so the
        // id arrives from outside rather than from a scan.
        MainFlowSteps.startToSetup(host, new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.cyteria.example/?id=123456782")));
        MainFlowSteps.waitFor(host, () -> steps.shown(WifiReconnectSetupFragment.class) != null);
        steps.click(WifiReconnectSetupFragment.class, R.id.chooseLastDevice);
        MainFlowSteps.waitFor(host, () -> steps.shown(RalteDexFragment.class) != null);
        // The network name is derived from the link: its id 123456782 becomes Cyteria_123456782,
        // the same name reconnectToLastWifi stores.
        assertEquals("Cyteria_123456782", ((RalteDexPresenterImpl) steps.shown(RalteDexFragment.class).presenter).ssid);
        MainFlowSteps.joinCyteriaNetwork(host);
        MainFlowSteps.tipToScanner(host);
    }

    @Test
    public void usbUnpluggedWhileScanningShowsDisconnectedUntilPluggedAgain() {
        // Calibration is turned off and then dismissed first, so the scanner screen is free for
        // the mode carousel.
        ResultsFragment scanner = MainFlowSteps.experiencedScanner(host);
        MainFlowSteps.pickMode(host, scanner, ScanMode2.PIPES);
        MainFlowSteps.waitFor(host, () -> scanner.presenter.isScanning());
        // The detach broadcast uses a device built the same way as the plugged-in one, which the
        // app must accept as the same device.
        MainFlowSteps.unplugUsb(MainFlowSteps.usbDevice());
        MainFlowSteps.waitFor(host, () -> steps.shown(DisconnectedFragment.class) != null);
        MainFlowSteps.plugInUsb(host);
        // Disconnected must disappear once the cable is back. scansAgain then checks status,
        // scanning and readout.
        MainFlowSteps.waitFor(host, () -> steps.shown(DisconnectedFragment.class) == null);
        MainFlowSteps.scansAgain(host, scanner);
        assertTrue(services().scanOrchestrator.isDeviceConnected());
    }


    @Test
    public void usbInsertedWhileOnWifiOffersSwitchWhichRestartsTheApp() {
        MainFlowSteps.startToScannerOverWifi(host);
        MainFlowSteps.plugInUsb(host);
        // The dialog is read from MainActivity's currentDialog field, so the test sees which
        // dialog the activity tracks rather than any dialog that happens to be showing.
        MainFlowSteps.waitFor(host, () -> ((MainActivity) host.current()).currentDialog instanceof UsbInsertWhileWifiConnectedDialog);
        Dialog inserted = ((MainActivity) host.current()).currentDialog;
        assertTrue(inserted.isShowing());
        inserted.findViewById(R.id.switchToUsb).performClick();
        // This is read right after the click with no wait, so the test expects the restart dialog
        // to replace the first one synchronously.
        Dialog restart = ((MainActivity) host.current()).currentDialog;
        assertTrue(restart instanceof RestartAppDialog && restart.isShowing());
        assertFalse(inserted.isShowing());
        // Restarting starts the app again and ends this process.
        SecurityManager system = System.getSecurityManager();
        // A SecurityManager whose checkExit throws turns System.exit into a SecurityException
        // whose message carries the status, so the JVM running the tests keeps going.
        // checkPermission is emptied so that every other operation is still allowed.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
            @Override public void checkPermission(java.security.Permission permission) { }
        });
        try {
            restart.findViewById(R.id.acceptAndRestartBtn).performClick();
            // This is reached only if the click returns without calling System.exit.
            throw new AssertionError("the app did not exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // The previous manager is restored even when an assertion fails, so later tests run
            // with their usual exit behaviour.
            System.setSecurityManager(system);
        }
        // The relaunch must already be recorded on the activity's shadow before exit is called,
        // because nothing runs after the exit.
        Intent relaunch = shadowOf(host.current()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK is tested as a bit, since the intent may carry other flags too.
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void usbInsertedWhileOnWifiStayAsksToUnplugUntilTheCableIsOut() {
        MainFlowSteps.startToScannerOverWifi(host);
        // The returned device is kept so the same one can be unplugged later.
        UsbDevice device = MainFlowSteps.plugInUsb(host);
        MainFlowSteps.waitFor(host, () -> ((MainActivity) host.current()).currentDialog instanceof UsbInsertWhileWifiConnectedDialog);
        ((MainActivity) host.current()).currentDialog.findViewById(R.id.disconnectCableAndDismiss).performClick();
        Dialog unplug = ((MainActivity) host.current()).currentDialog;
        assertTrue(unplug instanceof DisconnectUsbCableDialog && unplug.isShowing());
        // Pulling the cable is the only step that closes the unplug dialog, which the wait below
        // confirms.
        MainFlowSteps.unplugUsb(device);
        MainFlowSteps.waitFor(host, () -> !unplug.isShowing());
        // The Wi-Fi connection must survive the whole episode, and the sensor type must still be
        // wireless.
        assertTrue(services().scanOrchestrator.isDeviceConnected());
        assertEquals(SensorType.WIRELESS, services().scanOrchestrator.getDeviceDescriptor2().getSensorType());
    }

    @Test
    public void unsupportedCyteriaShowsTheNotSupportedDialog() throws Exception {
        // The app's list of supported Cyterias (a newer one than the bundled list) lacks this one.
        File list = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "supportedModes.json");
        // The only entry in this list is 8226/11420, while MainFlowSteps.usbDevice builds the
        // plugged-in device from 11420 and 8224, so it finds no match.
        Files.writeString(list.toPath(), "{\"version\":\"2\",\"supportedModes\":{\"8226/11420\":{\"pidVid\":\"8226/11420\","
                + "\"deviceType\":[\"vDIY\"],\"wallTypes\":[\"Drywall\"],\"scanModes\":[\"Image\"],\"isWireless\":false}}}");
        MainFlowSteps.startToSetup(host);
        // These are the same steps as MainFlowSteps.usbSetupToTip, except that no connected screen
        // is expected.
        steps.view(ConnectionInfoFragment.class, R.id.usbCyteria).performClick();
        MainFlowSteps.waitFor(host, () -> steps.shown(SetupPagerFragment.class) != null);
        steps.view(SetupPagerFragment.class, R.id.next).performClick();
        MainFlowSteps.frames(host, 500);
        steps.view(SetupPagerFragment.class, R.id.next).performClick();
        MainFlowSteps.frames(host, 500);
        MainFlowSteps.plugInUsb(host);
        MainFlowSteps.waitFor(host, () -> steps.shown(CyteriaNotSupportedDialogFragment.class) != null);
        // The not-supported dialog must block the way to the scanner.
        assertNull(steps.shown(ResultsFragment.class));
    }

    @Test
    public void recreatedAfterTheIntroTheMainFlowGoesOn() {
        // The service locator is taken from the first activity, so the listener checks below run
        // against the same instance that activity registered with.
        MainActivity before = MainFlowSteps.startToSetup(host);
        ServiceLocator services = before.serviceLocator;
        // The intro, once done, is told of no more Cyteria states.
        assertTrue(services.scanOrchestrator.stateListeners.keySet().stream().noneMatch(l -> l instanceof IntroActivity));
        // Android destroys the activity (a configuration change, say) and creates it again from its state.
        Bundle state = new Bundle();
        // The controller at index 0 is removed and driven through save, pause, stop and destroy.
        // Its saved state fills the bundle, and setup(state) creates the new activity from that
        // bundle.
        host.stack.remove(0).saveInstanceState(state).pause().stop().destroy();
        host.stack.add(Robolectric.buildActivity(MainActivity.class, before.getIntent()).setup(state));
        MainActivity after = (MainActivity) host.current();
        // A fresh instance that has its own controller shows the main flow was rebuilt rather than
        // reused.
        assertTrue(after != before && after.controller != null);
        // Nor is the destroyed activity, nor its remote config callback.
        assertFalse(services.scanOrchestrator.stateListeners.containsKey(before) || services.wifiSetup.listeners.contains(before.setupConfig));
        // The rebuilt flow must go back to the choose-Cyteria screen and still reach the scanner.
        MainFlowSteps.waitFor(host, () -> steps.shown(ConnectionInfoFragment.class) != null);
        MainFlowSteps.usbSetupToScanner(host);
    }
}
