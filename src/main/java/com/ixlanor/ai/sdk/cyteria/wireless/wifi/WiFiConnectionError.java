/*
 * Enumerates the Wi-Fi connection failures, each with a user-facing message. getEntries lists all
 * six constants in declaration order, built once when the class loads.
 */
package com.ixlanor.ai.sdk.cyteria.wireless.wifi;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum WiFiConnectionError {
    FailedToConnectToNetwork("failed to connect to cyteria! check location permission or input SSID"),
    WifiDisabled("please turn on your phone wifi adapter!"),
    NetworkConfiguredByAnotherApp("SSID already configured by another app, please forget network"),
    FailedToEnableNetwork("enableNetwork failed"),
    NetworkUnavailable("No network was found - user has canceled or timeout expired(some of the possible reasons: wrong SSID, Cyteria is turned off)"),
    WiFiConnectionLost("connection lost");

    private static final EnumEntries<WiFiConnectionError> entries = EnumEntriesKt.enumEntries(values());
    @NotNull
    private final String errorMessage;
    @NotNull
    private final Exception exception;

    WiFiConnectionError(String errorMessage) {
        this.errorMessage = errorMessage;
        // Created once per constant at class initialisation, so getException returns the same
        // shared instance every time. Its stack trace therefore points at enum loading, not at the
        // place where the failure occurred.
        Exception exception = new Exception(errorMessage);
        this.exception = exception;
    }

    @NotNull
    public static EnumEntries<WiFiConnectionError> getEntries() {
        return entries;
    }

    @NotNull
    public final String getErrorMessage() {
        return errorMessage;
    }

    @NotNull
    public final Exception getException() {
        return exception;
    }
}
