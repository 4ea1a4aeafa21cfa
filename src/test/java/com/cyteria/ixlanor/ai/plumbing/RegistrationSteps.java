package com.cyteria.ixlanor.ai.plumbing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration.RegistrationFragment;
import com.cyteria.ixlanor.ai.plumbing.presentation.signin.EnterPasswordFragment;

import java.time.Duration;

import app.login.LoginFragment;

/** How a user reaches the registration pager, and its pages. */
final class RegistrationSteps {
    private RegistrationSteps() {
    }

    /**
     * From the app's start, signs in with an existing password account through the intro's
     * sign-in screens; a signed-in user without registration is routed to the registration pager.
     */
    static RegistrationFragment signInToRegistration(AuthSteps steps, String email, String password) {
        steps.startToLogin();
        steps.tapLink(steps.view(LoginFragment.class, R.id.continueWithOther));
        return fromCreateAccount(steps, email, password);
    }

    /** The same from the create-account screen ("continue with email"). */
    static RegistrationFragment fromCreateAccount(AuthSteps steps, String email, String password) {
        steps.signInWithEmail(email);
        steps.type(EnterPasswordFragment.class, R.id.etPassword, password);
        steps.click(EnterPasswordFragment.class, R.id.next);
        steps.waitFor(() -> steps.shown(RegistrationFragment.class) != null);
        RegistrationFragment registration = steps.shown(RegistrationFragment.class);
        // The pager lays out its pages on the next frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(registration.pager.getChildCount() > 0);
        return registration;
    }

    static <T extends Fragment> T page(RegistrationFragment registration, Class<T> type) {
        for (Fragment fragment : registration.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }
}
