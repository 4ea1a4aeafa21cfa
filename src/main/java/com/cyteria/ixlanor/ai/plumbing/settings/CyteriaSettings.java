/*
 * Keeps the wall type, scan mode and intensity in one app-private preference store opened by the
 * Settings base. Wall type and scan mode are saved as enum ordinals and cached in fields after the
 * first read, so later reads skip storage, while intensity is reread on every call. Each setter
 * updates its field first and then writes with apply.
 */
package com.cyteria.ixlanor.ai.plumbing.settings;

import android.content.Context;

import com.ixlanor.ai.sdk.cyteria.configuration.WallTypes;
import com.cyteria.ixlanor.ai.plumbing.logic.items.ScanTypes;

public class CyteriaSettings extends Settings {
    private static final String PREFS_NAME = "IXLANOR_SETTINGS";
    private static final String PREFS_INTENSITY = "INTENSITY";

    public static final String PREFS_WALL_TYPE = "WALL_TYPE";
    public static final String PREFS_SCAN_MODE = "SCAN_MODE";
    private static final int DEFAULT_INTENSITY = 80;

    private int _intensity;

    private ScanTypes _scanMode;
    private WallTypes _wallType;

    public CyteriaSettings(Context context) {
        super(context, PREFS_NAME);
    }

    public WallTypes getWallType() {
        if (_wallType == null) {
            // Reads the ordinal saved by setWallType; with nothing saved, 0 picks the first
            // constant.
            _wallType = WallTypes.values()[getPrefs().getInt(PREFS_WALL_TYPE, 0)];
        }

        return _wallType;
    }

    public void setWallType(WallTypes wallType) {
        _wallType = wallType;
        getPrefs().edit().putInt(PREFS_WALL_TYPE, wallType.ordinal()).apply();
    }


    public ScanTypes getScanMode() {
        if (_scanMode == null) {
            int scanModeOrdinal = getPrefs().getInt(PREFS_SCAN_MODE, 0);

            // An ordinal past the end, for example 4 when only three constants exist, falls back
            // to 0 so the array index stays in range.
            if (scanModeOrdinal >= ScanTypes.values().length) {
                scanModeOrdinal = 0;
            }

            _scanMode = ScanTypes.values()[scanModeOrdinal];
        }

        return _scanMode;
    }

    public void setScanMode(ScanTypes scanTypes) {
        _scanMode = scanTypes;
        getPrefs().edit().putInt(PREFS_SCAN_MODE, scanTypes.ordinal()).apply();
    }

    public int getIntensity() {
        // Reads storage on each call with 80 as the fallback, then overwrites the field.
        _intensity = getPrefs().getInt(PREFS_INTENSITY, DEFAULT_INTENSITY);
        return _intensity;
    }

    public void setIntensity(int intensity) {
        _intensity = intensity;
        getPrefs().edit().putInt(PREFS_INTENSITY, intensity).apply();
    }
}
