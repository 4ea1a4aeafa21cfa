/*
 * Gson payload pairing a device serial with a user id and a timestamp, set once by the constructor
 * and serialized under each @SerializedName key.
 */
package com.cyteria.ixlanor.ai.plumbing.net.entities;

import com.google.gson.annotations.SerializedName;

public class UserDeviceUpdateEntity {
        @SerializedName("deviceSerial")
    private String _deviceSerial;
    @SerializedName("uid")
    private String _uid;
    @SerializedName("timestamp")
    private long _timestamp;

    public UserDeviceUpdateEntity(String deviceSerial, String uid, long timestamp) {
        _deviceSerial = deviceSerial;
        _uid = uid;
        _timestamp = timestamp;
    }
}
