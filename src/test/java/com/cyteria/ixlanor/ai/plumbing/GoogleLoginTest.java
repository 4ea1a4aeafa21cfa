/*
 * Covers Google sign-in from the login screen without a real Credential Manager. Either the login
 * tap finds no credential provider, or the test hands the presenter a built credential directly.
 * Outcomes are read from the presenter's login state, from FirebaseAuth's current user and from
 * the screen shown next.
 */
package com.cyteria.ixlanor.ai.plumbing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.credentials.GetCredentialResponse;

import com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration.RegistrationFragment;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;

import app.login.LoginError;
import app.login.LoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Google login: "Sign in with Google" asks Credential Manager for a Google ID token; the credential
 * it hands back signs in to Firebase (the Auth stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleLoginTest {
    private final AppHost host = new AppHost();
    private final AuthSteps steps = new AuthSteps(host);

    /** Hands the presenter what Credential Manager returns for the chosen Google account. */
    private void handOn(String idToken) {
        // The account id is fixed; only the token changes between tests.
        GoogleIdTokenCredential credential = new GoogleIdTokenCredential.Builder()
                .setId("dan@example.com").setIdToken(idToken).build();
        // Calls the presenter as the Credential Manager callback would, skipping the account
        // picker.
        steps.shown(LoginFragment.class).presenter.onCredentialResponse(new GetCredentialResponse(credential));
        host.settle();
    }

    @Test
    public void withoutCredentialProviderTheFailureShows() {
        // A mail app is installed, for the support request.
        steps.installMailApp();
        steps.startToLogin();

        steps.click(LoginFragment.class, R.id.login);
        // Polls until the login button is enabled again; the error is read only after that.
        steps.waitFor(() -> steps.view(LoginFragment.class, R.id.login).isEnabled());

        LoginError error = steps.shown(LoginFragment.class).presenter.getLoginState().getValue();
        // The same code 21 is expected when Firebase rejects the token below, and in both cases no
        // user is signed in.
        assertEquals(21, error.code);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        steps.view(LoginFragment.class, R.id.supportBtn).performClick();
        // The support button starts a SENDTO intent, which the mail app installed at the start can
        // take, and its text carries the failure message.
        Intent support = shadowOf(host.current()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, support.getAction());
        assertTrue(support.getStringExtra(Intent.EXTRA_TEXT),
                support.getStringExtra(Intent.EXTRA_TEXT).contains("Signing in with Google failed. Please try again."));
    }

    @Test
    public void handedOnCredentialSignsIn() {
        steps.startToLogin();

        // The token's payload carries this email and name, and the tests below expect the
        // signed-in user to have them.
        handOn(AuthSteps.googleIdToken("dan@example.com", "Dan"));
        steps.waitFor(() -> steps.shown(RegistrationFragment.class) != null);

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertEquals("dan@example.com", user.getEmail());
        assertEquals("Dan", user.getDisplayName());
        // The user must list google.com among its providers.
        boolean google = false;
        for (UserInfo info : user.getProviderData()) {
            google |= "google.com".equals(info.getProviderId());
        }
        assertTrue(google);
    }

    @Test
    public void credentialFirebaseRejectsShowsTheFailure() {
        steps.startToLogin();

        // This token is not in the header.payload.signature form that googleIdToken builds, so the
        // sign-in fails.
        handOn("not-a-token");

        LoginError error = steps.shown(LoginFragment.class).presenter.getLoginState().getValue();
        assertEquals(21, error.code);
        assertEquals("Signing in with Google failed. Please try again.", error.message);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // After the failure, the login screen is still the one shown.
        assertFalse(steps.shown(LoginFragment.class) == null);
    }
}
