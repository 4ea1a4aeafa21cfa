/*
 * Exercises the registration pager that follows a password sign-in. Each test creates an account
 * and signs in through RegistrationSteps, then sets fields on the email, confirmation and
 * place-of-purchase pages and presses their Next buttons. It calls host.settle after each press so
 * the pager's page change is applied before it is checked. Results are read from three places: the
 * host's backend records (requests, users, clients, mailing-list subscribers), the session
 * preferences holding the subscriber id, and a per-uid preferences file where an unsent user is
 * kept. The success dialog starts a two-second delay, so tests idle the main looper for three
 * seconds before expecting the main activity.
 */
package com.cyteria.ixlanor.ai.plumbing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;

import com.cyteria.ixlanor.ai.plumbing.presentation.CyteriaApplication;
import com.cyteria.ixlanor.ai.plumbing.presentation.MainActivity;
import com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration.EmailAddressFragment;
import com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration.EmailValidationFragment;
import com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration.PlaceOfPurchaseFragment2;
import com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration.RegistrationFragment;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The registration pager, reached after sign-in, posting the user and subscribing to the mailing list. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private final AppHost host = new AppHost();
    private final AuthSteps steps = new AuthSteps(host);

    /** The mailing-list subscriber id the app keeps. */
    private static String moosendUserId() {
        // Read straight from the app container's session preferences; null means no subscriber id
        // was stored.
        return ((CyteriaApplication) RuntimeEnvironment.getApplication()).getAppContainer().sessionPrefs.preferences
                .getString("PREFS_MOOSEND_USER_ID", null);
    }

    /** The registration-successful dialog is on screen (it starts the intro's two seconds). */
    private static boolean successShown() {
        // Matched by the success string, so any other dialog, or none, gives false.
        return AuthSteps.dialog() != null && AuthSteps.texts(AuthSteps.dialog())
                .contains(RuntimeEnvironment.getApplication().getString(R.string.auth_registration_successful));
    }

    private boolean posted(String uid) {
        // True once the backend saw a POST for this uid, whether or not it succeeded; the outage
        // test relies on that.
        return host.backend.requests().contains("POST /functions/users/" + uid);
    }

    @Test
    public void pagesLeadToPostedUserAndMailingListSubscription() {
        // The uid of the created account keys every backend lookup below.
        String uid = AuthSteps.passwordAccount("ann.smith@mail.example.com", "ann-secret").getUid();
        RegistrationFragment registration = RegistrationSteps.signInToRegistration(steps, "ann.smith@mail.example.com", "ann-secret");
        // Three pages: email at 0, confirmation at 1, place of purchase at 2.
        assertEquals(3, registration.pager.getAdapter().getCount());
        // Signed in by email, the user starts at the place of purchase, with the email given.
        assertEquals(2, registration.pager.getCurrentItem());

        // Back on the first page the user gives another contact email and confirms it.
        registration.pager.setCurrentItem(0);
        // The first page comes prefilled with the sign-in address.
        EmailAddressFragment email = RegistrationSteps.page(registration, EmailAddressFragment.class);
        assertEquals("ann.smith@mail.example.com", email.emailField.getText().toString());
        // A different contact address: the posted user keeps the sign-in address as email and
        // stores this one as contactEmail.
        email.emailField.setText("ann.work@mail.example.com");
        email.nextButton.performClick();
        host.settle();
        // Next on the email page moves the pager to 1 once the looper has settled.
        assertEquals(1, registration.pager.getCurrentItem());
        EmailValidationFragment confirm = RegistrationSteps.page(registration, EmailValidationFragment.class);
        confirm.emailField.setText("ann.work@mail.example.com");
        confirm.nextButton.performClick();
        host.settle();
        assertEquals(2, registration.pager.getCurrentItem());

        PlaceOfPurchaseFragment2 place = RegistrationSteps.page(registration, PlaceOfPurchaseFragment2.class);
        ((RadioButton) place.getView().findViewById(R.id.cyteriaRadioButton)).setChecked(true);
        place.nextButton.performClick();
        // Next on the last page posts the user and subscribes to the list; both finish
        // asynchronously, so the test waits for the stored subscriber id and the client record.
        steps.waitFor(() -> moosendUserId() != null && host.backend.client(uid) != null);
        // The success dialog shows for two seconds, then the intro ends.
        steps.waitFor(RegistrationTest::successShown);
        // Three seconds covers the success dialog's two-second delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        steps.waitFor(() -> host.current() instanceof MainActivity);

        JsonObject user = host.backend.user(uid);
        assertEquals("ann.smith@mail.example.com", user.get("email").getAsString());
        JsonObject registrationData = user.getAsJsonObject("registrationData");
        assertEquals("ann.work@mail.example.com", registrationData.get("contactEmail").getAsString());
        // The chosen radio button is stored as a display name, not as its id.
        assertEquals("Cyteria online store", registrationData.get("placeOfPurchase").getAsString());
        // The registered user's app and phone were reported.
        assertEquals("Android", host.backend.client(uid).get("os").getAsString());

        // The subscriber is found by the confirmed contact address, not the sign-in one.
        JsonObject subscriber = host.backend.subscriber("MOOSEND_LIST_ID", "ann.work@mail.example.com");
        assertTrue(subscriber.get("CustomFields").toString().contains("placeOfPurchase=Cyteria online store"));
        // The id the app kept must be the one the list assigned.
        assertEquals(subscriber.get("ID").getAsString(), moosendUserId());
    }

    @Test
    public void emailMistakesAreShownAndNothingIsPosted() {
        String uid = AuthSteps.passwordAccount("bob.jones@mail.example.com", "bob-secret").getUid();
        RegistrationFragment registration = RegistrationSteps.signInToRegistration(steps, "bob.jones@mail.example.com", "bob-secret");
        registration.pager.setCurrentItem(0);
        EmailAddressFragment email = RegistrationSteps.page(registration, EmailAddressFragment.class);

        // A malformed email: its error shows and the pager stays.
        email.emailField.setText("bob.jones@");
        // A missing domain fails validation: the error is set on the input layout and the pager
        // stays at 0.
        email.nextButton.performClick();
        host.settle();
        assertEquals(host.current().getString(R.string.incorrect_email), email.inputLayout.getError().toString());
        assertEquals(0, registration.pager.getCurrentItem());

        // A confirmation that differs: back to the email, with the mismatch error.
        email.emailField.setText("bob.jones@mail.example.com");
        // A well-formed address moves on to the confirmation page.
        email.nextButton.performClick();
        host.settle();
        assertEquals(1, registration.pager.getCurrentItem());
        EditText confirm = RegistrationSteps.page(registration, EmailValidationFragment.class).emailField;
        // One letter differs; Next sends the pager back to 0, puts the mismatch error on the email
        // page and clears the confirmation field.
        confirm.setText("bob.jone@mail.example.com");
        RegistrationSteps.page(registration, EmailValidationFragment.class).nextButton.performClick();
        host.settle();
        assertEquals(0, registration.pager.getCurrentItem());
        assertEquals(host.current().getString(R.string.email_mismatch), email.inputLayout.getError().toString());
        assertEquals("", confirm.getText().toString());

        // An address of the user's own that starts with "guest" is kept as typed.
        email.emailField.setText("guest.bob@mail.example.com");
        email.nextButton.performClick();
        host.settle();
        confirm.setText("guest.bob@mail.example.com");
        RegistrationSteps.page(registration, EmailValidationFragment.class).nextButton.performClick();
        host.settle();
        assertEquals(2, registration.pager.getCurrentItem());

        // Next on the last page was never pressed, so no user is stored, no POST was made, and the
        // registration screen is still shown.
        assertNull(host.backend.user(uid));
        assertFalse(posted(uid));
        assertNotNull(steps.shown(RegistrationFragment.class));
    }

    @Test
    public void backendOutageKeepsTheUserForUploadAndTheIntroGoesOn() {
        String uid = AuthSteps.passwordAccount("eve.stone@mail.example.com", "eve-secret").getUid();
        RegistrationFragment registration = RegistrationSteps.signInToRegistration(steps, "eve.stone@mail.example.com", "eve-secret");
        PlaceOfPurchaseFragment2 place = RegistrationSteps.page(registration, PlaceOfPurchaseFragment2.class);
        ((RadioButton) place.requireView().findViewById(R.id.walmartRadioButton)).setChecked(true);
        // With the backend down the POST is still attempted but fails; the finally block restores
        // it even if the wait fails, so later steps see a working backend.
        host.backend.setAvailable(false);
        try {
            place.nextButton.performClick();
            // Waits for both the attempted POST and the saved entity, which together show the
            // failure path ran.
            steps.waitFor(() -> posted(uid) && pendingUpload(uid) != null);
        } finally {
            host.backend.setAvailable(true);
        }
        // The intro goes on; the user is kept for upload at the next sign-in; no subscription was made.
        steps.waitFor(RegistrationTest::successShown);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        steps.waitFor(() -> host.current() instanceof MainActivity);
        // The saved JSON holds the chosen store's display name, ready to be sent at the next
        // sign-in.
        assertTrue(pendingUpload(uid).contains("\"placeOfPurchase\":\"Walmart\""));
        assertNull(host.backend.user(uid));
        assertNull(moosendUserId());
    }

    /** The user entity the app keeps for upload at the next sign-in of the uid ("null" when none). */
    private static String pendingUpload(String uid) {
        String pending = RuntimeEnvironment.getApplication().getSharedPreferences(uid, Context.MODE_PRIVATE)
                .getString("REGISTER_LATER_DATA", null);
        // The literal text null is treated as no entity, the same as a missing key.
        return "null".equals(pending) ? null : pending;
    }
}
