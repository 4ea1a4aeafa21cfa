package com.google.firebase.auth;

/**
 * Stand-in for com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException (firebase-auth): a sensitive change (password) needs a recent sign-in.
 */
public class FirebaseAuthRecentLoginRequiredException extends FirebaseAuthException {

    public FirebaseAuthRecentLoginRequiredException(String errorCode, String message) {
        super(errorCode, message);
    }
}
