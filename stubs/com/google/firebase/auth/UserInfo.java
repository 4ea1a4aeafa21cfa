package com.google.firebase.auth;

/**
 * Stand-in for com.google.firebase.auth.UserInfo (firebase-auth): one identity provider linked to a
 * user ("password" or "google.com").
 */
public interface UserInfo {
    String getProviderId();
}
