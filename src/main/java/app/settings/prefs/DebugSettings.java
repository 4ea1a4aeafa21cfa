/*
 * Debug and tuning options stored in the "DEBUG_SETTINGS" preferences file. Each getter first
 * calls isDebugItemEnabled, which needs the user service's refreshRecorderFlag() to be true and
 * the key to appear in debugItemKeys. When the gate is closed, a hard-coded default is returned
 * without reading preferences. When it is open, most values are read once and kept in a nullable
 * field, so later preference writes are not seen unless that field is also updated, as
 * setBathRecEnabled does.
 */
package app.settings.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.analytics.AnalyticsLogger;
import app.heap.PrefsUtil;
import app.recording.dialogs.BatchDetails;
import com.google.gson.Gson;
import com.ixlanor.ai.sdk.cyteria.SensorType;
import com.cyteria.ixlanor.ai.plumbing.user.UserService;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class DebugSettings extends PreferencesStore {
    public Boolean cachedFlag;
    public Boolean secondCachedFlag;
    public Boolean sendScreenshotsToFirebase;
    public Boolean saveScreenshotsByDeviceId;
    public Boolean thirdCachedFlag;
    public Boolean fourthCachedFlag;
    public Float diElectricConst;
    public Boolean debugRawData;
    public Integer pointDropPercentage;
    public Integer edgesPercentage;
    public Float pointSize;
    public Float pointDist;
    public Boolean rawDataRandEnabled;
    public Boolean interpolationEnabled;
    public Boolean newRawDataEnabled;
    public Boolean signalRecEnabled;
    public Boolean bathRecEnabled;
    public Boolean recordingModeEnabled;
    public Integer fpsLimitation;
    public Boolean cyteriaBatteryStatusShown;

    /**
     * Each string is both the gate name and the preference key, so the spelling must match the
     * getter's literal exactly. A getter whose key is absent from this list always returns its
     * default.
     */
    public final List<String> debugItemKeys = Arrays.asList(new String[]{"ENABLE_SWEEP_AXIS_DEBUG", "SHOW_BATTERY_STATUS", "SEND_SCREENSHOTS_TO_FIREBASE", "SAVE_SCREENSHOTS_BY_DEVICEID", "SHOW_DEBUG_DATA", "DI_ELECTRIC_CONST", "DEBUG_RAW_DATA", "POINT_DROP_PRECENTAGE", "EDGES_PRECENTAGE", "POINT_SIZE", "POINT_DIST", "ENABLE_RAW_DATA_RAND", "ENABLE_INTERPOLATION", "ENABLE_NEW_RAW_DATA", "ENABLE_SIGNAL_REC", "ENABLE_BATH_REC", "CHECKED_DEBUG_ITEMS", "SHOW_EXPERT_WITH_SCALE", "PERMISSION_BENCHMARK_MONITOR", "ENABLE_RECORDING_MODE", "FPS_LIMITATION", "PREFS_SHOW_CYTERIA_BATTERY_STATUS"});
    public boolean debugFlag = true;
    public final UserService userService;
    public Boolean enableAnalytics;

    public final BatchDetails getBatchRecData() {
        SharedPreferences sharedPreferences = this.preferences;
        BatchDetails batchDetails = null;
        try {
            String string = sharedPreferences.getString("BATCH_REC_DATA", (String) null);
            // When nothing is stored, null is returned without parsing.
            if (string != null) {
                batchDetails = (BatchDetails) new Gson().fromJson(string, BatchDetails.class);
            }
            return batchDetails;
        } catch (Exception e) {
            e.printStackTrace();
            sharedPreferences.edit().putString("BATCH_REC_DATA", (String) null).apply();
            return null;
        }
    }

    public final Set<String> getCheckedDebugItems() {
        if (isDebugItemEnabled("CHECKED_DEBUG_ITEMS")) {
            // The default empty set is only used when the key has never been written.
            return this.preferences.getStringSet("CHECKED_DEBUG_ITEMS", new HashSet());
        }
        return new HashSet();
    }

    public final float getDiElectricConst() {
        if (isDebugItemEnabled("DI_ELECTRIC_CONST")) {
            if (this.diElectricConst == null) {
                // -1.0f is both the stored default and the value when the gate is closed, so
                // callers cannot tell an unset constant from a disabled one.
                this.diElectricConst = Float.valueOf(this.preferences.getFloat("DI_ELECTRIC_CONST", -1.0f));
            }
            return this.diElectricConst.floatValue();
        }
        return -1.0f;
    }

    public final int getEdgesPercentage() {
        if (isDebugItemEnabled("EDGES_PRECENTAGE")) {
            if (this.edgesPercentage == null) {
                // 50 is used both as the stored default and when the gate is closed.
                this.edgesPercentage = Integer.valueOf(this.preferences.getInt("EDGES_PRECENTAGE", 50));
            }
            return this.edgesPercentage.intValue();
        }
        return 50;
    }

    public final boolean isRawDataRandEnabled(SensorType sensorType) {
        boolean z;
        // The default depends on the sensor: USB defaults to on, other types to off.
        if (sensorType == SensorType.USB) {
            z = true;
        } else {
            z = false;
        }
        if (isDebugItemEnabled("ENABLE_RAW_DATA_RAND")) {
            Boolean bool = this.rawDataRandEnabled;
            // Unlike the other getters, this reads preferences on every call, because
            // rawDataRandEnabled is never assigned here.
            if (bool == null) {
                return this.preferences.getBoolean("ENABLE_RAW_DATA_RAND", z);
            }
            return bool.booleanValue();
        } else if (z) {
            return true;
        } else {
            return false;
        }
    }

    public final int getFpsLimitation() {
        if (isDebugItemEnabled("FPS_LIMITATION")) {
            if (this.fpsLimitation == null) {
                SensorType sensorType = SensorType.USB;
                // The first read is cached, so a later write to FPS_LIMITATION is not seen by this
                // instance.
                this.fpsLimitation = Integer.valueOf(this.preferences.getInt("FPS_LIMITATION", 7));
            }
            return this.fpsLimitation.intValue();
        }
        SensorType sensorType = SensorType.USB;
        return 7;
    }

    public final float getPointDist() {
        if (isDebugItemEnabled("POINT_DIST")) {
            if (this.pointDist == null) {
                // The first value read is kept for the lifetime of this instance.
                this.pointDist = Float.valueOf(this.preferences.getFloat("POINT_DIST", 0.758f));
            }
            return this.pointDist.floatValue();
        }
        return 0.758f;
    }

    public final int getPointDropPercentage() {
        if (isDebugItemEnabled("POINT_DROP_PRECENTAGE")) {
            if (this.pointDropPercentage == null) {
                // 0 is returned both when the gate is closed and when nothing is stored.
                this.pointDropPercentage = Integer.valueOf(this.preferences.getInt("POINT_DROP_PRECENTAGE", 0));
            }
            return this.pointDropPercentage.intValue();
        }
        return 0;
    }

    public final float getPointSize() {
        if (isDebugItemEnabled("POINT_SIZE")) {
            if (this.pointSize == null) {
                // The stored value or 2.355f is cached here on the first open-gate read.
                this.pointSize = Float.valueOf(this.preferences.getFloat("POINT_SIZE", 2.355f));
            }
            return this.pointSize.floatValue();
        }
        return 2.355f;
    }

    public final boolean isDebugItemEnabled(String str) {
        // refreshRecorderFlag() is called on every gate check, before the key lookup. Both
        // conditions must hold; for example, a listed key still returns false while the flag is
        // false.
        if (!this.userService.refreshRecorderFlag() || !this.debugItemKeys.contains(str)) {
            return false;
        }
        return true;
    }

    public final boolean isDebugRawData() {
        if (isDebugItemEnabled("DEBUG_RAW_DATA")) {
            if (this.debugRawData == null) {
                // Cached after the first read; defaults to false whether the gate is open or
                // closed.
                this.debugRawData = Boolean.valueOf(this.preferences.getBoolean("DEBUG_RAW_DATA", false));
            }
            return this.debugRawData.booleanValue();
        }
        return false;
    }

    public final boolean isBathRecEnabled() {
        if (isDebugItemEnabled("ENABLE_BATH_REC")) {
            if (this.bathRecEnabled == null) {
                this.bathRecEnabled = Boolean.valueOf(this.preferences.getBoolean("ENABLE_BATH_REC", false));
            }
            return this.bathRecEnabled.booleanValue();
        }
        return false;
    }

    public final boolean isInterpolationEnabled() {
        if (isDebugItemEnabled("ENABLE_INTERPOLATION")) {
            if (this.interpolationEnabled == null) {
                this.interpolationEnabled = Boolean.valueOf(this.preferences.getBoolean("ENABLE_INTERPOLATION", false));
            }
            return this.interpolationEnabled.booleanValue();
        }
        return false;
    }

    public final boolean isNewRawDataEnabled() {
        if (isDebugItemEnabled("ENABLE_NEW_RAW_DATA")) {
            if (this.newRawDataEnabled == null) {
                this.newRawDataEnabled = Boolean.valueOf(this.preferences.getBoolean("ENABLE_NEW_RAW_DATA", false));
            }
            return this.newRawDataEnabled.booleanValue();
        }
        return false;
    }

    public final boolean isSignalRecEnabled() {
        if (isDebugItemEnabled("ENABLE_SIGNAL_REC")) {
            if (this.signalRecEnabled == null) {
                this.signalRecEnabled = Boolean.valueOf(this.preferences.getBoolean("ENABLE_SIGNAL_REC", false));
            }
            return this.signalRecEnabled.booleanValue();
        }
        return false;
    }

    public final boolean isRecordingModeEnabled() {
        if (isDebugItemEnabled("ENABLE_RECORDING_MODE")) {
            if (this.recordingModeEnabled == null) {
                this.recordingModeEnabled = Boolean.valueOf(this.preferences.getBoolean("ENABLE_RECORDING_MODE", false));
            }
            return this.recordingModeEnabled.booleanValue();
        }
        return false;
    }

    public final boolean isCyteriaBatteryStatusShown() {
        if (isDebugItemEnabled("PREFS_SHOW_CYTERIA_BATTERY_STATUS")) {
            if (this.cyteriaBatteryStatusShown == null) {
                this.cyteriaBatteryStatusShown = Boolean.valueOf(this.preferences.getBoolean("PREFS_SHOW_CYTERIA_BATTERY_STATUS", false));
            }
            return this.cyteriaBatteryStatusShown.booleanValue();
        }
        return false;
    }

    public final boolean isSendScreenshotsToFirebase() {
        if (isDebugItemEnabled("SEND_SCREENSHOTS_TO_FIREBASE")) {
            if (this.sendScreenshotsToFirebase == null) {
                this.sendScreenshotsToFirebase = Boolean.valueOf(this.preferences.getBoolean("SEND_SCREENSHOTS_TO_FIREBASE", false));
            }
            return this.sendScreenshotsToFirebase.booleanValue();
        }
        return false;
    }

    public final boolean isSaveScreenshotsByDeviceId() {
        if (isDebugItemEnabled("SAVE_SCREENSHOTS_BY_DEVICEID")) {
            if (this.saveScreenshotsByDeviceId == null) {
                // This default is true when the gate is open but false when it is closed, unlike
                // the other boolean items here.
                this.saveScreenshotsByDeviceId = Boolean.valueOf(this.preferences.getBoolean("SAVE_SCREENSHOTS_BY_DEVICEID", true));
            }
            return this.saveScreenshotsByDeviceId.booleanValue();
        }
        return false;
    }

    public final void setBathRecEnabled(boolean z) {
        // The cache is set before the write, so this instance sees the new value at once, even
        // before apply() finishes.
        this.bathRecEnabled = Boolean.valueOf(z);
        PrefsUtil.putBoolean(this.preferences, "ENABLE_BATH_REC", z);
    }

    public DebugSettings(Context context, UserService userService, AnalyticsLogger analyticsLogger) {
        // The user service must be set before any getter runs, because every gate check calls it.
        super(context, "DEBUG_SETTINGS");
        this.userService = userService;
        // This field is always null at this point, so the stored analytics switch is read once,
        // with a default of true.
        if (this.enableAnalytics == null) {
            this.enableAnalytics = Boolean.valueOf(this.preferences.getBoolean("PREFS_ENABLE_ANALYTICS", true));
        }
        this.enableAnalytics.booleanValue();
    }
}
