/*
 * Enumerates the calls and components whose failures get reported, each carrying a fixed label
 * string that getErrorString returns. Labels either echo a native method name, such as
 * "startNative", or name an Android Wi-Fi, network-callback or socket step, such as
 * "wifiManager.removeNetwork". getEntries exposes every constant through Kotlin's EnumEntries
 * list.
 */
package com.ixlanor.ai.sdk.cyteria;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum ErrorApiName {
    START_CALIBRATION_NATIVE("startCalibrationNative"),
    STOP("stop"),
    SET_PROFILE_NATIVE("setProfileNative"),
    GET_PROFILE_NATIVE("getProfileNative"),
    SET_SETTINGS_FOLDER_NATIVE("setSettingsFolderNative"),
    ENABLE_WIFI_DEVICE_BY_SOCKET_NATIVE("enableWifiDeviceBySocketNative"),
    CONNECT_ANY_NATIVE("connectAnyNative"),
    START_NATIVE("startNative"),
    CONNECT_USING_HANDLE_NATIVE("connectUsingHandleNative"),


    FW_DOWNLOAD_NATIVE("fwDownloadNative"),
    TRIGGER_NATIVE("triggerNative"),
    SCAN_RESULT("scanResult"),
    GET_ID_PARSER("GetIdParser"),
    WIFI_TIMEOUT("wifiTimeout"),
    CHECK_CONNECTED_NETWORK("checkConnectedNetwork"),
    WIFI_ENABLED("wifiManager.isWifiEnabled"),
    REMOVE_NETWORK("wifiManager.removeNetwork"),
    ENABLE_NETWORK("wifiManager.enableNetwork"),
    NETWORK_CALLBACK("NetworkCallback"),
    SOCKET_READ("socket.readString"),
    SOCKET("Socket");

    /**
     * Built once at class load from values(), so getEntries returns the same list, in declaration
     * order, on every call.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    @org.jetbrains.annotations.NotNull
    private final String errorString;

    ErrorApiName(@org.jetbrains.annotations.NotNull String errorString) {
        this.errorString = errorString;
    }

    @NotNull
    public static EnumEntries<ErrorApiName> getEntries() {
        return $ENTRIES;
    }

    /**
     * Returns the label, not the constant name: WIFI_ENABLED gives "wifiManager.isWifiEnabled",
     * and GET_ID_PARSER gives "GetIdParser".
     */
    @org.jetbrains.annotations.NotNull
    public final String getErrorString() {
        return this.errorString;
    }

}
