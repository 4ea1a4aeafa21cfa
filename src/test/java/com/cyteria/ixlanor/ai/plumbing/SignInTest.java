/*
 * Follows email sign-in through Robolectric, with the accounts set up for each test through
 * AuthSteps. It covers a right and a wrong password, an unknown email, an account without a
 * password that is sent an email link, and the forgot-password dialog for a known and an unknown
 * address. enterEmail walks from the login screen to the email form and submits it; the screen
 * that follows depends on the account. enterPassword then fills and submits the password form, so
 * it only applies after a password account's email.
 */
package com.cyteria.ixlanor.ai.plumbing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.cyteria.ixlanor.ai.plumbing.presentation.IntroActivity;
import com.cyteria.ixlanor.ai.plumbing.presentation.MainActivity;
import com.cyteria.ixlanor.ai.plumbing.presentation.signin.EnterPasswordFragment;
import com.cyteria.ixlanor.ai.plumbing.presentation.signin.ForgotPasswordDialog;
import com.google.firebase.auth.FirebaseAuth;

import app.auth.ui.CheckInboxFragment;
import app.login.LoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Sign in: Login → "continue with email" → "Already have an account? Sign in" → email, then the
 * password, an email link or a password reset, as the account's sign-in method decides.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private final AppHost host = new AppHost();
    private final AuthSteps steps = new AuthSteps(host);

    private void enterEmail(String email) {
        // Starts the app, opens the email option through its link and submits the address.
        steps.startToLogin();
        steps.tapLink(steps.view(LoginFragment.class, R.id.continueWithOther));
        steps.signInWithEmail(email);
    }

    private void enterPassword(String password) {
        steps.type(EnterPasswordFragment.class, R.id.etPassword, password);
        steps.click(EnterPasswordFragment.class, R.id.next);
    }

    @Test
    public void passwordSignsInAndEndsTheIntro() throws Exception {
        AuthSteps.registered(AuthSteps.passwordAccount("bob@example.com", "secret-pass"), "Bob");
        enterEmail("bob@example.com");
        // The intro activity is captured before the password is sent, because after sign-in
        // host.current returns the main activity.
        Activity intro = host.current();
        enterPassword("secret-pass");
        // Sign-in ends with a switch of activity, so the test waits until MainActivity is current.
        steps.waitFor(() -> host.current() instanceof MainActivity);

        assertEquals("bob@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertTrue(intro instanceof IntroActivity);
        // The intro is left with result code 31, and the main activity is not finishing.
        assertEquals(31, shadowOf(intro).getResultCode());
        assertFalse(host.current().isFinishing());
    }

    @Test
    public void wrongPasswordShowsItsError() {
        AuthSteps.passwordAccount("bob@example.com", "secret-pass");
        enterEmail("bob@example.com");
        // A wrong password shows its error text, keeps Forgot password enabled and leaves no user
        // signed in.
        enterPassword("secret-word");

        assertTrue(host.describe(), host.describe().contains("text: Wrong password. Try again or reset your password."));
        assertTrue(steps.view(EnterPasswordFragment.class, R.id.forgot_password).isEnabled());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void emailWithoutAccountShowsItsError() {
        // No account is set up, so the email step itself stops with the no-account error and the
        // password form never appears.
        enterEmail("nobody@example.com");

        assertTrue(host.describe(), host.describe().contains("text: " + host.current().getString(R.string.auth_error_no_account)));
        assertNull(steps.shown(EnterPasswordFragment.class));
    }

    @Test
    public void emailLinkIsSentForAnAccountWithoutPassword() {
        // This account has only Google sign-in and no password, so the email step sends a sign-in
        // link instead.
        AuthSteps.googleAccount("cat@cy.io", "Cat");
        enterEmail("cat@cy.io");

        assertEquals(1, AuthSteps.mails("cat@cy.io").size());
        // The link carries mode=signIn, the email action mode used for sign-in links.
        assertTrue(AuthSteps.mails("cat@cy.io").get(0).contains("mode=signIn"));
        CheckInboxFragment inbox = steps.shown(CheckInboxFragment.class);
        assertNotNull(host.describe(), inbox);
        assertTrue(host.describe().contains("text: cat@cy.io"));
    }

    @Test
    public void forgotPasswordSendsTheReset() {
        AuthSteps.passwordAccount("bob@example.com", "secret-pass");
        enterEmail("bob@example.com");
        steps.click(EnterPasswordFragment.class, R.id.forgot_password);
        Dialog forgot = AuthSteps.dialog();
        assertTrue(forgot instanceof ForgotPasswordDialog);
        ((EditText) forgot.findViewById(R.id.email)).setText("bob@example.com");
        forgot.findViewById(R.id.send).performClick();
        // settle lets the send finish before the mails and the confirmation dialog are read.
        host.settle();

        assertEquals(1, AuthSteps.mails("bob@example.com").size());
        // The mail is a password reset link, marked mode=resetPassword.
        assertTrue(AuthSteps.mails("bob@example.com").get(0).contains("mode=resetPassword"));
        assertTrue(AuthSteps.texts(AuthSteps.dialog()), AuthSteps.texts(AuthSteps.dialog())
                .contains("We sent a link to reset your password to bob@example.com."));
    }

    @Test
    public void resetForAnEmailWithoutAccountShowsItsError() {
        AuthSteps.passwordAccount("bob@example.com", "secret-pass");
        enterEmail("bob@example.com");
        steps.click(EnterPasswordFragment.class, R.id.forgot_password);
        Dialog forgot = AuthSteps.dialog();
        ((EditText) forgot.findViewById(R.id.email)).setText("rob@example.com");
        forgot.findViewById(R.id.send).performClick();
        host.settle();

        // No mail goes to the unknown address, and the dialog shows the no-account error instead.
        assertTrue(AuthSteps.mails("rob@example.com").isEmpty());
        assertTrue(AuthSteps.texts(AuthSteps.dialog()), AuthSteps.texts(AuthSteps.dialog())
                .contains(host.current().getString(R.string.auth_error_no_account)));
    }
}
