/*
 * Drives the app through Robolectric to check two battery paths: the phone's own level, fed in as
 * the system's sticky battery broadcast, and the Cyteria's level, read by the scanner after a
 * Wi-Fi reconnect. Each test gets a fresh AppHost and AuthSteps, and the host is settled after
 * every simulated event so the main looper runs before the screen or dialogs are checked. The
 * second test sets up the stored device, the location permissions, media playback and the network
 * answer by hand.
 */
package com.cyteria.ixlanor.ai.plumbing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.BatteryManager;

import com.cyteria.ixlanor.ai.plumbing.presentation.CyteriaApplication;
import com.cyteria.ixlanor.ai.plumbing.presentation.MainActivity;
import com.ixlanor.ai.sdk.cyteria.SensorType;

import java.util.ArrayList;

import app.battery.BatteryStatusDialog;
import app.listeners.SensorSelection;
import app.scanner.ResultsFragment;
import app.tips.TipOfTheWeekFragment;
import app.wifisetup.reconnect.WifiReconnectSetupFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetwork;

/** The phone's low battery popup and the Cyteria's battery status. */
@RunWith(RobolectricTestRunner.class)
public class BatteryTest {
    private final AppHost host = new AppHost();
    private final AuthSteps steps = new AuthSteps(host);

    /** The phone reports its battery as Android does, in a sticky broadcast. */
    private void phoneBattery(int level) {
        // Scale is fixed at 100, so the level reads as a percent: 15 means 15 of 100. Because the
        // broadcast is sticky, it also reaches receivers registered after it was sent.
        host.current().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
        host.settle();
    }

    @Test
    public void lowPhoneBatteryShowsThePopupOnce() {
        MainFlowSteps.startToSetup(host);

        // At 50% no dialog may show yet; only the 15% report below brings up the popup.
        phoneBattery(50);
        assertNull(AuthSteps.dialog());
        phoneBattery(15);
        Dialog popup = AuthSteps.dialog();
        assertNotNull(host.describe(), popup);
        // The dialog's collected texts serve as the failure message, so a wrong popup shows what
        // it says.
        assertTrue(AuthSteps.texts(popup), AuthSteps.texts(popup).contains(host.current().getString(R.string.battery_low_title)));
        popup.findViewById(R.id.okButton).performClick();
        host.settle();
        assertNull(AuthSteps.dialog());
        // The warning stops the readings, so it shows once.
        phoneBattery(10);
        assertNull(AuthSteps.dialog());
        // The stored level is still 15, the reading that raised the popup, which proves the 10%
        // broadcast was not taken in.
        assertEquals(15, ((MainActivity) host.current()).serviceLocator.settingsStore.status.level);
    }

    @Test
    public void cyteriaBatteryShowsFromTheScannersIcon() {
        // The Cyteria was paired over Wi-Fi before; the phone lets the app use its location.
        ((CyteriaApplication) RuntimeEnvironment.getApplication()).getAppContainer().sessionPrefs
                .setLastConnectedDevice(new SensorSelection("Cyteria_123456789", SensorType.WIRELESS));
        // The permissions are granted on the application before launch, so the reconnect step
        // finds location already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // The media framework plays the scanner's wall education videos.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MainFlowSteps.startToSetup(host, WifiReconnectSetupFragment.class);
        // "Reconnect": the phone joins the Cyteria's network, which the app asked for.
        steps.view(WifiReconnectSetupFragment.class, R.id.chooseLastDevice).performClick();
        MainFlowSteps.frames(host, 500);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The list is copied first, so a callback that unregisters itself while handling the
        // network cannot change the list being iterated. Every callback registered so far is told
        // that a network with id 101 came up.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks())) {
            callback.onAvailable(ShadowNetwork.newInstance(101));
        }
        MainFlowSteps.waitFor(host, () -> steps.shown(TipOfTheWeekFragment.class) != null);
        steps.view(TipOfTheWeekFragment.class, R.id.gotItButton).performClick();
        // The tip is dismissed first, and only then is the scanner expected.
        MainFlowSteps.waitFor(host, () -> steps.shown(ResultsFragment.class) != null);
        ResultsFragment scanner = steps.shown(ResultsFragment.class);
        // The mock Cyteria reports 3.9 V, discharging.
        MainFlowSteps.waitFor(host, () -> scanner.batteryView.isShown());
        scanner.batteryView.performClick();
        MainFlowSteps.waitFor(host, () -> steps.shown(BatteryStatusDialog.class) != null);
        BatteryStatusDialog dialog = steps.shown(BatteryStatusDialog.class);
        // The percent and the charging state come from the mock device's report, not from the
        // phone's battery.
        assertEquals("65%", dialog.batteryPercentText.getText().toString());
        assertEquals(host.current().getString(R.string.battery_status_not_charging), dialog.statusMessageText.getText().toString());
    }
}
