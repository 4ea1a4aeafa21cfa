package com.google.firebase.auth;

/**
 * Stand-in for com.google.firebase.auth.FirebaseAuthActionCodeException (firebase-auth): an email action code (sign-in link) is invalid, used or expired.
 */
public class FirebaseAuthActionCodeException extends FirebaseAuthException {

    public FirebaseAuthActionCodeException(String errorCode, String message) {
        super(errorCode, message);
    }
}
