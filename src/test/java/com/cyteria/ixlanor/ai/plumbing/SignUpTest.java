/*
 * Drives sign-up by email through the app host and step helpers, then checks the signed-in account
 * and what the screen shows. Every test starts with enterEmail, which runs from launch to the
 * login screen and submits an email on the entry screen. The first test then confirms the email
 * and waits for registration, while the other two stop at an error and check that nobody is signed
 * in. JUnit builds a new instance for each test, so each test gets its own host and steps.
 */
package com.cyteria.ixlanor.ai.plumbing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration.RegistrationFragment;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import app.auth.ui.CreateAccountFragment;
import app.auth.ui.EmailValidationFragment;
import app.auth.ui.EnterEmailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Create account by email: Login → "continue with email" → email → confirm the email → the account
 * is made (a guest account: "guest" + 10 random characters + the email, random password) and
 * signed in → registration, which shows the email typed.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    private final AppHost host = new AppHost();
    private final AuthSteps steps = new AuthSteps(host);

    /**
     * Leaves the app on the confirmation screen when the email is accepted, or on the entry screen
     * with its error set when it is not.
     */
    private void enterEmail(String email) {
        steps.startToLogin();
        steps.tapLink(steps.view(app.login.LoginFragment.class, R.id.continueWithOther));
        steps.type(EnterEmailFragment.class, R.id.etEmail, email);
        steps.click(EnterEmailFragment.class, R.id.verifyEmail);
    }

    @Test
    public void createsTheAccountAndOpensRegistration() {
        enterEmail("ann@example.com");
        steps.type(EmailValidationFragment.class, R.id.etEmail, "ann@example.com");
        steps.click(EmailValidationFragment.class, R.id.btnNextRegistration);
        // Account creation and sign-in finish later than the click, so the current user is read
        // only once registration is on screen.
        steps.waitFor(() -> steps.shown(RegistrationFragment.class) != null);

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertNotNull(user);
        assertTrue(user.getEmail(), user.getEmail().matches("guest[A-Za-z0-9]{10}ann@example\\.com"));
        assertTrue(host.describe(), host.describe().contains("text: ann@example.com"));
    }

    @Test
    public void malformedEmailShowsItsError() {
        enterEmail("ann@example");

        EditText email = steps.view(EnterEmailFragment.class, R.id.etEmail);
        // getError returns a CharSequence, and String.valueOf turns a missing error into "null",
        // so the comparison fails with that text instead of throwing.
        assertEquals("Please enter a valid email address.", String.valueOf(email.getError()));
        assertNull(steps.shown(EmailValidationFragment.class));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void differentConfirmationShowsItsError() {
        enterEmail("ann@example.com");
        steps.type(EmailValidationFragment.class, R.id.etEmail, "ann@example.org");
        steps.click(EmailValidationFragment.class, R.id.btnNextRegistration);

        assertTrue(host.describe(), host.describe().contains("text: The email addresses do not match."));
        assertNotNull(steps.shown(CreateAccountFragment.class));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
