/*
 * Gson-serialized description of the client app and device: operating system and its version, app
 * version code and name, SDK and library versions, and device manufacturer and model.
 */
package com.cyteria.ixlanor.ai.plumbing.net.entities;

import com.google.gson.annotations.SerializedName;

public class ClientDetails {
    @SerializedName("os")
    private String _os;
    @SerializedName("osVersion")
    private String _osVersion;
    @SerializedName("appVersionCode")
    private Integer _versionCode;
    @SerializedName("appVersion")
    private String _appVersion;
    @SerializedName("sdkVersion")
    private String _sdkVersion;
    @SerializedName("libVersion")
    private String _libVersion;
    @SerializedName("deviceManufacturer")
    private String _deviceManufacturer;
    @SerializedName("deviceModel")
    private String _deviceModel;

    public ClientDetails(String os, String osVersion, int appVersionCode, String appVersion, String sdkVersion, String libVersion, String deviceManufacturer, String deviceModel) {
        _os = os;
        _osVersion = osVersion;
        _versionCode = appVersionCode;
        _appVersion = appVersion;
        _sdkVersion = sdkVersion;
        _libVersion = libVersion;
        _deviceManufacturer = deviceManufacturer;
        _deviceModel = deviceModel;
    }
}
