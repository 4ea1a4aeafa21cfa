package com.google.firebase.auth;

/**
 * Stand-in for com.google.firebase.auth.AuthCredential (firebase-auth): what EmailAuthProvider and
 * GoogleAuthProvider hand to signInWithCredential / reauthenticate.
 */
public class AuthCredential {
    final String provider;
    final String email;
    final String password;
    final String idToken;

    AuthCredential(String provider, String email, String password, String idToken) {
        this.provider = provider;
        this.email = email;
        this.password = password;
        this.idToken = idToken;
    }
}
