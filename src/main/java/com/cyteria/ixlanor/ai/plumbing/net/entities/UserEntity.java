/*
 * User record mapped to JSON by Gson: id, email, name, creation time in milliseconds, and a nested
 * RegistrationObject under "registrationData". Every field is read through a getter, and only the
 * registration info can change after the object is built.
 */
package com.cyteria.ixlanor.ai.plumbing.net.entities;

import com.google.gson.annotations.SerializedName;
import com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration.RegistrationObject;

public class UserEntity {
    @SerializedName("uid")
    private String _uid;
    @SerializedName("email")
    private String _email;
    @SerializedName("name")
    private String _name;
    @SerializedName("creationTimestampMillis")
    private long _creationTimestampMillis;
    @SerializedName("registrationData")
    private RegistrationObject _registrationInfo;

    public UserEntity(String uid, String email, String name, long creationTimestampMillis, RegistrationObject registrationInfo) {
        _uid = uid;
        _email = email;
        _name = name;
        _creationTimestampMillis = creationTimestampMillis;
        _registrationInfo = registrationInfo;
    }

    public long getCreationTimestampMillis() {
        return _creationTimestampMillis;
    }

    public String getEmail() {
        return _email;
    }

    public String getName() {
        return _name;
    }

    public RegistrationObject getRegistrationInfo() {
        return _registrationInfo;
    }

    public String getUid() {
        return _uid;
    }

    /**
     * Replaces the nested registration data in place; the other fields keep their constructed or
     * deserialized values.
     */
    public void setRegistrationInfo(RegistrationObject registrationInfo) {
        this._registrationInfo = registrationInfo;
    }
}
