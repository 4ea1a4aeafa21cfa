/*
 * Scan modes, each carrying a display name; CyteriaConfigurator uses INWALL_TARGETS when it builds
 * a default config.
 */
package com.ixlanor.ai.sdk.cyteria.configuration;

public enum ScanMode {
    TARGET_TRACKING("Target"),
    INWALL_TARGETS("Image"),
    RAW2D("Expert"),
    RAW3D("Expert3d"),
    BREATHING("Breating"),
    KNOCK_KNOCK("Pan"),
    RECORDING("Recording");

    private final String _friendlyName;

    ScanMode(String name)
    {
        _friendlyName = name;
    }

    public String getFriendlyName() {
        return _friendlyName;
    }
}
