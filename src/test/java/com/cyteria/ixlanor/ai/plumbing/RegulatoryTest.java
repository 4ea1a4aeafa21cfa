/*
 * Connects to a Cyteria over Wi-Fi, opens Settings, waits for the regulatory row to become visible
 * and opens it, then checks the ids in the screen's text dump. Cyteria.getInstance() is static, so
 * tearDown cleans up any instance after each test.
 */
package com.cyteria.ixlanor.ai.plumbing;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ixlanor.ai.sdk.cyteria.Cyteria;

import regulatory.RegulatoryFragment;
import settings.SettingsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The regulatory ids row in Settings, which a wireless Cyteria shows. */
@RunWith(RobolectricTestRunner.class)
public class RegulatoryTest {
    private final AppHost host = new AppHost();
    private final AuthSteps steps = new AuthSteps(host);

    @After
    public void tearDown() {
        // The null check covers a test that failed before any instance was made.
        if (Cyteria.getInstance() != null) {
            Cyteria.getInstance().cleanup();
        }
    }

    @Test
    public void wirelessCyteriaShowsItsRegulatoryIds() {
        MainFlowSteps.startToScannerOverWifi(host);
        SettingsFragment settings = SettingsSteps.openSettings(steps);
        // The row is polled rather than asserted at once, since it becomes visible some time after
        // Settings opens.
        MainFlowSteps.waitFor(host, () -> settings.regulatoryView.getVisibility() == View.VISIBLE);
        SettingsSteps.click(steps, SettingsFragment.class, R.id.settingsRegulatory);
        MainFlowSteps.waitFor(host, () -> steps.shown(RegulatoryFragment.class) != null);
        // The ids the device's descriptor carries (the mock's own placeholder values).
        String screen = host.describe();
        assertTrue(screen, screen.contains("text: FCC ID: Mock") && screen.contains("text: IC: Mock"));
    }
}
