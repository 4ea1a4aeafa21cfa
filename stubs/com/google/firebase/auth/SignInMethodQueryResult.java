package com.google.firebase.auth;

import java.util.List;

/**
 * Stand-in for com.google.firebase.auth.SignInMethodQueryResult (firebase-auth): the sign-in methods
 * ("password", "emailLink", "google.com") an email has; empty when no account uses the email.
 */
public interface SignInMethodQueryResult {
    List<String> getSignInMethods();
}
