/*
 * Holds one device's entry from the supported-modes JSON: its pid/vid text, device-type keywords,
 * allowed wall types and scan modes, and a wireless flag. Gson fills it through the SerializedName
 * fields, while modifyCurrentState builds copies with the constructor. The getters return the
 * stored sets themselves, so callers that add or remove elements, as the manager does for
 * RECORDING, change this object.
 */
package com.cyteria.ixlanor.ai.plumbing.cyteria.supportedmodes;

import com.google.gson.annotations.SerializedName;
import com.ixlanor.ai.sdk.cyteria.configuration.WallTypes;

import java.util.LinkedHashSet;
import java.util.Set;

import app.scan.ScanMode2;

/**
 * information about given supported modes.
 *
 */

public final class SupportedModeConfig {
    @SerializedName("pidVid")
    private String pidVid;

    /**
     * The JSON key is singular "deviceType", although the field holds a set of keywords matched by
     * resolveDiyType.
     */
    @SerializedName("deviceType")
    private Set<String> deviceTypes;

    @SerializedName("wallTypes")
    private Set<WallTypes> wallTypes;

    @SerializedName("scanModes")
    private Set<ScanMode2> scanModes;

    @SerializedName("isWireless")
    private boolean isWireless;

    public SupportedModeConfig(String pidVid, Set<String> deviceTypes, LinkedHashSet<WallTypes> wallTypes, LinkedHashSet<ScanMode2> scanModes, boolean isWireless) {
        this.pidVid = pidVid;
        this.deviceTypes = deviceTypes;
        this.wallTypes = wallTypes;
        this.scanModes = scanModes;
        this.isWireless = isWireless;
    }

    public final Set<String> getDeviceTypes() {
        return deviceTypes;
    }

    public final String getPidVid() {
        return pidVid;
    }

    public final Set<ScanMode2> getScanModes() {
        return scanModes;
    }

    public final Set<WallTypes> getWallTypes() {
        return wallTypes;
    }

    /**
     * Throws NullPointerException if wallTypes was absent from the JSON and so left null.
     */
    public final boolean hasLathAndPlaster() {
        return this.wallTypes.contains(WallTypes.LATH_AND_PLASTER);
    }

    public final boolean isWireless() {
        return isWireless;
    }

}
