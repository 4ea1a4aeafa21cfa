package com.google.firebase.auth;

/**
 * Stand-in for com.google.firebase.auth.FirebaseAuthUserCollisionException (firebase-auth): the email is already used by another account.
 */
public class FirebaseAuthUserCollisionException extends FirebaseAuthException {

    public FirebaseAuthUserCollisionException(String errorCode, String message) {
        super(errorCode, message);
    }
}
