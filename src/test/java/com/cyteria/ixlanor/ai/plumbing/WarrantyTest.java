/*
 * Covers the warranty offer in the main flow. One test signs a registered user in with a Google
 * credential and walks the setup with MainFlowSteps to the tip of the week, then the warranty
 * page, then the scanner. The other test opens the warranty purchase page from an experienced
 * scanner and taps gold. Both install a store package first with playStore. In the first test the
 * Choreographer is paused once the main screen is up, so frames advance only as MainFlowSteps
 * drives them.
 */
package com.cyteria.ixlanor.ai.plumbing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.view.View;

import androidx.credentials.GetCredentialResponse;

import com.cyteria.ixlanor.ai.plumbing.presentation.CyteriaApplication;
import com.cyteria.ixlanor.ai.plumbing.presentation.MainActivity;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import app.connection.ConnectionInfoFragment;
import app.login.LoginFragment;
import app.scanner.ResultsFragment;
import app.tips.TipOfTheWeekFragment;
import purchase.dialog.LevelPurchaseDialog;
import setup.WarrantyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

/** The warranty offer between the setup and the scanner. */
@RunWith(RobolectricTestRunner.class)
public class WarrantyTest {
    private final AppHost host = new AppHost();
    private final AuthSteps steps = new AuthSteps(host);

    /**
     * Only the package name is set, and Robolectric's package manager then reports the store as
     * installed to the app.
     */
    private static void playStore() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
    }

    @Test
    public void verifiedUserWithPlayStoreIsOfferedTheWarrantyBeforeTheScanner() throws Exception {
        // The phone has the Play Store, where the warranty is sold.
        playStore();
        // A registered user who signs in with Google, which vouches for the email.
        AuthSteps.registered(AuthSteps.googleAccount("dan@example.com", "Dan"), "Dan");
        MainFlowSteps.videoSizes();
        steps.startToLogin();
        // The credential's id and token both name the same account, so the presenter signs in the
        // registered user.
        GoogleIdTokenCredential credential = new GoogleIdTokenCredential.Builder().setId("dan@example.com")
                .setIdToken(AuthSteps.googleIdToken("dan@example.com", "Dan")).build();
        // Handing the response to the login presenter directly skips the system credential picker.
        steps.shown(LoginFragment.class).presenter.onCredentialResponse(new GetCredentialResponse(credential));
        steps.waitFor(() -> host.current() instanceof MainActivity);
        // With the Choreographer paused, frames run only as the steps below drive them.
        ShadowChoreographer.setPaused(true);
        MainFlowSteps.waitFor(host, () -> steps.shown(ConnectionInfoFragment.class) != null);

        MainFlowSteps.usbSetupToTip(host);
        steps.view(TipOfTheWeekFragment.class, R.id.gotItButton).performClick();
        MainFlowSteps.waitFor(host, () -> steps.shown(WarrantyFragment.class) != null);
        steps.view(WarrantyFragment.class, R.id.warrantyContinue).performClick();
        MainFlowSteps.waitFor(host, () -> steps.shown(ResultsFragment.class) != null);
        // The app records in the session preferences that the warranty offer at setup was seen.
        assertTrue(((CyteriaApplication) RuntimeEnvironment.getApplication()).getAppContainer().sessionPrefs
                .preferences.getBoolean("SEEN_PURCHASE_WARRANTY_SETUP", false));
        assertNotNull(steps.shown(ResultsFragment.class));
    }

    @Test
    public void buyingTheGoldWarrantyFromTheScannerIsAnsweredUnpaid() {
        playStore();
        ResultsFragment scanner = MainFlowSteps.experiencedScanner(host);
        scanner.scanButton.performClick();
        // Two classes named WarrantyFragment exist, so the purchase page is named in full. The
        // wait also needs the gold button enabled, since a click on a disabled button does
        // nothing.
        MainFlowSteps.waitFor(host, () -> steps.shown(purchase.dialog.WarrantyFragment.class) != null
                && steps.shown(purchase.dialog.WarrantyFragment.class).goldButton.isEnabled());
        purchase.dialog.WarrantyFragment page = steps.shown(purchase.dialog.WarrantyFragment.class);
        page.goldButton.performClick();
        // The store answers that billing is unavailable: the failure is logged, the purchases are
        // asked again, and the page still offers both warranties, its buttons back after 500 ms.
        MainFlowSteps.frames(host, 1000);
        assertTrue(ShadowLog.getLogsForTag("PurchaseActionLogger").stream()
                .anyMatch(log -> log.msg.contains("Billing Unavailable, code:3")));
        // One failed purchase leaves the attempts counter at 1.
        assertEquals(1, ((CyteriaApplication) RuntimeEnvironment.getApplication()).getAppContainer().sessionPrefs
                .preferences.getInt("PREFS_PURCHASE_ATTEMPTS_COUNTER", 0));
        assertNotNull(steps.shown(LevelPurchaseDialog.class));
        assertEquals(View.VISIBLE, page.goldenUnpurchasedLayout.getVisibility());
        // The gold title is formatted with the price "$0.00".
        assertEquals(page.getString(R.string.warranty_gold_title, "$0.00"), page.goldenUnpurchasedTitle.getText().toString());
        assertEquals(View.GONE, page.purchasedLayout.getVisibility());
        // Both buttons are enabled again, so the user can try either warranty.
        assertTrue(page.goldButton.isEnabled() && page.silverButton.isEnabled());
    }
}
