package com.google.firebase.auth;

/**
 * Stand-in for com.google.firebase.auth.GetTokenResult (firebase-auth): a user's ID token.
 */
public class GetTokenResult {
    final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
