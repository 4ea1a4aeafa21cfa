/*
 * Loads the supported-modes table at construction and keeps the configuration of the current
 * device, adjusted by feature flags and a preference. The constructor reads supportedModes.json,
 * preferring a copy in the external files directory over the bundled asset. It parses the file
 * with Gson, using EnumDeserializer for the two enum types, and registers itself for preference
 * changes. modesByKey is keyed by "pid/vid" strings from buildKey. resolveDiyType classifies a
 * device from that table, modifyCurrentState returns a feature-adjusted copy, and
 * onSharedPreferenceChanged edits currentState in place; currentState is null until assigned from
 * outside and is shared with ModesRefreshTask.
 */
package com.cyteria.ixlanor.ai.plumbing.cyteria.supportedmodes;

import app.carrier.CarrierInfo;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ixlanor.ai.sdk.cyteria.configuration.WallTypes;
import com.cyteria.ixlanor.ai.plumbing.user.UserService;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import app.tracking.AnalyticsTracker;
import features.FeatureEntry;
import features.ModeFeatures;
import app.collections.ModesResult;
import app.scan.ScanMode2;
import app.settings.prefs.DebugSettings;

/**
 * reads supported modes and other configurations.
 *
 */

public final class SupportedModesManager implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String FEATURE_LEVEL = "level";
    private static final String FEATURE_LATH_N_PLASTER = "lath_and_plaster";

    public final AnalyticsTracker settings;
    public final DebugSettings appSettings;
    public final UserService userService;

    public final CarrierInfo defaultState;
    /**
     * Public and mutable: first holds the active SupportedModeConfig and second a String or null,
     * as the casts below require.
     */
    public CarrierInfo currentState;
    /**
     * Shared with refresh tasks; ModesRefreshTask sets it back to false when it finishes.
     */
    public final AtomicBoolean updating;

    public final Map<String, SupportedModeConfig> modesByKey;

    public SupportedModesManager(Context context, AnalyticsTracker settings,
                                 DebugSettings appSettings, UserService userService) {

        this.settings = settings;
        this.userService = userService;
        this.appSettings = appSettings;

        this.defaultState = new CarrierInfo(this.userService);
        this.updating = new AtomicBoolean(false);

        // Both adapters are keyed to the exact enum classes, so the elements of the scanModes and
        // wallTypes sets in the JSON go through EnumDeserializer.
        GsonBuilder gsonBuilder = new GsonBuilder()
                .registerTypeAdapter(ScanMode2.class, new EnumDeserializer(0))
                .registerTypeAdapter(WallTypes.class, new EnumDeserializer(1));

        Gson gson = gsonBuilder.create();
        Type modeType = new TypeToken<SupportedModesResponse>() {
        }.getType();
        String fileContent = null;

        try {
            // A supportedModes.json in the app's external files dir takes precedence over the bundled asset.
            String modesFileFullPath = context.getExternalFilesDir(null) + File.separator + "supportedModes.json";
            // A missing file collapses the path to null, so the next line falls back to the
            // bundled asset.
            modesFileFullPath = (new File(modesFileFullPath)).exists() ? modesFileFullPath : null;

            InputStream inputStream = modesFileFullPath != null ? new FileInputStream(modesFileFullPath) : context.getAssets().open("supportedModes.json");
            // available() is taken as the whole length, and a single read call fills the buffer.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();

            fileContent = new String(buffer, "UTF-8");
        } catch (Exception e) {
            // On any read failure the exception is printed and fileContent stays null.
            e.printStackTrace();
        }

        // With null content Gson returns null, so the next line throws and construction fails when
        // neither source could be read.
        SupportedModesResponse response = gson.fromJson(fileContent, modeType);

        this.modesByKey = response.getSupportedModes();
        // Registering last means preference callbacks can only arrive after modesByKey is set.
        this.appSettings.preferences.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Example: pid 1234 and vid 5678 give "1234/5678", the form the keys under supportedModes in
     * the JSON must take.
     */
    public static String buildKey(int pid, int vid) {
        StringBuilder key = new StringBuilder();
        key.append(pid).append('/').append(vid);
        return key.toString();
    }

    public final SupportedModeConfig getCurrentConfig() {
        return (SupportedModeConfig) currentState.first;
    }

    /**
     * DIY keywords are checked first, then DIY_PLUS, then DIY_PLUS_X, and the first match wins. A
     * device listing both "vDIY" and "vDIYPL" is DIY. An unknown pid/vid, or no matching keyword,
     * returns DIY_2 without consulting its keywords.
     */
    public final DiyType resolveDiyType(int pid, int vid) {
        String key = buildKey(pid, vid);
        SupportedModeConfig config = this.modesByKey.get(key);
        if (config != null) {
            Set<String> deviceTypes = config.getDeviceTypes();
            // deviceTypes must be non-null here, or contains throws.
            for (String keyword : DiyType.DIY.keywords) {
                if (deviceTypes.contains(keyword)) {
                    return DiyType.DIY;
                }
            }
            for (String keyword : DiyType.DIY_PLUS.keywords) {
                if (deviceTypes.contains(keyword)) {
                    return DiyType.DIY_PLUS;
                }
            }
            for (String keyword : DiyType.DIY_PLUS_X.keywords) {
                if (deviceTypes.contains(keyword)) {
                    return DiyType.DIY_PLUS_X;
                }
            }
        }
        return DiyType.DIY_2;
    }

    public static CarrierInfo modifyCurrentState(CarrierInfo state, ModeFeatures features) {
        SupportedModeConfig current = (SupportedModeConfig) state.first;
        // Copies the wall-type and scan-mode sets so additions leave the source config untouched;
        // the device-type set is shared, not copied.
        SupportedModeConfig updated = new SupportedModeConfig(current.getPidVid(),
                current.getDeviceTypes(),
                new LinkedHashSet<>(current.getWallTypes()),
                new LinkedHashSet<>(current.getScanModes()),
                current.isWireless());

        // Null features or a null list return an unchanged copy. Names are compared exactly:
        // "level" adds LEVEL, "lath_and_plaster" adds LATH_AND_PLASTER, and others are ignored.
        // Repeated entries have no extra effect because sets drop duplicates.
        if (features != null && features.getFeatures() != null) {
            for (FeatureEntry feature : features.getFeatures()) {
                if (FEATURE_LEVEL.equals(feature.getName())) {
                    Set<ScanMode2> scanModes = updated.getScanModes();
                    scanModes.add(ScanMode2.LEVEL);
                } else if (FEATURE_LATH_N_PLASTER.equals(feature.getName())) {
                    Set<WallTypes> wallTypes = updated.getWallTypes();
                    wallTypes.add(WallTypes.LATH_AND_PLASTER);
                }
            }
        }

        // second is carried over and must be a String or null for the cast.
        return new CarrierInfo(10, updated, (String) state.second);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Changes arriving before currentState is set are dropped, as are changes to any key other
        // than ENABLE_RECORDING_MODE.
        if (this.currentState == null) return;
        if ("ENABLE_RECORDING_MODE".equals(key)) {
            // RECORDING is added when the setting is on or refreshRecorderFlag returns true,
            // otherwise removed. The edit goes into the config's own set and is visible to anyone
            // holding getScanModes.
            if (appSettings.isRecordingModeEnabled() || userService.refreshRecorderFlag()) {
                ((SupportedModeConfig) this.currentState.first).getScanModes().add(ScanMode2.RECORDING);
            } else {
                ((SupportedModeConfig) this.currentState.first).getScanModes().remove(ScanMode2.RECORDING);
            }
        }
    }

    /**
     * Keyword lists matched against a config's deviceTypes by resolveDiyType; DIY_2 is the
     * fallback there, so its own keywords are never checked.
     */
    public enum DiyType {
        DIY(new String[]{"vDIY", "vDIYEU", "vDIYGL"}),
        DIY_PLUS(new String[]{"vDIYPL", "vDIYPLA"}),
        DIY_PLUS_X(new String[]{"vDIKGL", "vDIKGLA"}),
        DIY_2(new String[]{"vDIY2", "vDIY2M"});

        public final String[] keywords;

        DiyType(String[] keywords) {
            this.keywords = keywords;
        }
    }

    /**
     * Receives the ModesResult that ModesRefreshTask builds after merging features.
     */
    public interface ModesCallback {
        void onModesLoaded(ModesResult result);
    }
}
