package com.cyteria.ixlanor.ai.plumbing;

import android.content.Intent;

import com.cyteria.ixlanor.ai.plumbing.presentation.MainActivity;
import com.cyteria.ixlanor.ai.plumbing.presentation.SettingsActivity;
import com.cyteria.ixlanor.ai.plumbing.presentation.signin.EnterPasswordFragment;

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

    /** The scanner's settings button. */
    static SettingsFragment openSettings(AuthSteps steps) {
        steps.host.current().startActivity(new Intent(steps.host.current(), SettingsActivity.class));
        steps.host.settle();
        return steps.shown(SettingsFragment.class);
    }
}
