/*
 * Holds debug and recorder options in their own preference store and gates nearly every read on
 * the signed-in user. A gated getter first asks isDebugOptionEnabled, which needs a recorder user
 * and the key in _recorderPermissionsList; if that fails it returns a fixed default without
 * touching storage. When allowed, the value is read once into a nullable field and served from
 * that field afterwards. Setters update the field and write with apply without any permission
 * check, so a value saved earlier shows up once the user qualifies. Batch recording data is kept
 * as a Gson JSON string, and the start-dialog flag lives only in memory.
 */
package com.cyteria.ixlanor.ai.plumbing.settings;

import android.content.Context;

import com.google.gson.Gson;
import com.cyteria.ixlanor.ai.plumbing.logic.recording.batchdetails.BatchRecordingDataEntity;
import com.cyteria.ixlanor.ai.plumbing.user.SignedInUser;
import com.cyteria.ixlanor.ai.plumbing.user.UserService;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DebugSettings extends Settings {
    private static final String PREFS_NAME = "DEBUG_SETTINGS";
    private static final String PERMISSION_SKIP_GUIDANCE_VIDEO = "PERMISSION_SKIP_GUIDANCE_VIDEO";
    private static final String PERMISSION_BENCHMARK_MONITOR = "PERMISSION_BENCHMARK_MONITOR";
    private static final String PERMISSION_FIREBASE_LOGIN = "PERMISSION_FIREBASE_LOGIN";
    /**
     * These key names are public so code listening through registerListener can match the changed
     * key against them.
     */
    public static final String PREFS_BATCH_REC_DATA = "BATCH_REC_DATA";
    public static final String PREFS_ENABLE_BATCH_REC = "ENABLE_BATH_REC";
    public static final String PREFS_ENABLE_SIGNAL_REC = "ENABLE_SIGNAL_REC";
    public static final String PREFS_ENABLE_NEW_RAW_DATA = "ENABLE_NEW_RAW_DATA";
    public static final String PREFS_ENABLE_INTERPOLATION = "ENABLE_INTERPOLATION";
    public static final String PREFS_ENABLE_RAW_DATA_RAND = "ENABLE_RAW_DATA_RAND";
    public static final String PREFS_POINT_DIST = "POINT_DIST";
    public static final String PREFS_POINT_SIZE = "POINT_SIZE";
    public static final String PREFS_EDGES_PRECENTAGE = "EDGES_PRECENTAGE";
    public static final String PREFS_POINT_DROP_PRECENTAGE = "POINT_DROP_PRECENTAGE";
    public static final String PREFS_DEBUG_RAW_DATA = "DEBUG_RAW_DATA";
    public static final String PREFS_ENABLE_SWEEP_AXIS_DEBUG = "ENABLE_SWEEP_AXIS_DEBUG";
    public static final String PREFS_SHOW_BATTERY_STATUS = "SHOW_BATTERY_STATUS";
    public static final String PREFS_DI_ELECTRIC_CONST = "DI_ELECTRIC_CONST";
    public static final String PREFS_SHOW_DEBUG_DATA = "SHOW_DEBUG_DATA";

    public static final String PREFS_SEND_SCREENSHOTS_TO_FIREBASE = "SEND_SCREENSHOTS_TO_FIREBASE";
    public static final String PREFS_SAVE_SCREENSHOTS_BY_DEVICEID = "SAVE_SCREENSHOTS_BY_DEVICEID";
    public static final String PREF_SHOW_EXPERT_WITH_SCALE = "SHOW_EXPERT_WITH_SCALE";
    /**
     * Stored as a string set rather than a single flag.
     */
    public static final String PREFS_CHECKED_DEBUG_ITEMS = "CHECKED_DEBUG_ITEMS";
    public static final String PREFS_RECORDER_NAME = "RECORDER_NAME";

    public static final String PREFS_DISABLE_FPS_LIMITATION = "DISABLE_FPS_LIMITATION";

    /**
     * Each default serves twice: as the storage fallback when a permitted key was never written,
     * and as the value returned outright when the gate denies.
     */
    public static final float DEFAULT_POINT_DIST = 0.758f;
    public static final float DEFAULT_POINT_SIZE = 2.355f;
    public static final int DEFAULT_POINT_DROP_PERCENTAGE = 0;
    public static final boolean DEFAULT_ENABLE_RAW_DATA_RAND = true;
    public static final boolean DEFAULT_ENABLE_RAW_DATA_INTERPOLATION = false;

    /**
     * Queried on every gated read, so signing in or out changes results at once without clearing
     * any cached field.
     */
    private final UserService _userService;

    /**
     * A null field means not yet read; once filled it is returned without rereading storage, so
     * writes to the same store made by another instance or by direct edits are not seen here.
     */
    private Boolean _uploadScreenshots;
    private Boolean _uploadScreenshotsByDeviceId;
    private Boolean _debugRawData;
    private Boolean _enableSignalRecording;
    private Boolean _enableBatchRecording;
    private Boolean _enableNewRawData;
    private Boolean _enableInterpolation;
    private Boolean _enableSweepAxisDebug;
    private Boolean _enableRawDataRand;
    /**
     * The Float and Integer wrappers follow the same null-means-unread rule and are unboxed when a
     * getter returns them.
     */
    private Float _pointDist;
    private Float _pointSize;
    private Integer _pointDropPercentage;
    private Integer _edgePercentage;
    private Float _diElectricConst;
    private Boolean _showBatteryStatus;
    private Boolean _showDebugData;
    /**
     * Primitive and never saved, so every new instance starts at true and a change is lost along
     * with the instance.
     */
    private boolean _shouldShowBatchDataDialogOnStart = true;
    private Boolean _showExpertWithScale;
    private String _recorderName;
    private Boolean _disableFPSLimitation;

    // Debug options available to a signed-in recorder user.
    private List<String> _recorderPermissionsList = Arrays.asList(
            PREFS_ENABLE_SWEEP_AXIS_DEBUG,
            PREFS_SHOW_BATTERY_STATUS,
            PREFS_SEND_SCREENSHOTS_TO_FIREBASE,
            PREFS_SAVE_SCREENSHOTS_BY_DEVICEID,
            PREFS_SHOW_DEBUG_DATA,
            PREFS_DI_ELECTRIC_CONST,
            PREFS_DEBUG_RAW_DATA,
            PREFS_POINT_DROP_PRECENTAGE,
            PREFS_EDGES_PRECENTAGE,
            PREFS_POINT_SIZE,
            PREFS_POINT_DIST,
            PREFS_ENABLE_RAW_DATA_RAND,
            PREFS_ENABLE_INTERPOLATION,
            PREFS_ENABLE_NEW_RAW_DATA,
            PREFS_ENABLE_SIGNAL_REC,
            PREFS_ENABLE_BATCH_REC,
            PREFS_CHECKED_DEBUG_ITEMS,
            PREF_SHOW_EXPERT_WITH_SCALE,
            PERMISSION_BENCHMARK_MONITOR,
            PERMISSION_SKIP_GUIDANCE_VIDEO,
            PREFS_RECORDER_NAME,
            PREFS_DISABLE_FPS_LIMITATION
    );

    /**
     * A missing user counts as not a recorder rather than causing a failure.
     */
    private boolean isRecorderUser() {
        SignedInUser signedInUser = _userService.getSignedInUser();
        return signedInUser != null && signedInUser.isRecorder();
    }

    /**
     * Both parts must hold: a recorder is still denied any key absent from the list, and the list
     * is scanned linearly on each call.
     */
    private boolean isRecorderAllowed(String preferenceName) {
        return isRecorderUser() && _recorderPermissionsList.contains(preferenceName);
    }

    /**
     * Single gate used by every permission-checked getter, so changing the access rule here
     * changes all of them.
     */
    private boolean isDebugOptionEnabled(String preferenceName) {
        return isRecorderAllowed(preferenceName);
    }

    public DebugSettings(Context context, UserService userService) {
        super(context, PREFS_NAME);
        // Only the user service is kept; the context is handed to the base constructor to open the
        // store.
        _userService = userService;
    }

    /**
     * The gate is checked before the cache, so a value cached while permitted is hidden again,
     * with false returned, as soon as the user stops being a recorder.
     */
    public boolean isEnableSweepAxisDebug() {
        if (isDebugOptionEnabled(PREFS_ENABLE_SWEEP_AXIS_DEBUG)) {
            if (_enableSweepAxisDebug == null) {
                _enableSweepAxisDebug = getPrefs().getBoolean(PREFS_ENABLE_SWEEP_AXIS_DEBUG, false);
            }

            return _enableSweepAxisDebug;
        }

        return false;
    }

    /**
     * Writes even when the gate denies; the field is set first so a permitted read sees the new
     * value at once, while apply finishes the disk write in the background.
     */
    public void setEnableSweepAxisDebug(boolean enable) {
        _enableSweepAxisDebug = enable;
        getPrefs().edit().putBoolean(PREFS_ENABLE_SWEEP_AXIS_DEBUG, _enableSweepAxisDebug).apply();
    }

    public boolean isShowBatteryStatus() {
        if (isDebugOptionEnabled(PREFS_SHOW_BATTERY_STATUS)) {
            if (_showBatteryStatus == null) {
                _showBatteryStatus = getPrefs().getBoolean(PREFS_SHOW_BATTERY_STATUS, false);
            }

            return _showBatteryStatus;
        }

        return false;
    }

    public void setShowBatteryStatus(boolean enable) {
        _showBatteryStatus = enable;
        getPrefs().edit().putBoolean(PREFS_SHOW_BATTERY_STATUS, _showBatteryStatus).apply();
    }

    public boolean isFPSLimitationDisabled() {
        if (isDebugOptionEnabled(PREFS_DISABLE_FPS_LIMITATION)) {
            if (_disableFPSLimitation == null) {
                _disableFPSLimitation = getPrefs().getBoolean(PREFS_DISABLE_FPS_LIMITATION, false);
            }

            return _disableFPSLimitation;
        }

        return false;
    }

    public void setDisableFPSLimitation(boolean enable) {
        _disableFPSLimitation = enable;
        getPrefs().edit().putBoolean(PREFS_DISABLE_FPS_LIMITATION, enable).apply();
    }

    public boolean isUploadScreenshots() {
        if (isDebugOptionEnabled(PREFS_SEND_SCREENSHOTS_TO_FIREBASE)) {
            if (_uploadScreenshots == null) {
                _uploadScreenshots = getPrefs().getBoolean(PREFS_SEND_SCREENSHOTS_TO_FIREBASE, false);
            }

            return _uploadScreenshots;
        }

        return false;
    }

    public void setUploadScreenshots(boolean uploadScreenshots) {
        _uploadScreenshots = uploadScreenshots;
        getPrefs().edit().putBoolean(PREFS_SEND_SCREENSHOTS_TO_FIREBASE, _uploadScreenshots).apply();
    }

    public boolean isUploadScreenshotsByDeviceId() {
        if (isDebugOptionEnabled(PREFS_SAVE_SCREENSHOTS_BY_DEVICEID)) {
            if (_uploadScreenshotsByDeviceId == null) {
                // Unlike most flags here this falls back to true for a permitted user who never
                // set it, yet the denied path still returns false.
                _uploadScreenshotsByDeviceId = getPrefs().getBoolean(PREFS_SAVE_SCREENSHOTS_BY_DEVICEID, true);
            }

            return _uploadScreenshotsByDeviceId;
        }

        return false;
    }

    public void setShowExpertWithScale(boolean show) {
        _showExpertWithScale = show;
        getPrefs().edit().putBoolean(PREF_SHOW_EXPERT_WITH_SCALE, _showExpertWithScale).apply();
    }

    public boolean isShowExpertWithScale() {
        if (isDebugOptionEnabled(PREF_SHOW_EXPERT_WITH_SCALE)) {
            if (_showExpertWithScale == null) {
                _showExpertWithScale = getPrefs().getBoolean(PREF_SHOW_EXPERT_WITH_SCALE, false);
            }

            return _showExpertWithScale;
        }

        return false;
    }

    public void setUploadScreenshotsByDeviceId(boolean uploadScreenshots) {
        _uploadScreenshotsByDeviceId = uploadScreenshots;
        getPrefs().edit().putBoolean(PREFS_SAVE_SCREENSHOTS_BY_DEVICEID, _uploadScreenshotsByDeviceId).apply();
    }

    public boolean isShowDebugData() {
        if (isDebugOptionEnabled(PREFS_SHOW_DEBUG_DATA)) {
            if (_showDebugData == null) {
                // Also falls back to true when permitted and never set; denied users get false.
                _showDebugData = getPrefs().getBoolean(PREFS_SHOW_DEBUG_DATA, true);
            }

            return _showDebugData;
        }

        return false;
    }

    public void setShowDebugData(boolean uploadScreenshots) {
        _showDebugData = uploadScreenshots;
        getPrefs().edit().putBoolean(PREFS_SHOW_DEBUG_DATA, _showDebugData).apply();
    }

    /**
     * Returns -1 both when denied and when nothing was saved, so the value alone does not tell
     * those cases apart.
     */
    public float getDiElectricConst() {
        if (isDebugOptionEnabled(PREFS_DI_ELECTRIC_CONST)) {
            if (_diElectricConst == null) {
                // The int literal -1 widens to -1.0f as the float fallback.
                _diElectricConst = getPrefs().getFloat(PREFS_DI_ELECTRIC_CONST, -1);
            }

            return _diElectricConst;
        }

        return -1;
    }

    public void setDiElectricConst(float value) {
        _diElectricConst = value;
        getPrefs().edit().putFloat(PREFS_DI_ELECTRIC_CONST, _diElectricConst).apply();
    }

    public boolean isDebugRawData() {
        if (isDebugOptionEnabled(PREFS_DEBUG_RAW_DATA)) {
            if (_debugRawData == null) {
                _debugRawData = getPrefs().getBoolean(PREFS_DEBUG_RAW_DATA, false);
            }

            return _debugRawData;
        }

        return false;
    }

    public void setDebugRawData(boolean debugRawData) {
        _debugRawData = debugRawData;
        getPrefs().edit().putBoolean(PREFS_DEBUG_RAW_DATA, _debugRawData).apply();
    }

    public int getPointDropPercentage() {
        if (isDebugOptionEnabled(PREFS_POINT_DROP_PRECENTAGE)) {
            if (_pointDropPercentage == null) {
                _pointDropPercentage = getPrefs().getInt(PREFS_POINT_DROP_PRECENTAGE, DEFAULT_POINT_DROP_PERCENTAGE);
            }

            return _pointDropPercentage;
        }

        // Denied users get the same named default used as the storage fallback, so an unset value
        // and a denied read agree; getPointSize and getPointDist follow this too.
        return DEFAULT_POINT_DROP_PERCENTAGE;
    }

    public void setPointDropPercentage(int pointDropPercentage) {
        _pointDropPercentage = pointDropPercentage;
        getPrefs().edit().putInt(PREFS_POINT_DROP_PRECENTAGE, _pointDropPercentage).apply();
    }

    /**
     * The literal 50 appears twice, once as the storage fallback and once as the denied return, so
     * both must change together to keep the two paths equal.
     */
    public int getEdgePercentage() {
        if (isDebugOptionEnabled(PREFS_EDGES_PRECENTAGE)) {
            if (_edgePercentage == null) {
                _edgePercentage = getPrefs().getInt(PREFS_EDGES_PRECENTAGE, 50);
            }

            return _edgePercentage;
        }

        return 50;
    }

    public void setEdgePercentage(int edgePercentage) {
        _edgePercentage = edgePercentage;
        getPrefs().edit().putInt(PREFS_EDGES_PRECENTAGE, _edgePercentage).apply();
    }

    public float getPointSize() {
        if (isDebugOptionEnabled(PREFS_POINT_SIZE)) {
            if (_pointSize == null) {
                _pointSize = getPrefs().getFloat(PREFS_POINT_SIZE, DEFAULT_POINT_SIZE);
            }

            return _pointSize;
        }

        return DEFAULT_POINT_SIZE;
    }

    public void setPointSize(float pointSize) {
        _pointSize = pointSize;
        getPrefs().edit().putFloat(PREFS_POINT_SIZE, _pointSize).apply();
    }

    public float getPointDist() {
        if (isDebugOptionEnabled(PREFS_POINT_DIST)) {
            if (_pointDist == null) {
                _pointDist = getPrefs().getFloat(PREFS_POINT_DIST, DEFAULT_POINT_DIST);
            }

            return _pointDist;
        }

        return DEFAULT_POINT_DIST;
    }

    public void setPointDist(float pointDist) {
        _pointDist = pointDist;
        getPrefs().edit().putFloat(PREFS_POINT_DIST, _pointDist).apply();
    }

    /**
     * With the default true, a denied user gets true here, unlike the flags that fall back to
     * false.
     */
    public boolean getEnableRawDataRand() {
        if (isDebugOptionEnabled(PREFS_ENABLE_RAW_DATA_RAND)) {
            if (_enableRawDataRand == null) {
                _enableRawDataRand = getPrefs().getBoolean(PREFS_ENABLE_RAW_DATA_RAND, DEFAULT_ENABLE_RAW_DATA_RAND);
            }

            return _enableRawDataRand;
        }

        return DEFAULT_ENABLE_RAW_DATA_RAND;
    }

    public void setEnableRawDataRand(boolean value) {
        _enableRawDataRand = value;
        getPrefs().edit().putBoolean(PREFS_ENABLE_RAW_DATA_RAND, _enableRawDataRand).apply();
    }

    public boolean isEnableInterpolation() {
        if (isDebugOptionEnabled(PREFS_ENABLE_INTERPOLATION)) {
            if (_enableInterpolation == null) {
                _enableInterpolation = getPrefs().getBoolean(PREFS_ENABLE_INTERPOLATION, DEFAULT_ENABLE_RAW_DATA_INTERPOLATION);
            }

            return _enableInterpolation;
        }

        return DEFAULT_ENABLE_RAW_DATA_INTERPOLATION;
    }

    public void setEnableInterpolation(boolean value) {
        _enableInterpolation = value;
        getPrefs().edit().putBoolean(PREFS_ENABLE_INTERPOLATION, _enableInterpolation).apply();
    }

    public boolean isEnableNewRawData() {
        if (isDebugOptionEnabled(PREFS_ENABLE_NEW_RAW_DATA)) {
            if (_enableNewRawData == null) {
                _enableNewRawData = getPrefs().getBoolean(PREFS_ENABLE_NEW_RAW_DATA, false);
            }

            return _enableNewRawData;
        }

        return false;
    }

    public void setEnableNewRawData(boolean enableNewRawData) {
        _enableNewRawData = enableNewRawData;
        getPrefs().edit().putBoolean(PREFS_ENABLE_NEW_RAW_DATA, _enableNewRawData).apply();
    }

    /**
     * The signal and batch recording flags use the same gate and cache and fall back to false.
     */
    public boolean isEnableSignalRecording() {
        if (isDebugOptionEnabled(PREFS_ENABLE_SIGNAL_REC)) {
            if (_enableSignalRecording == null) {
                _enableSignalRecording = getPrefs().getBoolean(PREFS_ENABLE_SIGNAL_REC, false);
            }

            return _enableSignalRecording;
        }

        return false;
    }

    public boolean isEnableBatchRecording() {
        if (isDebugOptionEnabled(PREFS_ENABLE_BATCH_REC)) {
            if (_enableBatchRecording == null) {
                _enableBatchRecording = getPrefs().getBoolean(PREFS_ENABLE_BATCH_REC, false);
            }

            return _enableBatchRecording;
        }

        return false;
    }

    public void setEnableSignalRecording(boolean enableSignalRecording) {
        _enableSignalRecording = enableSignalRecording;
        getPrefs().edit().putBoolean(PREFS_ENABLE_SIGNAL_REC, enableSignalRecording).apply();
    }

    public void setEnableBatchRecording(boolean enableBatchRecording) {
        _enableBatchRecording = enableBatchRecording;

        getPrefs().edit().putBoolean(PREFS_ENABLE_BATCH_REC, enableBatchRecording).apply();
    }

    /**
     * Neither gated nor cached; each call serializes the whole entity with a new Gson and
     * overwrites the previous string.
     */
    public void setBatchRecordingData(BatchRecordingDataEntity batchRecordingDataEntity) {
        getPrefs().edit().putString(PREFS_BATCH_REC_DATA, new Gson().toJson(batchRecordingDataEntity)).apply();
    }

    public boolean shouldShowBatchRecordingDialog() {
        return _shouldShowBatchDataDialogOnStart;
    }

    public void setShouldShowBatchDataDialogOnStart(boolean shouldShowBatchDataDialogOnStart) {
        _shouldShowBatchDataDialogOnStart = shouldShowBatchDataDialogOnStart;
    }

    /**
     * Not gated, and it parses again on every call; returns null when nothing is stored or the
     * stored text fails to parse.
     */
    public BatchRecordingDataEntity getBatchRecordingData() {
        BatchRecordingDataEntity batchRecordingDataEntity = null;
        try {
            final String batchRecDateStr = getPrefs().getString(PREFS_BATCH_REC_DATA, null);
            if (batchRecDateStr != null) {
                // Gson fills fields by name from the JSON, so renaming fields of the entity means
                // older stored text no longer fills them.
                batchRecordingDataEntity = new Gson().fromJson(batchRecDateStr, BatchRecordingDataEntity.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Writing null removes the key, so a string that failed to parse is dropped and later
            // calls return null without trying it again.
            getPrefs().edit().putString(PREFS_BATCH_REC_DATA, null).apply();
        }

        return batchRecordingDataEntity;
    }

    /**
     * Denied users get a fresh empty set; the permitted path returns the set held by
     * SharedPreferences, so edit a copy and save it through setCheckedDebugItem rather than
     * changing the returned one.
     */
    public Set<String> getCheckedDebugItems() {
        if (isDebugOptionEnabled(PREFS_CHECKED_DEBUG_ITEMS)) {
            return getPrefs().getStringSet(PREFS_CHECKED_DEBUG_ITEMS, new HashSet<String>());
        }

        return new HashSet<>();
    }

    /**
     * Stores the given set with no cache, so the next getCheckedDebugItems reads it straight from
     * storage.
     */
    public void setCheckedDebugItem(Set<String> checkedDebugItems) {
        getPrefs().edit().putStringSet(PREFS_CHECKED_DEBUG_ITEMS, checkedDebugItems).apply();
    }

    /**
     * These permission checks read no stored value; they report only whether the gate admits the
     * named key.
     */
    public boolean isBenchmarkEnabled() {
        return isDebugOptionEnabled(PERMISSION_BENCHMARK_MONITOR);
    }

    public boolean isSkipVideoEnabled() {
        return isDebugOptionEnabled(PERMISSION_SKIP_GUIDANCE_VIDEO);
    }

    public boolean isFirebaseEnabled() {
        return isDebugOptionEnabled(PERMISSION_FIREBASE_LOGIN);
    }

    /**
     * Null both when denied and when no name was saved, so callers must handle null in either
     * case.
     */
    public String getRecorderName() {
        if (isDebugOptionEnabled(PREFS_RECORDER_NAME)) {
            if (_recorderName == null) {
                _recorderName = getPrefs().getString(PREFS_RECORDER_NAME, null);
            }

            return _recorderName;
        }

        return null;
    }

    /**
     * Passing null clears the cached field and removes the key, so the next permitted read goes
     * back to storage and gets null.
     */
    public void setRecorderName(String recorderName) {
        _recorderName = recorderName;

        getPrefs().edit().putString(PREFS_RECORDER_NAME, recorderName).apply();
    }
}
