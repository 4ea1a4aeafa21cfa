package com.cyteria.ixlanor.ai.plumbing;

import android.content.Intent;

import com.cyteria.ixlanor.ai.plumbing.presentation.MainActivity;
import com.cyteria.ixlanor.ai.plumbing.presentation.SettingsActivity;
import com.cyteria.ixlanor.ai.plumbing.presentation.signin.EnterPasswordFragment;

import androidx.credentials.GetCredentialResponse;

import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.Collections;

import app.login.LoginFragment;
import settings.SettingsFragment;

/** How a signed-in user reaches the settings screen. */
final class SettingsSteps {
    private SettingsSteps() {
    }

    /** From the app's start, a registered user signs in with email and password. */
    static void signIn(AuthSteps steps, String email, String password) throws Exception {
        AuthSteps.registered(AuthSteps.passwordAccount(email, password), "Bob");
        steps.startToLogin();
        steps.tapLink(steps.view(LoginFragment.class, R.id.continueWithOther));
        steps.signInWithEmail(email);
        steps.type(EnterPasswordFragment.class, R.id.etPassword, password);
        steps.click(EnterPasswordFragment.class, R.id.next);
        steps.waitFor(() -> steps.host.current() instanceof MainActivity);
    }

    /**
     * From the app's start, a registered Google user whose account carries the server's
     * "recorder" claim (the team's testers) signs in with Google.
     */
    static void signInAsRecorder(AuthSteps steps, String email) throws Exception {
        FirebaseUser user = AuthSteps.googleAccount(email, "Rita");
        FirebaseAuth.getInstance().setCustomUserClaims(user.getUid(), Collections.singletonMap("recorder", "true"));
        AuthSteps.registered(user, "Rita");
        steps.startToLogin();
        GoogleIdTokenCredential credential = new GoogleIdTokenCredential.Builder()
                .setId(email).setIdToken(AuthSteps.googleIdToken(email, "Rita")).build();
        steps.shown(LoginFragment.class).presenter.onCredentialResponse(new GetCredentialResponse(credential));
        steps.waitFor(() -> steps.host.current() instanceof MainActivity);
    }

    /** The scanner's settings button. */
    static SettingsFragment openSettings(AuthSteps steps) {
        steps.host.current().startActivity(new Intent(steps.host.current(), SettingsActivity.class));
        steps.host.settle();
        return steps.shown(SettingsFragment.class);
    }
}
