package com.google.firebase.auth;

/**
 * Stand-in for com.google.firebase.auth.FirebaseAuthInvalidCredentialsException (firebase-auth): the credential given is malformed or wrong (bad email, wrong password, bad Google token).
 */
public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {

    public FirebaseAuthInvalidCredentialsException(String errorCode, String message) {
        super(errorCode, message);
    }
}
