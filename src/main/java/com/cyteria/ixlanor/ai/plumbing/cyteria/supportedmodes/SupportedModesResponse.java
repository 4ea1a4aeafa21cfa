/*
 * Top-level shape Gson parses supportedModes.json into: a version string and a map from "pid/vid"
 * keys to SupportedModeConfig entries. Only the map is read back, and it is null when the key is
 * absent.
 */
package com.cyteria.ixlanor.ai.plumbing.cyteria.supportedmodes;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Contents of the supportedModes.json configuration.
 *
 */

public final class SupportedModesResponse {

    @SerializedName("version")
    private String version;

    @SerializedName("supportedModes")
    private Map<String, SupportedModeConfig> supportedModes;

    public final Map<String, SupportedModeConfig> getSupportedModes() {
        return supportedModes;
    }

}
