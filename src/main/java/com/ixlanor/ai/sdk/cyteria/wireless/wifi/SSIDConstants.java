/*
 * Holds the access-point SSID prefix and suffix length as compile-time constants. A private
 * constructor and the single INSTANCE stop other code from creating instances.
 */
package com.ixlanor.ai.sdk.cyteria.wireless.wifi;

import org.jetbrains.annotations.NotNull;

public final class SSIDConstants {
    public static final int SSID_SUFFIX_LENGTH = 9;
    @NotNull
    public static final String SSID_PREFIX = "Cyteria_";
    @NotNull
    public static final SSIDConstants INSTANCE = new SSIDConstants();

    private SSIDConstants() {
    }

}
