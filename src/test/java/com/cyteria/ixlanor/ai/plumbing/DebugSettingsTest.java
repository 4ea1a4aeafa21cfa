/*
 * Checks the tester-only settings screens against what they store. Each test starts signed in as a
 * recorder account on the settings screen, taps through it with SettingsSteps and AuthSteps, then
 * reads the app's SharedPreferences files directly. The defaults passed to those reads are the
 * opposite of the expected value, so a missing key fails the test instead of passing by accident.
 * Log sending is checked through the intent handed to other apps and the zip file it points to.
 */
package com.cyteria.ixlanor.ai.plumbing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Collections;

import app.debug.DebugItemsFragment;
import app.debug.DebugSettingsFragment;
import app.debug.RecordingsFragment;
import app.ui.settings.AdvancedParamsFragment;
import settings.SettingsFragment;
import ui.chart.LightColorChartFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The testers' settings (an account with the "recorder" claim): debug, debug items, logs, advanced parameters, light chart. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesOnDevice.class, instrumentedPackages = "com.google.android.gms.common.GoogleApiAvailability")
public class DebugSettingsTest {
    private final AppHost host = new AppHost();
    private final AuthSteps steps = new AuthSteps(host);

    /**
     * Runs before every test, so each one starts on the settings screen with the recorder account
     * signed in.
     */
    @Before
    public void openSettings() throws Exception {
        SettingsSteps.recorderToScanner(steps, "rita@example.com");
        SettingsSteps.openSettings(steps);
    }

    /**
     * Opens the same named preferences file the app writes, so values saved by taps can be read
     * back here.
     */
    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void debugSwitchesAreStoredAndRecordingsOpen() {
        SettingsSteps.click(steps, SettingsFragment.class, R.id.settingsDebug);
        DebugSettingsFragment debug = steps.shown(DebugSettingsFragment.class);
        // Analytics starts on; one click turns it off, and another click turns interpolation on.
        assertTrue(debug.enableAnalyticsSwitch.isChecked());
        debug.enableAnalyticsSwitch.performClick();
        debug.interpolationSwitch.performClick();
        // With a default of true, only a stored false passes; likewise, the default of false below
        // needs a stored true.
        assertFalse(prefs("DEBUG_SETTINGS").getBoolean("PREFS_ENABLE_ANALYTICS", true));
        assertTrue(prefs("DEBUG_SETTINGS").getBoolean("ENABLE_INTERPOLATION", false));

        SettingsSteps.click(steps, DebugSettingsFragment.class, R.id.recordingButton);
        assertNotNull(host.describe(), steps.shown(RecordingsFragment.class));
    }

    @Test
    public void debugItemsComeFromTheDevice() {
        SettingsSteps.click(steps, SettingsFragment.class, R.id.settingsDebug);
        SettingsSteps.click(steps, DebugSettingsFragment.class, R.id.debug_items);
        ListView list = steps.shown(DebugItemsFragment.class).listView;
        // Lets the app run so the list can fill with the items the device reports; the first row
        // is then stud_pos.
        SettingsSteps.run(steps);
        assertTrue(host.describe(), host.describe().contains("text: stud_pos"));
        ((CheckBox) list.getChildAt(0).findViewById(R.id.checkbox)).performClick();
        // Exactly the one checked item must be stored; the null default makes a missing set fail.
        assertEquals(Collections.singleton("stud_pos"),
                prefs("DEBUG_SETTINGS").getStringSet("CHECKED_DEBUG_ITEMS", null));
    }

    @Test
    public void sendLogsMailsTheZippedLogs() throws Exception {
        // A log file is placed in the app's external files folder, and the zip is looked for in
        // that same folder.
        java.io.File log = new java.io.File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "devLog.txt");
        java.nio.file.Files.write(log.toPath(), "started".getBytes());
        SettingsSteps.click(steps, SettingsFragment.class, R.id.settingsDebug);
        SettingsSteps.click(steps, DebugSettingsFragment.class, R.id.sendLogsButton);
        // The last intent handed to other apps is a chooser, and the mail intent sits inside it as
        // EXTRA_INTENT.
        Intent chooser = host.toOtherApps.get(host.toOtherApps.size() - 1);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Cyteria Logs", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The logs go to the signed-in tester's own address.
        assertEquals("rita@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        android.net.Uri shared = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("LogsZip.zip", shared.getLastPathSegment());
        java.io.File zipped = new java.io.File(log.getParentFile(), shared.getLastPathSegment());
        try (java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(new java.io.FileInputStream(zipped))) {
            // Only the first entry is checked, and it must be the log written above.
            assertEquals("devLog.txt", zip.getNextEntry().getName());
        }
    }

    @Test
    public void advancedParameterIsStored() {
        SettingsSteps.click(steps, SettingsFragment.class, R.id.settingsAdvanced);
        steps.type(AdvancedParamsFragment.class, R.id.banner_expert_to_image_rep_val, "4");
        SettingsSteps.click(steps, AdvancedParamsFragment.class, R.id.banner_expert_to_image_rep_button);
        // The default 2 differs from 4, so this passes only if the typed value was stored.
        assertEquals(4, prefs("ADVANCED_SETTINGS").getInt("EXPERT_IMAGES_SUGGESTION_REPETITIONS", 2));
        // A number too big for the setting is not stored, and the screen stays.
        steps.type(AdvancedParamsFragment.class, R.id.banner_expert_to_image_rep_val, "99999999999");
        // 99999999999 has eleven digits and exceeds Integer.MAX_VALUE (2147483647), so it cannot
        // be stored with getInt's type; the earlier 4 must remain.
        SettingsSteps.click(steps, AdvancedParamsFragment.class, R.id.banner_expert_to_image_rep_button);
        assertEquals(4, prefs("ADVANCED_SETTINGS").getInt("EXPERT_IMAGES_SUGGESTION_REPETITIONS", 2));
        assertNotNull(host.describe(), steps.shown(AdvancedParamsFragment.class));
    }

    @Test
    public void lightChartShows() {
        SettingsSteps.click(steps, SettingsFragment.class, R.id.lightColorChart);
        assertNotNull(host.describe(), steps.shown(LightColorChartFragment.class));
    }

    @Test
    public void batchDetailsAreStoredForRecordings() {
        // The user allowed location before.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        SettingsSteps.click(steps, SettingsFragment.class, R.id.settingsDebug);
        // Turning recording on asks for batch details in a dialog; running the app lets the dialog
        // appear before it is filled.
        steps.shown(DebugSettingsFragment.class).recordRawDataSwitch.performClick();
        SettingsSteps.run(steps);
        android.app.Dialog batch = AuthSteps.dialog();
        ((EditText) batch.findViewById(R.id.country)).setText("Norway");
        ((EditText) batch.findViewById(R.id.location_id)).setText("LAB-7");
        batch.findViewById(R.id.apply).performClick();
        SettingsSteps.run(steps);
        assertTrue(prefs("DEBUG_SETTINGS").getBoolean("ENABLE_SIGNAL_REC", false));
        // The empty default makes a missing entry fail the contains check below.
        String stored = prefs("DEBUG_SETTINGS").getString("BATCH_REC_DATA", "");
        assertTrue(stored, stored.contains("Norway") && stored.contains("LAB-7"));
    }
}
