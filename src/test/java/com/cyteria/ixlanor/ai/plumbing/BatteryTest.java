package com.cyteria.ixlanor.ai.plumbing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.BatteryManager;

import com.cyteria.ixlanor.ai.plumbing.presentation.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The phone's low battery popup and the Cyteria's battery status. */
@RunWith(RobolectricTestRunner.class)
public class BatteryTest {
    private final AppHost host = new AppHost();
    private final AuthSteps steps = new AuthSteps(host);

    /** The phone reports its battery as Android does, in a sticky broadcast. */
    private void phoneBattery(int level) {
        host.current().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
        host.settle();
    }

    @Test
    public void lowPhoneBatteryShowsThePopupOnce() {
        MainFlowSteps.startToSetup(host);

        phoneBattery(50);
        assertNull(AuthSteps.dialog());
        phoneBattery(15);
        Dialog popup = AuthSteps.dialog();
        assertNotNull(host.describe(), popup);
        assertTrue(AuthSteps.texts(popup), AuthSteps.texts(popup).contains(host.current().getString(R.string.battery_low_title)));
        popup.findViewById(R.id.okButton).performClick();
        host.settle();
        assertNull(AuthSteps.dialog());
        // The warning stops the readings, so it shows once.
        phoneBattery(10);
        assertNull(AuthSteps.dialog());
        assertEquals(15, ((MainActivity) host.current()).serviceLocator.settingsStore.status.level);
    }
}
