/*
 * Caches the scan mode and wall type from the given preferences file, both stored as enum
 * ordinals. The scan mode defaults to JET, and setScanMode updates the cache and storage together.
 */
package app.settings.prefs;

import android.content.Context;

import com.ixlanor.ai.sdk.cyteria.configuration.WallTypes;
import app.scan.ScanMode2;

public final class ScanSettings extends PreferencesStore {
    public ScanMode2 scanMode;
    public WallTypes wallType;

    public final ScanMode2 getScanMode() {
        if (this.scanMode == null) {
            int ordinal = ScanMode2.JET.ordinal();
            int i = this.preferences.getInt("SCAN_MODE", ordinal);
            // Ordinals past the end map to index 1. For example, a stored 7 with only four modes
            // gives values()[1].
            if (i >= ScanMode2.values().length) {
                i = 1;
            }
            this.scanMode = ScanMode2.values()[i];
        }
        return this.scanMode;
    }

    public final WallTypes getWallType() {
        if (this.wallType == null) {
            // Ordinal 0 is the default. Unlike the scan mode, this ordinal is not range-checked
            // before indexing.
            this.wallType = WallTypes.values()[this.preferences.getInt("WALL_TYPE", 0)];
        }
        return this.wallType;
    }

    public final void setScanMode(ScanMode2 mode) {
        this.scanMode = mode;
        this.preferences.edit().putInt("SCAN_MODE", mode.ordinal()).apply();
    }

    public ScanSettings(Context context, String str) {
        super(context, str);
    }
}
