package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

/**
 * Stand-in for com.google.firebase.auth.FirebaseAuthException (firebase-auth): an auth failure with
 * an error code such as ERROR_WRONG_PASSWORD.
 */
public class FirebaseAuthException extends FirebaseException {
    final String errorCode;

    public FirebaseAuthException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
