/*
 * Exercises the support paths on the intro screens through the app host. Help on the login,
 * create-account and registration screens records a mail intent in host.toOtherApps, and a
 * registered user's question goes through the form, the summary and the host's backend. The
 * Robolectric config installs the PlayServicesOnDevice shadow and instruments the gms common
 * package so that shadow takes effect. askQuestion needs the welcome dialog that
 * registeredAmazonCustomer waits for, so the two are called in that order.
 */
package com.cyteria.ixlanor.ai.plumbing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration.PlaceOfPurchaseFragment2;
import com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration.RegistrationFragment;
import com.google.gson.JsonObject;

import java.util.List;

import app.auth.ui.CreateAccountFragment;
import app.login.LoginFragment;
import app.support.SupportDialogFragment;
import app.support.SupportSentDialog;
import app.support.SupportSummaryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Support from the intro screens: the problem report mailed to support (login, create-account and
 * registration screens), and the support form → summary → sent dialogs posting to the backend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesOnDevice.class, instrumentedPackages = "com.google.android.gms.common")
public class SupportTest {
    private final AppHost host = new AppHost();
    private final AuthSteps steps = new AuthSteps(host);

    /**
     * Checks the parts each support mail shares: a SENDTO intent with bare "mailto:" data, exactly
     * one recipient (the support address), and the login support title as subject even from the
     * registration screen. The body must open with the problem line, so for a problem "P" it
     * starts with "Problem Description: P\n".
     */
    private void assertMailToSupport(Intent mail, String problem) {
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[] {host.current().getString(R.string.email_address_support)},
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(host.current().getString(R.string.support_title_login), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Problem Description: " + problem + "\n"));
    }

    @Test
    public void helpOnIntroScreensMailsTheProblemReport() {
        // The other test shows that without a mail app the help button sends nothing, so the
        // intents counted below depend on this.
        steps.installMailApp();
        // The password account is made before launch so its uid is known, but nobody is signed in
        // until registration is reached.
        String uid = AuthSteps.passwordAccount("carl.west@mail.example.com", "carl-secret").getUid();
        steps.startToLogin();
        steps.click(LoginFragment.class, R.id.supportBtn);
        // host.toOtherApps keeps every intent of the test, so the counts 1, 2 and 3 and the
        // indexes 0, 1 and 2 follow the order of the help taps.
        assertEquals(1, host.toOtherApps.size());
        Intent login = host.toOtherApps.get(0);
        assertMailToSupport(login, host.current().getString(R.string.support_problem_description_cannot_sign_in));
        String report = login.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(report, report.contains("\nApp Version: ") && report.contains("\nEmail: Unavailable\n"));
        // Nobody is signed in: no account lines.
        assertFalse(report, report.contains("UID: "));

        steps.tapLink(steps.view(LoginFragment.class, R.id.continueWithOther));
        steps.click(CreateAccountFragment.class, R.id.support);
        assertEquals(2, host.toOtherApps.size());
        assertMailToSupport(host.toOtherApps.get(1), host.current().getString(R.string.support_problem_description_cannot_sign_in));

        RegistrationFragment registration = RegistrationSteps.fromCreateAccount(steps, "carl.west@mail.example.com", "carl-secret");
        registration.requireView().findViewById(R.id.tvAdvancedSupport).performClick();
        // Lets the work the click posted run before the intents are counted.
        host.settle();
        assertEquals(3, host.toOtherApps.size());
        Intent signedIn = host.toOtherApps.get(2);
        assertMailToSupport(signedIn, host.current().getString(R.string.support_problem_description_cannot_register));
        report = signedIn.getStringExtra(Intent.EXTRA_TEXT);
        // Once signed in, the report carries the UID and account email on adjacent lines, which
        // the signed-out report lacked.
        assertTrue(report, report.contains("\nUID: " + uid + "\nAccount Email: carl.west@mail.example.com\n"));
    }

    @Test
    public void withoutMailAppHelpStartsNothing() {
        steps.startToLogin();
        steps.click(LoginFragment.class, R.id.supportBtn);
        assertTrue(host.toOtherApps.isEmpty());
        assertNotNull(steps.shown(LoginFragment.class));
    }

    /** Registered as bought on Amazon: the welcome dialog offers to send a question. */
    private void registeredAmazonCustomer(String email, String password) {
        RegistrationFragment registration = RegistrationSteps.signInToRegistration(steps, email, password);
        PlaceOfPurchaseFragment2 place = RegistrationSteps.page(registration, PlaceOfPurchaseFragment2.class);
        ((RadioButton) place.requireView().findViewById(R.id.amazonRadioButton)).setChecked(true);
        place.nextButton.performClick();
        // The dialog can exist before its content is there, so the wait also requires the
        // send-a-question button, which askQuestion clicks.
        steps.waitFor(() -> AuthSteps.dialog() != null && AuthSteps.dialog().findViewById(R.id.button_send_a_question) != null);
    }

    /** Send us a question → the form → Next → the summary. */
    private SupportSummaryFragment askQuestion(String question) {
        AuthSteps.dialog().findViewById(R.id.button_send_a_question).performClick();
        host.settle();
        // The form is a dialog fragment, so its fields are looked up in its dialog.
        Dialog form = steps.shown(SupportDialogFragment.class).requireDialog();
        ((EditText) form.findViewById(R.id.problem_description)).setText(question);
        form.findViewById(R.id.next).performClick();
        host.settle();
        SupportSummaryFragment summary = steps.shown(SupportSummaryFragment.class);
        // The summary repeats the question exactly as typed.
        assertEquals(question, summary.problemText.getText().toString());
        return summary;
    }

    @Test
    public void questionGoesFromFormToSummaryToBackendAndSentDialog() {
        String uid = AuthSteps.passwordAccount("amy.lee@mail.example.com", "amy-secret").getUid();
        registeredAmazonCustomer("amy.lee@mail.example.com", "amy-secret");
        SupportSummaryFragment summary = askQuestion("Which wall modes does it have?");
        assertEquals("amy.lee@mail.example.com", summary.userEmailText.getText().toString());

        summary.sendButton.performClick();
        steps.waitFor(() -> steps.shown(SupportSentDialog.class) != null);

        // The backend keeps the posted requests by uid, which is how the test finds the one this
        // user sent.
        List<JsonObject> sent = host.backend.supportRequests(uid);
        assertEquals(1, sent.size());
        JsonObject deviceData = sent.get(0).getAsJsonObject("deviceData");
        // The backend gets the problem prefixed by the welcome dialog's support title and ": ",
        // for example "<title>: Which wall modes does it have?", not the bare text shown on the
        // summary.
        assertEquals(host.current().getString(R.string.amazon_welcome_support_title) + ": Which wall modes does it have?",
                deviceData.get("Problem Description").getAsString());
        assertEquals(uid, deviceData.get("UID").getAsString());
        // The place of purchase chosen during registration travels in userData, apart from
        // deviceData.
        assertEquals("Amazon", sent.get(0).getAsJsonObject("userData").get("Place of Purchase").getAsString());
        assertTrue(AuthSteps.texts(steps.shown(SupportSentDialog.class).requireDialog()).contains("amy.lee@mail.example.com"));
    }

    @Test
    public void failedSendIsShownAndAResendNeedsConfirming() {
        String uid = AuthSteps.passwordAccount("dan.ray@mail.example.com", "dan-secret").getUid();
        registeredAmazonCustomer("dan.ray@mail.example.com", "dan-secret");
        SupportSummaryFragment summary = askQuestion("The app does not find my scanner.");

        // The backend is down: the failure shows and nothing is kept.
        host.backend.setAvailable(false);
        try {
            summary.sendButton.performClick();
            // The failure dialog is told apart by its fail_sub_msg view, and isShowing keeps a
            // dismissed dialog from passing.
            steps.waitFor(() -> summary.currentDialog != null && summary.currentDialog.isShowing()
                    && summary.currentDialog.findViewById(R.id.fail_sub_msg) != null);
        } finally {
            // Runs whether or not the wait fails, so the resend below reaches a working backend.
            host.backend.setAvailable(true);
        }
        // Nothing reached the backend, so the later count of one shows that the resend alone
        // stored the request.
        assertTrue(host.backend.supportRequests(uid).isEmpty());

        // Sending again within 20 minutes asks first; yes sends.
        summary.sendButton.performClick();
        host.settle();
        // The confirmation is an AlertDialog, and the cast gives access to its positive button.
        AlertDialog ask = (AlertDialog) AuthSteps.dialog();
        assertTrue(AuthSteps.texts(ask).contains(host.current().getString(R.string.email_recently_sent_text)));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        steps.waitFor(() -> steps.shown(SupportSentDialog.class) != null);
        assertEquals(1, host.backend.supportRequests(uid).size());
    }
}
