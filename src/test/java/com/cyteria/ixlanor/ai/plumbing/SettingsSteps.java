package com.cyteria.ixlanor.ai.plumbing;

import androidx.credentials.GetCredentialResponse;

import com.cyteria.ixlanor.ai.plumbing.presentation.MainActivity;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.Collections;

import app.connection.ConnectionInfoFragment;
import app.login.LoginFragment;
import app.scanner.ResultsFragment;
import settings.SettingsFragment;

import org.robolectric.shadows.ShadowChoreographer;

/** How a user reaches the settings screen: from the app's start to the scanner, then its settings button. */
final class SettingsSteps {
    /** The account MainFlowSteps signs in with. */
    static final String EMAIL = "sam@example.com";
    static final String PASSWORD = "sam-secret";

    private SettingsSteps() {
    }

    /**
     * From the app's start, a registered Google user whose account carries the server's
     * "recorder" claim (the team's testers) signs in with Google and sets up a USB Cyteria.
     */
    static ResultsFragment recorderToScanner(AuthSteps steps, String email) throws Exception {
        recorderToSetup(steps, email);
        return MainFlowSteps.usbSetupToScanner(steps.host);
    }

    /** The same for a tester who turned the calibration guide off, past the first calibration offer. */
    static ResultsFragment guideOffRecorderToScanner(AuthSteps steps) throws Exception {
        MainFlowSteps.calibrationGuideOff();
        ResultsFragment scanner = recorderToScanner(steps, "rita@example.com");
        MainFlowSteps.pastReadyAndCalibration(steps.host);
        return scanner;
    }

    /** The same, up to the choose-Cyteria screen. */
    static void recorderToSetup(AuthSteps steps, String email) throws Exception {
        MainFlowSteps.videoSizes();
        FirebaseUser user = AuthSteps.googleAccount(email, "Rita");
        FirebaseAuth.getInstance().setCustomUserClaims(user.getUid(), Collections.singletonMap("recorder", "true"));
        AuthSteps.registered(user, "Rita");
        steps.startToLogin();
        GoogleIdTokenCredential credential = new GoogleIdTokenCredential.Builder()
                .setId(email).setIdToken(AuthSteps.googleIdToken(email, "Rita")).build();
        steps.shown(LoginFragment.class).presenter.onCredentialResponse(new GetCredentialResponse(credential));
        steps.waitFor(() -> steps.host.current() instanceof MainActivity);
        ShadowChoreographer.setPaused(true);
        MainFlowSteps.waitFor(steps.host, () -> steps.shown(ConnectionInfoFragment.class) != null);
    }

    /** The scanner's settings button. */
    static SettingsFragment openSettings(AuthSteps steps) {
        steps.click(ResultsFragment.class, R.id.settingsButton);
        MainFlowSteps.waitFor(steps.host, () -> steps.shown(SettingsFragment.class) != null);
        // As Android does, the scanner's activity below stops while settings cover it.
        steps.host.stack.get(steps.host.stack.size() - 2).pause().stop();
        return steps.shown(SettingsFragment.class);
    }


    /** Taps the view on the screen and lets the app run a few frames. */
    static void click(AuthSteps steps, Class<? extends androidx.fragment.app.Fragment> screen, int id) {
        steps.view(screen, id).performClick();
        run(steps);
    }

    /** Lets the app run a few frames (the clock moves; the setup's animations keep frames paused). */
    static void run(AuthSteps steps) {
        MainFlowSteps.frames(steps.host, 200);
    }

    /** From the app's start (a registered user, a USB Cyteria) to the settings screen. */
    static SettingsFragment startToSettings(AuthSteps steps) {
        MainFlowSteps.videoSizes();
        MainFlowSteps.startToScanner(steps.host);
        return openSettings(steps);
    }
}
