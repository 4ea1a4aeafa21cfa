package com.google.firebase.auth;

/**
 * Stand-in for com.google.firebase.auth.AuthResult (firebase-auth): the result of a sign-in or
 * sign-up, holding the signed-in user.
 */
public interface AuthResult {
    FirebaseUser getUser();
}
