/*
 * Exercises the settings screen reached from the scanner: units and the calibration guide switch
 * written to shared preferences, the legal links, the battery instructions, a support request sent
 * to the backend, and the purchases list. The Before step opens settings afresh for every test
 * through SettingsSteps.startToSettings. SettingsSteps.click runs frames after each tap so the
 * next screen is up before the test continues. PlayServicesOnDevice shadows Play Services
 * availability, and its class is listed as instrumented because Robolectric applies shadows only
 * to instrumented classes.
 */
package com.cyteria.ixlanor.ai.plumbing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import com.cyteria.ixlanor.ai.plumbing.settings.Units;

import app.eula.EulaDialogFragment;
import app.legal.LegalFragment;
import app.purchase.MyPurchasesFragment;
import app.support.SupportDialogFragment;
import app.support.SupportSentDialog;
import app.support.SupportSummaryFragment;
import battery.BatterySafetyFragment;
import settings.SettingsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The settings menu's own jobs, opened from the scanner. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesOnDevice.class, instrumentedPackages = "com.google.android.gms.common.GoogleApiAvailability")
public class SettingsTest {
    private final AppHost host = new AppHost();
    private final AuthSteps steps = new AuthSteps(host);
    /**
     * Set by the Before step, so every test starts with this screen already open.
     */
    private SettingsFragment settings;

    @Before
    public void openSettings() throws Exception {
        settings = SettingsSteps.startToSettings(steps);
    }

    @Test
    public void unitsAndGuidedCalibrationAreStored() {
        SettingsSteps.click(steps, SettingsFragment.class, R.id.units_selection);
        Dialog units = AuthSteps.dialog();
        ((RadioButton) units.findViewById(R.id.units_cm)).setChecked(true);
        units.findViewById(R.id.units_ok).performClick();
        SettingsSteps.run(steps);
        // host.describe lists the visible texts; passing it as the message shows the whole screen
        // if the check fails.
        assertTrue(host.describe(), host.describe().contains("text: Centimeters"));

        // The switch's state is read before the tap because the opposite value is expected to be
        // stored, whatever the default was.
        boolean guided = settings.calibrationSwitch.isChecked();
        settings.calibrationSwitch.findViewById(R.id.settingsSwitch).performClick();
        SettingsSteps.run(steps);

        SharedPreferences stored = RuntimeEnvironment.getApplication()
                .getSharedPreferences("INWALL_SETTINGS", Context.MODE_PRIVATE);
        // The defaults of -1 and of the old value make a missing key fail. An ordinal is never -1,
        // and the old value is the opposite of what a toggle would store.
        assertEquals(Units.CENTIMETERS.ordinal(), stored.getInt("UNITS", -1));
        assertEquals(!guided, stored.getBoolean("CALIBRATION_GUIDE_ENABLED", guided));
    }

    @Test
    public void legalPagesOpen() {
        SettingsSteps.click(steps, SettingsFragment.class, R.id.settingsLegal);
        SettingsSteps.click(steps, LegalFragment.class, R.id.privacyPolicy);
        // The privacy policy opens another app, and the most recent intent the host recorded
        // carries its link.
        Intent browser = host.toOtherApps.get(host.toOtherApps.size() - 1);
        assertEquals(host.current().getString(R.string.privacy_policy_link), browser.getDataString());
        SettingsSteps.click(steps, LegalFragment.class, R.id.eula);
        assertNotNull(host.describe(), steps.shown(EulaDialogFragment.class));
    }

    @Test
    public void batterySafetyInstructionsShow() {
        SettingsSteps.click(steps, SettingsFragment.class, R.id.settingsBatteryInstructions);
        assertNotNull(steps.shown(BatterySafetyFragment.class));
        assertTrue(host.describe(), host.describe().contains("Use only the supplied charger."));
    }

    @Test
    public void supportFromSettingsReachesTheBackend() {
        SettingsSteps.click(steps, SettingsFragment.class, R.id.settingsHelp);
        // The support form is a dialog fragment, so its views are looked up in its Dialog.
        Dialog form = steps.shown(SupportDialogFragment.class).requireDialog();
        ((EditText) form.findViewById(R.id.problem_description)).setText("The scanner beeps twice.");
        form.findViewById(R.id.next).performClick();
        SettingsSteps.run(steps);
        steps.shown(SupportSummaryFragment.class).sendButton.performClick();
        MainFlowSteps.waitFor(host, () -> steps.shown(SupportSentDialog.class) != null);
        // Exactly one support request must be stored under the signed-in user's id.
        assertEquals(1, host.backend.supportRequests(com.google.firebase.auth.FirebaseAuth.getInstance().getCurrentUser().getUid()).size());
    }

    @Test
    public void myPurchasesListsTheWarrantiesAsNotBought() {
        SettingsSteps.click(steps, SettingsFragment.class, R.id.settingsPurchases);
        assertNotNull(host.describe(), steps.shown(MyPurchasesFragment.class));
        // The store's answer arrives after the screen opens.
        MainFlowSteps.waitFor(host, () -> host.describe().contains("Tap to buy the gold warranty"));
        // The description is taken once, so all three checks read the same screen.
        String screen = host.describe();
        assertTrue(screen, screen.contains("Tap to buy the gold warranty"));
        assertTrue(screen, screen.contains("Tap to buy the silver warranty"));
        // Neither warranty may show the active-warranty text.
        assertFalse(screen, screen.contains(host.current().getString(R.string.my_purchases_warranty_active)));
    }
}
