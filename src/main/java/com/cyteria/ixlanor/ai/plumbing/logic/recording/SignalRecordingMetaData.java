/*
 * Plain metadata bean for a recording, mapped to JSON by Gson. The SerializedName annotations set
 * the JSON keys separately from the field names. Every field except the timestamp is a string, and
 * none is checked or derived: each setter stores its value and each getter returns it.
 */
package com.cyteria.ixlanor.ai.plumbing.logic.recording;

import com.google.gson.annotations.SerializedName;

public class SignalRecordingMetaData {
    /**
     * Serialized under the key WallType, although the field and its accessors are named type.
     */
    @SerializedName("WallType")
    private String _type;
    @SerializedName("OsVersion")
    private String _osVersion;
    @SerializedName("Model")
    private String _model;
    @SerializedName("Country")
    private String _country;
    /**
     * The date is kept as a string alongside the numeric TimeStamp, and nothing here keeps the two
     * in step.
     */
    @SerializedName("Date")
    private String _dateStr;
    /**
     * The only numeric field. It stays 0 when never set or when absent from parsed JSON.
     */
    @SerializedName("TimeStamp")
    private long _timeStamp;
    @SerializedName("Comments")
    private String _comments;
    @SerializedName("Serial")
    private String _serial;
    @SerializedName("AppVersion")
    private String _appVersion;
    /**
     * The accessors use the spelling andorid, while the JSON key is AndroidSdkVersion.
     */
    @SerializedName("AndroidSdkVersion")
    private String _andoridSdkVersion;
    @SerializedName("Device")
    private String _device;
    /**
     * Keep this key exactly as written, because changing it changes which JSON field Gson reads
     * and writes.
     */
    @SerializedName("IxlanorSdkVesrion")
    private String _ixlanorSdkVersion;

    public String getSerial() {
        return _serial;
    }

    public void setSerial(String serial) {
        _serial = serial;
    }

    public String getAppVersion() {
        return _appVersion;
    }

    public void setAppVersion(String appVersion) {
        _appVersion = appVersion;
    }

    public String getAndoridSdkVersion() {
        return _andoridSdkVersion;
    }

    public void setAndoridSdkVersion(String andoridSdkVersion) {
        _andoridSdkVersion = andoridSdkVersion;
    }

    public String getIxlanorSdkVersion() {
        return _ixlanorSdkVersion;
    }

    public void setIxlanorSdkVersion(String ixlanorSdkVersion) {
        _ixlanorSdkVersion = ixlanorSdkVersion;
    }

    public String getDevice() {
        return _device;
    }

    public void setDevice(String device) {
        _device = device;
    }

    public String getModel() {
        return _model;
    }

    public void setModel(String model) {
        _model = model;
    }

    public String getCountry() {
        return _country;
    }

    public void setCountry(String country) {
        _country = country;
    }

    public String getDateStr() {
        return _dateStr;
    }

    public void setDateStr(String dateStr) {
        _dateStr = dateStr;
    }

    public long getTimeStamp() {
        return _timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        _timeStamp = timeStamp;
    }

    public String getOsVersion() {
        return _osVersion;
    }

    public void setOsVersion(String osVersion) {
        _osVersion = osVersion;
    }

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        _type = type;
    }

    public void setComments(String comments) {
        _comments = comments;
    }

    public String getComments(){
        return _comments;
    }
}
