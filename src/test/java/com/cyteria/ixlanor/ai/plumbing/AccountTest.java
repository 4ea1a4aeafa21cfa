package com.cyteria.ixlanor.ai.plumbing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RadioButton;

import java.util.List;

import com.google.gson.JsonObject;
import com.cyteria.ixlanor.ai.plumbing.presentation.menu.changepassword.ChangePasswordFragment;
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
        SettingsSteps.startToSettings(steps);
        SettingsSteps.click(steps, SettingsFragment.class, R.id.settingsAccount);
        SettingsSteps.click(steps, MyAccountFragment.class, R.id.signOut);
        AuthSteps.dialog().findViewById(R.id.btnRight).performClick();
        host.settle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // The settings close and the scanner's activity, back in front, starts the intro.
        assertTrue(host.describe(), host.current() instanceof IntroActivity);
    }

    private MyAccountFragment openAccount() throws Exception {
        SettingsSteps.startToSettings(steps);
        SettingsSteps.click(steps, SettingsFragment.class, R.id.settingsAccount);
        return steps.shown(MyAccountFragment.class);
    }

    @Test
    public void emailChangeIsSentToTheBackend() throws Exception {
        openAccount();
        steps.type(MyAccountFragment.class, R.id.email, "sam.new@example.com");
        steps.type(MyAccountFragment.class, R.id.repeatEmail, "sam.new@example.com");
        shadowOf(host.current()).clickMenuItem(R.id.action_save);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        MainFlowSteps.waitFor(host, () -> "sam.new@example.com".equals(contactEmail(uid)));
        assertTrue(host.describe(), steps.shown(MyAccountFragment.class) != null);
    }

    private static String contactEmail(String uid) {
        JsonObject user = AppHost.backend.user(uid);
        return user == null || !user.has("registrationData") ? null
                : user.getAsJsonObject("registrationData").get("contactEmail").getAsString();
    }

    private void changePassword(String current, String next) throws Exception {
        openAccount();
        SettingsSteps.click(steps, MyAccountFragment.class, R.id.changePassword);
        steps.type(ChangePasswordFragment.class, R.id.currentPassword, current);
        steps.type(ChangePasswordFragment.class, R.id.newPassword, next);
        steps.type(ChangePasswordFragment.class, R.id.newPasswordVerify, next);
        shadowOf(host.current()).clickMenuItem(R.id.action_save);
        MainFlowSteps.waitFor(host, () -> AuthSteps.dialog() != null);
    }

    @Test
    public void passwordChangeTakesEffect() throws Exception {
        changePassword(SettingsSteps.PASSWORD, "better-pass");
        assertTrue(AuthSteps.texts(AuthSteps.dialog()), AuthSteps.texts(AuthSteps.dialog())
                .contains(host.current().getString(R.string.password_success_title)));
        FirebaseAuth.getInstance().signOut();
        assertNotNull(FirebaseAuth.getInstance().signInWithEmailAndPassword(SettingsSteps.EMAIL, "better-pass").getResult());
    }

    @Test
    public void wrongCurrentPasswordIsRefused() throws Exception {
        changePassword("not-my-pass", "better-pass");
        assertFalse(AuthSteps.texts(AuthSteps.dialog()), AuthSteps.texts(AuthSteps.dialog())
                .contains(host.current().getString(R.string.password_success_title)));
        FirebaseAuth.getInstance().signOut();
        assertNotNull(FirebaseAuth.getInstance().signInWithEmailAndPassword(SettingsSteps.EMAIL, SettingsSteps.PASSWORD).getResult());
    }

    @Test
    public void deleteAccountSendsTheRequestAndLogsOut() throws Exception {
        openAccount();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        SettingsSteps.click(steps, MyAccountFragment.class, R.id.deleteAccountButton);
        shadowOf(host.current()).clickMenuItem(R.id.action_next);
        SettingsSteps.run(steps);
        ((RadioButton) host.current().findViewById(R.id.secondOptionTitle)).setChecked(true);
        SettingsSteps.run(steps);
        shadowOf(host.current()).clickMenuItem(R.id.action_next);
        SettingsSteps.run(steps);
        host.current().findViewById(R.id.sendAndLogoutButton).performClick();
        MainFlowSteps.waitFor(host, () -> FirebaseAuth.getInstance().getCurrentUser() == null);
        List<JsonObject> sent = AppHost.backend.supportRequests(uid);
        assertEquals(1, sent.size());
        String problem = sent.get(0).getAsJsonObject("deviceData").get("Problem Description").getAsString();
        assertTrue(problem, problem.contains(host.current().getString(R.string.delete_my_account_description_intro)));
    }
}
