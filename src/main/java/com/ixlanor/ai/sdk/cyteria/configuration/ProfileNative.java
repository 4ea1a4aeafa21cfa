/*
 * Device profile state, with hasProfile starting false and profile starting 0; ConfigurationTask
 * treats a null snapshot or a false hasProfile as a reason to set the profile.
 */
package com.ixlanor.ai.sdk.cyteria.configuration;

public class ProfileNative {
    private boolean hasProfile = false;
    private int profile;

    @Override
    public String toString() {
        return "ProfileNative{" +
                "hasProfile=" + hasProfile +
                ", profile=" + profile +
                '}';
    }

    public int getProfile() {
        return profile;
    }

    public boolean isHasProfile() {
        return hasProfile;
    }

    public void setHasProfile(boolean hasProfile) {
        this.hasProfile = hasProfile;
    }

    public void setProfile(int profile) {
        this.profile = profile;
    }
}
