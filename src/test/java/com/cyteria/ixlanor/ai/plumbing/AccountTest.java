package com.cyteria.ixlanor.ai.plumbing;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyteria.ixlanor.ai.plumbing.presentation.IntroActivity;
import com.google.firebase.auth.FirebaseAuth;

import app.account.MyAccountFragment;
import settings.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** My account: log out, delete account, email and password changes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GoogleSignOutOnDevice.class, instrumentedPackages = GoogleSignOutOnDevice.CLASS)
public class AccountTest {
    private final AppHost host = new AppHost();
    private final AuthSteps steps = new AuthSteps(host);

    @Test
    public void logOutReturnsToTheIntro() throws Exception {
        SettingsSteps.signIn(steps, "bob@example.com", "secret-pass");
        SettingsSteps.openSettings(steps);
        steps.click(SettingsFragment.class, R.id.settingsAccount);
        steps.click(MyAccountFragment.class, R.id.signOut);
        AuthSteps.dialog().findViewById(R.id.btnRight).performClick();
        host.settle();
        System.out.println("AFTER: " + host.describe());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(host.describe(), host.current() instanceof IntroActivity);
    }
}
