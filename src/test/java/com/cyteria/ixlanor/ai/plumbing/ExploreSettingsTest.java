package com.cyteria.ixlanor.ai.plumbing;

import android.app.Dialog;
import android.content.Intent;

import com.cyteria.ixlanor.ai.plumbing.presentation.MainActivity;
import com.cyteria.ixlanor.ai.plumbing.presentation.SettingsActivity;
import com.cyteria.ixlanor.ai.plumbing.presentation.signin.EnterPasswordFragment;

import app.login.LoginFragment;
import settings.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesOnDevice.class, instrumentedPackages = "com.google.android.gms.common.GoogleApiAvailability")
public class ExploreSettingsTest {
    private final AppHost host = new AppHost();
    private final AuthSteps steps = new AuthSteps(host);

    void open() throws Exception {
        AuthSteps.registered(AuthSteps.passwordAccount("bob@example.com", "secret-pass"), "Bob");
        steps.startToLogin();
        steps.tapLink(steps.view(LoginFragment.class, R.id.continueWithOther));
        steps.signInWithEmail("bob@example.com");
        steps.type(EnterPasswordFragment.class, R.id.etPassword, "secret-pass");
        steps.click(EnterPasswordFragment.class, R.id.next);
        steps.waitFor(() -> host.current() instanceof MainActivity);
        host.current().startActivity(new Intent(host.current(), SettingsActivity.class));
        host.settle();
    }

    void tryClick(String name, int id) {
        if (!(host.current() instanceof SettingsActivity) || steps.shown(SettingsFragment.class) == null) {
            host.current().startActivity(new Intent(host.current(), SettingsActivity.class));
            host.settle();
        }
        try {
            steps.click(SettingsFragment.class, id);
            System.out.println("JOB " + name + ": " + host.describe());
            Dialog d = AuthSteps.dialog();
            if (d != null) System.out.println("DIALOG " + AuthSteps.texts(d));
        } catch (Throwable t) {
            System.out.println("JOB " + name + " FAILED");
            t.printStackTrace(System.out);
        }
        try { host.current().onBackPressed(); host.settle(); } catch (Throwable t) { t.printStackTrace(System.out);}        
    }

    @Test
    public void explore() throws Exception {
        open();
        steps.click(SettingsFragment.class, R.id.settingsAccount);
        try {
            steps.click(app.account.MyAccountFragment.class, R.id.signOut);
            AuthSteps.dialog().findViewById(R.id.btnRight).performClick();
            host.settle();
            for (int i = 0; i < 30; i++) { Thread.sleep(100); host.settle(); }
            for (org.robolectric.shadows.ShadowLog.LogItem it : org.robolectric.shadows.ShadowLog.getLogs()) if (it.tag != null && (it.tag.contains("Google") || it.tag.contains("Sign") || it.tag.contains("Api"))) System.out.println("LOG " + it.tag + " " + it.msg + " " + it.throwable);
            System.out.println("JOB logout: " + host.describe());
        } catch (Throwable t) { t.printStackTrace(System.out); }
    }
}
