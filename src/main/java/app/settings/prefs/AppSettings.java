/*
 * Typed access to the "INWALL_SETTINGS" preferences file. Getters read keys with defaults, and
 * setters write with apply(), so writes happen asynchronously. Objects are stored as Gson JSON,
 * and a value that fails to parse is overwritten with null so the bad data is read only once.
 * Units is cached in memory after its first read. Other getters read the preferences on every
 * call.
 */
package app.settings.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import app.heap.PrefsUtil;
import app.util.AmazonPopupState;
import app.auth.ui.EmailData;
import app.listeners.SensorSelection;
import com.google.gson.Gson;
import com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration.RegistrationData;

import com.cyteria.ixlanor.ai.plumbing.settings.Units;

import java.util.Calendar;
import java.util.HashSet;

public final class AppSettings extends PreferencesStore {
    public final boolean testLab;
    public Units unitsCache;
    public Boolean otherCachedFlag;
    public Boolean cachedFlag;
    public final HashSet seenItems;

    public AppSettings(Context context) {
        super(context, "INWALL_SETTINGS");
        this.cachedFlag = Boolean.FALSE;
        this.seenItems = new HashSet();
        // testLab is true only when the system setting is exactly "true"; an unset value gives
        // false.
        this.testLab = "true".equals(Settings.System.getString(context.getContentResolver(), "firebase.test.lab"));
        this.otherCachedFlag = Boolean.FALSE;
    }

    /**
     * Calendar fields 11 to 14 are hour of day, minute, second and millisecond, so the result is
     * local midnight of the current day.
     */
    public static long startOfDayMillis() {
        Calendar instance = Calendar.getInstance();
        instance.set(11, 0);
        instance.set(12, 0);
        instance.set(13, 0);
        instance.set(14, 0);
        return instance.getTimeInMillis();
    }

    public final void setCalibrationGuideEnabled(boolean z) {
        PrefsUtil.putBoolean(this.preferences, "CALIBRATION_GUIDE_ENABLED", z);
    }

    public final AmazonPopupState getAmazonPopupState() {
        AmazonPopupState nonAmazon = AmazonPopupState.nonAmazon;
        // The state is stored by enum name, so a name not found among the values falls back to
        // nonAmazon.
        String string = this.preferences.getString("PREFS_AMAZON_POPUP_STATE", "nonAmazon");
        for (AmazonPopupState popupState : AmazonPopupState.values()) {
            if (popupState.name().equals(string)) {
                return popupState;
            }
        }
        return AmazonPopupState.nonAmazon;
    }

    public final EmailData getCreateAccountData() {
        SharedPreferences sharedPreferences = this.preferences;
        Object obj = null;
        String string = sharedPreferences.getString("PREFS_CREATE_ACCOUNT_DATA", (String) null);
        try {
            obj = new Gson().fromJson(string, EmailData.class);
        } catch (Exception unused) {
            // Clearing the key means a corrupt JSON value is discarded and later calls return null
            // without parsing again.
            sharedPreferences.edit().putString("PREFS_CREATE_ACCOUNT_DATA", (String) null).apply();
        }
        return (EmailData) obj;
    }

    public final SensorSelection getLastConnectedDevice() {
        SensorSelection sensorSelection = null;
        SharedPreferences sharedPreferences = this.preferences;
        String string = sharedPreferences.getString("PREFS_LAST_CONNECTED_DEVICE", (String) null);
        try {
            SensorSelection parsedSelection = (SensorSelection) new Gson().fromJson(string, SensorSelection.class);
            // A stored selection whose name is null is treated as no selection and gives null.
            if (parsedSelection.name != null) {
                sensorSelection = parsedSelection;
            }
        } catch (Exception unused) {
            sharedPreferences.edit().putString("PREFS_LAST_CONNECTED_DEVICE", (String) null).apply();
        }
        return sensorSelection;
    }

    public final RegistrationData getRegistrationData() {
        SharedPreferences sharedPreferences = this.preferences;
        Object obj = null;
        String string = sharedPreferences.getString("REGISTRATION_DATA", (String) null);
        // With nothing stored, parsing is skipped and null is returned without touching the
        // preferences.
        if (string != null) {
            try {
                obj = new Gson().fromJson(string, RegistrationData.class);
            } catch (Exception e) {
                sharedPreferences.edit().putString("REGISTRATION_DATA", (String) null).apply();
                e.printStackTrace();
            }
        }
        return (RegistrationData) obj;
    }

    public final Units getUnits() {
        if (this.unitsCache == null) {
            // The stored value is an ordinal with default 1, so reordering Units changes
            // the meaning of saved values. It is cached after the first read.
            this.unitsCache = Units.values()[this.preferences.getInt("UNITS", 1)];
        }
        return this.unitsCache;
    }

    public final void incrementPurchaseMenuAnimationCounter() {
        // For example, a counter of 3 stored with today's midnight becomes 4, while the same
        // counter stored with yesterday's midnight restarts at 1. The date is rewritten on every
        // call.
        long startOfDayMillis = startOfDayMillis();
        SharedPreferences sharedPreferences = this.preferences;
        int i = 0;
        // The counter restarts on a new day
        if (startOfDayMillis <= sharedPreferences.getLong("PREFS_PURCHASE_MENU_ANIMATION_DATE", 0)) {
            i = sharedPreferences.getInt("PREFS_PURCHASE_MENU_ANIMATION_COUNTER", 0);
        }
        sharedPreferences.edit().putLong("PREFS_PURCHASE_MENU_ANIMATION_DATE", startOfDayMillis).putInt("PREFS_PURCHASE_MENU_ANIMATION_COUNTER", i + 1).apply();
    }

    public final boolean isCalibrationGuideEnabled() {
        // The guide is on until it is explicitly disabled.
        return this.preferences.getBoolean("CALIBRATION_GUIDE_ENABLED", true);
    }

    public final void setAmazonPopupState(AmazonPopupState amazonPopupState) {
        // Stored by name, so reordering AmazonPopupState keeps saved values valid, but renaming a
        // constant makes the getter fall back to nonAmazon.
        this.preferences.edit().putString("PREFS_AMAZON_POPUP_STATE", amazonPopupState.name()).apply();
    }

    public final void setCreateAccountData(EmailData emailData) {
        this.preferences.edit().putString("PREFS_CREATE_ACCOUNT_DATA", new Gson().toJson(emailData)).apply();
    }

    /**
     * Whether the app may connect to the last wireless device by itself (IntroActivity turns it off
     * once a USB device connects).
     */
    public final void setAutoConnect(boolean z) {
        PrefsUtil.putBoolean(this.preferences, "PREFS_AUTO_CONNECT", z);
    }

    public final void setFinishedSetup(boolean z) {
        PrefsUtil.putBoolean(this.preferences, "FINISHED_SETUP", z);
    }

    public final void setLastConnectedDevice(SensorSelection sensorSelection) {
        // Gson's JSON here is what getLastConnectedDevice parses back, so the two must use the
        // same SensorSelection shape.
        this.preferences.edit().putString("PREFS_LAST_CONNECTED_DEVICE", new Gson().toJson(sensorSelection)).apply();
    }

    public final void setUiSelectedDevice(String str) {
        this.preferences.edit().putString("PREFS_UI_SELECTED_DEVICE", str).apply();
    }

    public final void requestLocationPermission() {
        // This only ever records true; nothing in this class resets the flag.
        PrefsUtil.putBoolean(this.preferences, "PREFS_REQUESTED_LOCATION_PERMISSION", true);
    }
}
