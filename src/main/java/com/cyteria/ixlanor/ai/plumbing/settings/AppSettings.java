/*
 * Gives typed getters and setters over one SharedPreferences file opened through the Settings base
 * class, plus a read of a boolean flag in a second, legacy file. Plain flags and numbers are
 * stored directly. Registration objects and three RemoteEvent states are stored as Gson JSON
 * strings. Every write goes through apply(), which saves asynchronously. The two registration
 * readers clear a stored entry that fails to parse, while the RemoteEvent readers let parse errors
 * reach the caller. Several methods combine flags, such as the first-time-user check and the intro
 * check.
 */
package com.cyteria.ixlanor.ai.plumbing.settings;

import android.content.Context;
import android.content.SharedPreferences;
import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.cyteria.ixlanor.ai.plumbing.presentation.MainActivity;
import com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration.RegistrationObject;
import com.cyteria.ixlanor.ai.plumbing.remoteconfig.RemoteEvent;

/**
 * Typed access to the INWALL_SETTINGS preferences, plus a read-only look at the CYTERIA_PREFS file
 * for a legacy finished-tutorial flag.
 */
public class AppSettings extends Settings {

    /**
     * Public, so other code can refer to the same units key.
     */
    public static final String PREFS_UNITS = "UNITS";
    private static final String PREFS_NAME = "INWALL_SETTINGS";
    private static final String LEGACY_PREFS_NAME = "CYTERIA_PREFS";
    /**
     * The key is built from MainActivity's simple name plus ".finished_tutorial", so renaming that
     * class changes which legacy key is read.
     */
    private static final String LEGACY_FINISHED_TUTORIAL_FLAGS = MainActivity.class.getSimpleName() + ".finished_tutorial";

    private static final String PREFS_EULA_VERSION = "EULA_VERSION";
    private static final String PREFS_INTRO_COMPLETED = "INTRO_COMPLETED";
    private static final String PREFS_IS_FTU = "IS_FTU";
    private static final String PREFS_CALIBRATION_GUIDE_ENABLED = "CALIBRATION_GUIDE_ENABLED";
    private static final String PREFS_FINISHED_SETUP = "FINISHED_SETUP";
    private static final String PREFS_REGISTRATION_DATA = "REGISTRATION_DATA";
    private static final String PREFS_REGISTRATION_LATER_DATA = "REGISTRATION_LATER_DATA";
    private static final String PREFS_REGISTRATION_KEY = "PREFS_REGISTRATION_KEY";
    private static final String PREFS_REMOTE_MARKETING_EVENT_STATE_JSON = "REMOTE_MARKETING_EVENT_STATE";
    private static final String PREFS_REMOTE_RATE_US_EVENT_STATE_JSON = "REMOTE_RATE_US_EVENT_STATE";
    private static final String PREFS_REMOTE_SURVEY_EVENT_STATE_JSON = "REMOTE_SURVEY_EVENT_STATE";
    private static final String PREFS_TOOLTIP_ACTIVATED = "TOOLTIP_ACTIVATED";
    private static final String PREFS_SUPPORT_LATER_DATA = "SUPPORT_LATER_DATA";
    /**
     * Acceptance counts only while the stored version is at least this. Raising it to 4 makes
     * users who accepted version 3 fail isAcceptedEula, so shouldShowIntro returns true for them
     * again.
     */
    private static final int EULA_VERSION = 3;
    private SharedPreferences _legacySharedPrefs;
    private final boolean _isUnderTest;

    private Units _units;

    public AppSettings(Context context) {
        super(context, PREFS_NAME);
        // True only when the system setting "firebase.test.lab" reads exactly "true". It is read
        // once here and cached for the object's lifetime.
        _isUnderTest = "true".equals(android.provider.Settings.System.getString(context.getContentResolver(), "firebase.test.lab"));
        // Mode 0 is MODE_PRIVATE. This file is only read, never written, by this class.
        _legacySharedPrefs = context.getSharedPreferences(LEGACY_PREFS_NAME, 0);
    }

