package com.google.firebase.auth;

/**
 * Stand-in for com.google.firebase.auth.FirebaseAuthWeakPasswordException (firebase-auth): the new
 * password is too weak (fewer than 6 characters). A subclass of the invalid-credentials exception,
 * as in the real library.
 */
public class FirebaseAuthWeakPasswordException extends FirebaseAuthInvalidCredentialsException {

    public FirebaseAuthWeakPasswordException(String errorCode, String message) {
        super(errorCode, message);
    }
}
