/*
 * Tests sign-in by emailed link. The link mailed for an address is opened through host.open as a
 * VIEW intent, and the app's answer depends on which address was last asked for. askForLink and
 * tapInbox act on the login and check-inbox screens, so each test first reaches the login screen
 * with startToLogin. Mails are read back per address through AuthSteps.mails, and the counts show
 * how many links were sent.
 */
package com.cyteria.ixlanor.ai.plumbing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.cyteria.ixlanor.ai.plumbing.presentation.IntroActivity;
import com.cyteria.ixlanor.ai.plumbing.presentation.MainActivity;
import com.cyteria.ixlanor.ai.plumbing.presentation.createaccount.EmailSentDialog;
import com.cyteria.ixlanor.ai.plumbing.presentation.signin.EnterEmailFragment;
import com.google.firebase.auth.FirebaseAuth;

import app.auth.ui.AccountVerifiedFragment;
import app.auth.ui.CheckInboxFragment;
import app.login.LoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Verify email: the sign-in link the Auth stand-in mailed, opened from outside the app as a VIEW
 * intent (MainActivity's filter), signs the user in; "account verified" → Continue ends the intro.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyEmailTest {
    private final AppHost host = new AppHost();
    private final AuthSteps steps = new AuthSteps(host);

    /** Asks for a sign-in link on the sign-in screen: the check-inbox screen shows. */
    private void askForLink(String email) {
        // Starts from the login screen, which startToLogin leaves shown.
        steps.tapLink(steps.view(LoginFragment.class, R.id.continueWithOther));
        steps.signInWithEmail(email);
        assertNotNull(host.describe(), steps.shown(CheckInboxFragment.class));
    }

    private void tapInbox(String phrase) {
        // Taps the part of the "didn't receive" text that matches the phrase, so one view offers
        // both resending and changing the email.
        steps.tapLink(steps.view(CheckInboxFragment.class, R.id.didntReceive), phrase);
    }

    @Test
    public void openingTheLinkSignsInAndEndsTheIntro() throws Exception {
        // The account is registered before the link is opened, and this test expects Continue to
        // end on the main screen.
        AuthSteps.registered(AuthSteps.googleAccount("cat@cy.io", "Cat"), "Cat");
        steps.startToLogin();
        askForLink("cat@cy.io");
        // The first mail for the address holds the link asked for on the sign-in screen.
        String link = AuthSteps.mails("cat@cy.io").get(0);

        host.open(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));

        Activity intro = host.current();
        assertTrue(intro instanceof IntroActivity);
        // The opened link reaches IntroActivity unchanged, as its DYNAMIC_LINK extra.
        assertEquals(Uri.parse(link), intro.getIntent().getParcelableExtra("DYNAMIC_LINK"));
        assertEquals("cat@cy.io", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        TextView signedInAs = steps.view(AccountVerifiedFragment.class, R.id.emailAddress);
        assertEquals("cat@cy.io", signedInAs.getText().toString());

        steps.click(AccountVerifiedFragment.class, R.id.continueBtn);
        steps.waitFor(() -> host.current() instanceof MainActivity);
        // The intro's result code is read from its shadow after the main screen has taken over.
        assertEquals(31, shadowOf(intro).getResultCode());
        assertFalse(host.current().isFinishing());
    }

    @Test
    public void sendItAgainMailsNewLinksUpToTheLimit() {
        AuthSteps.googleAccount("cat@cy.io", "Cat");
        steps.startToLogin();
        askForLink("cat@cy.io");

        tapInbox("send it again");
        assertTrue(AuthSteps.dialog() instanceof EmailSentDialog);
        tapInbox("send it again");
        assertTrue(AuthSteps.dialog() instanceof EmailSentDialog);
        // The first request and the two resends make three mails, and an EmailSentDialog confirms
        // each resend.
        assertEquals(3, AuthSteps.mails("cat@cy.io").size());

        tapInbox("send it again");
        // A third resend sends nothing: the count stays at three and the dialog shows the
        // email-limit error.
        assertEquals(3, AuthSteps.mails("cat@cy.io").size());
        assertTrue(AuthSteps.texts(AuthSteps.dialog()), AuthSteps.texts(AuthSteps.dialog())
                .contains(host.current().getString(R.string.auth_error_email_limit)));
    }

    @Test
    public void linkOfAnEmailNoLongerAskedForShowsItsError() {
        AuthSteps.googleAccount("cat@cy.io", "Cat");
        AuthSteps.googleAccount("dog@cy.io", "Dog");
        steps.startToLogin();
        askForLink("cat@cy.io");
        String catLink = AuthSteps.mails("cat@cy.io").get(0);
        tapInbox("use another email");
        steps.type(EnterEmailFragment.class, R.id.etEmail, "dog@cy.io");
        steps.click(EnterEmailFragment.class, R.id.next);
        // Asking for the second address's link means the first address is no longer the one
        // waiting for a link.
        assertEquals(1, AuthSteps.mails("dog@cy.io").size());

        host.open(new Intent(Intent.ACTION_VIEW, Uri.parse(catLink)));

        assertTrue(AuthSteps.texts(AuthSteps.dialog()), AuthSteps.texts(AuthSteps.dialog())
                .contains(host.current().getString(R.string.auth_error_link_user)));
        // The stale link signs nobody in.
        assertEquals(null, FirebaseAuth.getInstance().getCurrentUser());
    }
}