    public Units getUnits() {
        // The value is read once and cached. It is stored by enum ordinal, so reordering Units
        // changes what saved values mean, and an ordinal out of range throws. INCHES is the
        // default.
        if (_units == null)
            _units = Units.values()[getPrefs().getInt(PREFS_UNITS, Units.INCHES.ordinal())];

        return _units;
    }

    public void setUnits(@NonNull Units units) {
        // The cache is updated before the asynchronous write, so getUnits returns the new value at
        // once.
        _units = units;
        getPrefs().edit().putInt(PREFS_UNITS, _units.ordinal()).apply();
    }

    public void enableCalibrationGuide(boolean enable) {
        getPrefs().edit().putBoolean(PREFS_CALIBRATION_GUIDE_ENABLED, enable).apply();
    }

    public boolean isCalibrationGuideEnabled() {
        // Defaults to enabled when the flag was never written.
        return getPrefs().getBoolean(PREFS_CALIBRATION_GUIDE_ENABLED, true);
    }

    public boolean isAcceptedEula() {
        return getPrefs().getInt(PREFS_EULA_VERSION, 0) >= EULA_VERSION;
    }

    public void setAcceptedEula() {
        getPrefs().edit().putInt(PREFS_EULA_VERSION, EULA_VERSION).apply();
    }

    public String getRegistrationKey() {
        // Returns null until a key has been set.
        return getPrefs().getString(PREFS_REGISTRATION_KEY, null);
    }

    public void setRegisterLaterData(RegistrationObject registration) {
        // Stored as Gson JSON and read back by getRegisterLaterData.
        getPrefs().edit().putString(PREFS_REGISTRATION_LATER_DATA, new Gson().toJson(registration)).apply();
    }

    public RegistrationObject getRegisterLaterData() {
        RegistrationObject registrationObject = null;
        String registrationDataJson = getPrefs().getString(PREFS_REGISTRATION_LATER_DATA, null);
        if (registrationDataJson != null) {
            try {
                Gson gson = new Gson();
                // If parsing throws, the entry is set to null, which removes it, and the method
                // returns null. A corrupt value is therefore dropped rather than retried.
                registrationObject = gson.fromJson(registrationDataJson, RegistrationObject.class);
            } catch (Exception e) {
                // Cache was corrupted, don't read it again
                getPrefs().edit().putString(PREFS_REGISTRATION_LATER_DATA, null).apply();
                e.printStackTrace();
            }
        }
        return registrationObject;
    }

    public void setTooltipActivated(boolean activate) {
        getPrefs().edit().putBoolean(PREFS_TOOLTIP_ACTIVATED, activate).apply();
    }

    public boolean isTooltipActivated() {
        return getPrefs().getBoolean(PREFS_TOOLTIP_ACTIVATED, true);
    }

    public void setRegistrationKey(String registrationKey) {
        getPrefs().edit().putString(PREFS_REGISTRATION_KEY, registrationKey).apply();
    }

    public void setRegistrationData(RegistrationObject registration) {
        getPrefs().edit().putString(PREFS_REGISTRATION_DATA, new Gson().toJson(registration)).apply();
    }

    public RegistrationObject getRegistrationData() {
        RegistrationObject registrationObject = null;
        String registrationDataJson = getPrefs().getString(PREFS_REGISTRATION_DATA, null);
        if (registrationDataJson != null) {
            try {
                Gson gson = new Gson();
                // The same recovery as getRegisterLaterData: a value that fails to parse is
                // removed and null is returned.
                registrationObject = gson.fromJson(registrationDataJson, RegistrationObject.class);
            } catch (Exception e) {
                // Cache was corrupted, don't read it again
                getPrefs().edit().putString(PREFS_REGISTRATION_DATA, null).apply();
                e.printStackTrace();
            }
        }
        return registrationObject;
    }

