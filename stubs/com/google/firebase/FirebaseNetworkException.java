package com.google.firebase;

/**
 * Stand-in for com.google.firebase.FirebaseNetworkException (firebase-common, not served here): a
 * network failure of a Firebase call. The auth stand-in works in memory and never raises it; the
 * app only tests for it.
 */
public class FirebaseNetworkException extends FirebaseException {

    public FirebaseNetworkException(String message) {
        super(message);
    }
}
