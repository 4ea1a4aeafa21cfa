/*
 * Drives the app from sign-in to the scanner for a user whose settings say setup was done with a
 * USB Cyteria, and checks that the how-to-connect screen stays until the cable is in. The settings
 * are written before any screen starts, sign-in runs through AuthSteps, and MainFlowSteps moves
 * the paused frame clock and plugs the device in.
 */
package com.cyteria.ixlanor.ai.plumbing;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyteria.ixlanor.ai.plumbing.presentation.infoscreens.connectwalabot.ConnectCyteriaFragment;
import com.cyteria.ixlanor.ai.plumbing.presentation.signin.EnterPasswordFragment;
import com.ixlanor.ai.sdk.cyteria.SensorType;

import app.listeners.SensorSelection;
import app.login.LoginFragment;
import app.scanner.ResultsFragment;
import app.settings.prefs.AppSettings;
import app.tips.TipOfTheWeekFragment;
import app.ui.fullscreen.FullScreenDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/** Setup's how-to-connect screen: the older generation's ConnectCyteriaFragment. */
@RunWith(RobolectricTestRunner.class)
public class HowToConnectTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own host and its
     * own activity stack.
     */
    private final AppHost host = new AppHost();

    /**
     * A user who set up a USB Cyteria before signs in with it unplugged: setup shows how to
     * connect it; plugged in, the main flow goes on.
     */
    @Test
    public void setupShowsHowToConnectUntilTheCyteriaIsPluggedIn() throws Exception {
        // These are written before login so the main flow reads them when it starts: a finished
        // setup with a USB sensor as the last device is what leads to the connect prompt rather
        // than the setup pages.
        AppSettings settings = new AppSettings(RuntimeEnvironment.getApplication());
        settings.setFinishedSetup(true);
        settings.setLastConnectedDevice(new SensorSelection("vDIY", SensorType.USB));
        MainFlowSteps.videoSizes();
        AuthSteps steps = new AuthSteps(host);
        AuthSteps.registered(AuthSteps.passwordAccount("sam@example.com", "sam-secret"), "Sam");
        steps.startToLogin();
        steps.tapLink(steps.view(LoginFragment.class, R.id.continueWithOther));
        steps.signInWithEmail("sam@example.com");
        steps.type(EnterPasswordFragment.class, R.id.etPassword, "sam-secret");
        steps.click(EnterPasswordFragment.class, R.id.next);
        // From here, animations advance only when MainFlowSteps.frames idles the main looper,
        // which waitFor does between its checks.
        ShadowChoreographer.setPaused(true);

        MainFlowSteps.waitFor(host, () -> steps.shown(ConnectCyteriaFragment.class) != null);
        assertTrue(host.describe(), host.describe().contains(host.current().getString(R.string.setup_page3_connection_text_1)));

        MainFlowSteps.plugInUsb(host);
        // Connected: setup hands over to the main flow ("connected", the tip, the scanner).
        MainFlowSteps.waitFor(host, () -> steps.shown(FullScreenDialogFragment.class) != null);
        // This is checked only once the connected dialog is showing: by then the connect prompt
        // must already have been removed.
        assertNull(host.describe(), steps.shown(ConnectCyteriaFragment.class));
        MainFlowSteps.waitFor(host, () -> steps.shown(TipOfTheWeekFragment.class) != null);
        steps.view(TipOfTheWeekFragment.class, R.id.gotItButton).performClick();
        MainFlowSteps.waitFor(host, () -> steps.shown(ResultsFragment.class) != null);
    }
}