    public boolean isUserRegistered() {
        // This parses the stored JSON on each call, so corrupt registration data counts as
        // unregistered and is cleared as a side effect.
        return getRegistrationData() != null;
    }

    public void setFinishedSetup() {
        getPrefs().edit().putBoolean(PREFS_FINISHED_SETUP, true).apply();
    }

    public boolean isFinishedSetup() {
        return getPrefs().getBoolean(PREFS_FINISHED_SETUP, false);
    }

    public boolean shouldShowCalibrationGuidance() {
        return isCalibrationGuideEnabled();
    }

    public void setNotFirstTimeUser() {
        getPrefs().edit().putBoolean(PREFS_IS_FTU, false).apply();
    }

    public boolean isFirstTimeUser() {
        // The user counts as first-time only if IS_FTU is unset or true and the legacy tutorial
        // flag is false. A user who upgrades with that legacy flag set is never first-time, even
        // though IS_FTU was never written.
        return getPrefs().getBoolean(PREFS_IS_FTU, true) && !hasPerformedUpgradeLegacy();
    }

    public void setIntroCompleted() {
        getPrefs().edit().putBoolean(PREFS_INTRO_COMPLETED, true).apply();
    }

    public boolean isIntroCompleted() {
        return getPrefs().getBoolean(PREFS_INTRO_COMPLETED, false);
    }

    public boolean shouldShowIntro() {
        // The intro is shown if either step is missing. A user who completed the intro but
        // accepted an older EULA version still sees it.
        return !isIntroCompleted() || !isAcceptedEula();
    }

    public boolean hasPerformedUpgradeLegacy() {
        return _legacySharedPrefs.getBoolean(LEGACY_FINISHED_TUTORIAL_FLAGS, false);
    }

    public boolean isUnderTest() {
        return _isUnderTest;
    }

    public RemoteEvent getMarketingRemoteEventState() {
        String jsonMarketing = getPrefs().getString(PREFS_REMOTE_MARKETING_EVENT_STATE_JSON, null);
        // A missing entry gives null. Malformed JSON is not caught here, so the Gson exception
        // reaches the caller and the entry stays in storage.
        return jsonMarketing == null ? null : new Gson().fromJson(jsonMarketing, RemoteEvent.class);
    }

    public void setMarketingRemoteEventState(RemoteEvent event) {
        getPrefs().edit().putString(PREFS_REMOTE_MARKETING_EVENT_STATE_JSON, new Gson().toJson(event)).apply();
    }

    public RemoteEvent getRateUsEventState() {
        String jsonRateUs = getPrefs().getString(PREFS_REMOTE_RATE_US_EVENT_STATE_JSON, null);
        // The same load pattern as the marketing state, under the rate-us key.
        return jsonRateUs == null ? null : new Gson().fromJson(jsonRateUs, RemoteEvent.class);
    }

    public void setRateUsRemoteEventState(RemoteEvent event) {
        getPrefs().edit().putString(PREFS_REMOTE_RATE_US_EVENT_STATE_JSON, new Gson().toJson(event)).apply();
    }

    public RemoteEvent getSurveyEventState() {
        String jsonSurvey = getPrefs().getString(PREFS_REMOTE_SURVEY_EVENT_STATE_JSON, null);
        // RemoteEventSurvey's constructor reads this. A null result makes it build a new state
        // with a count of 0.
        return jsonSurvey == null ? null : new Gson().fromJson(jsonSurvey, RemoteEvent.class);
    }

    public void setSurveyEventState(RemoteEvent event) {
        // Each call replaces the whole stored JSON. RemoteEventSurvey.saveState calls this after
        // every counted event and every positive trigger.
        getPrefs().edit().putString(PREFS_REMOTE_SURVEY_EVENT_STATE_JSON, new Gson().toJson(event)).apply();
    }
}
