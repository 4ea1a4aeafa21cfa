package com.google.firebase.auth;

/**
 * Stand-in for com.google.firebase.auth.FirebaseAuthInvalidUserException (firebase-auth): the user does not exist (or was disabled).
 */
public class FirebaseAuthInvalidUserException extends FirebaseAuthException {

    public FirebaseAuthInvalidUserException(String errorCode, String message) {
        super(errorCode, message);
    }
}
