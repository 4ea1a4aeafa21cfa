/*
 * Drives the app under Robolectric through three promo paths. Each test first writes Remote Config
 * values as JSON into the app's files directory. It then walks the user to the scanner or through
 * registration with AppHost and its steps helpers, and checks which dialog appears and where its
 * buttons lead. The config is written before the flow starts so the values are in place when the
 * app reads them. Rate-us and marketing dialogs are read from the main activity's controller. The
 * survey and the setup reminder are found as the current dialog.
 */
package com.cyteria.ixlanor.ai.plumbing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.widget.RadioButton;

import com.cyteria.ixlanor.ai.plumbing.presentation.MainActivity;
import com.cyteria.ixlanor.ai.plumbing.presentation.dialogs.amazonCustomerDialogs.AmazonIncompleteSetupCalibrationDialog;
import com.cyteria.ixlanor.ai.plumbing.presentation.dialogs.amazonCustomerDialogs.WelcomeAmazonCustomerDialog;
import com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration.PlaceOfPurchaseFragment2;
import com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration.RegistrationFragment;
import com.cyteria.ixlanor.ai.plumbing.presentation.remoteevents.MarketingDialog;
import com.cyteria.ixlanor.ai.plumbing.presentation.remoteevents.RateUsDialog;
import com.cyteria.ixlanor.ai.plumbing.presentation.remoteevents.SurveyDialog;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.support.SupportDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Promos from Remote Config values (rate us, survey) and the Amazon customer popups. */
@RunWith(RobolectricTestRunner.class)
public class PromoTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own host, and screens,
     * intents and backend records never carry over.
     */
    private final AppHost host = new AppHost();
    private final AuthSteps steps = new AuthSteps(host);

    /** The values Remote Config serves (the stand-in reads them from this file). */
    private static void remoteConfig(String json) throws IOException {
        // FILE_NAME under getFilesDir is the file the test's Remote Config reads; Files.write
        // truncates by default, so each call replaces the earlier values instead of merging with
        // them.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), FirebaseRemoteConfig.FILE_NAME);
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void rateUsWhenTheScannerOpensAndSurveyWhenTheCyteriaIsUnplugged() throws Exception {
        // The rate-us promo is keyed to opening the scanner and the survey to the disconnected
        // troubleshooting event, so one run sees the rate-us dialog first and the survey later.
        remoteConfig("{\"rate_us_trigger\": \"onOpenScanner\", \"rate_us_max_appearances\": 1,"
                + " \"rate_us_url\": \"https://store.example/cyteria\","
                + " \"survey_trigger\": \"Troubleshooting_CyteriaIsDisconnected\", \"survey_max_appearances\": 1,"
                + " \"survey_title\": \"Two questions\", \"survey_btn_text_positive\": \"Sure\"}");
        // The media framework plays the scanner's wall education videos.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Opening the scanner is the rate-us trigger, so the dialog is expected to be up as soon
        // as this returns, with no wait.
        MainFlowSteps.startToScanner(host);

        // Rate us: a happy face, then "Rate us" opens the store page.
        Dialog rateUs = ((MainActivity) host.current()).controller.supportMailer.dialog;
        // host.describe() is the assertion message, so a failure prints the current screen.
        assertTrue(host.describe(), rateUs instanceof RateUsDialog && rateUs.isShowing());
        // The helpful answer comes first; the rate button is pressed only after it, as the
        // dialog's second step.
        rateUs.findViewById(R.id.buttonIsHelpful).performClick();
        rateUs.findViewById(R.id.buttonRateUs).performClick();
        // settle lets the click's intent reach host.toOtherApps; the last intent sent out must
        // carry the configured rate_us_url as its data.
        host.settle();
        assertEquals("https://store.example/cyteria", host.toOtherApps.get(host.toOtherApps.size() - 1).getDataString());

        // The Cyteria is unplugged: the survey shows over the disconnected screen.
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // iterator().next() throws on an empty device list, so the scanner flow must have left a
        // device attached; removing it and then broadcasting the detach is what an unplug looks
        // like to the app.
        UsbDevice device = usb.getDeviceList().values().iterator().next();
        shadowOf(usb).removeUsbDevice(device);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, device));
        // The survey appears asynchronously after the detach, so the test polls until it is the
        // current dialog.
        MainFlowSteps.waitFor(host, () -> AuthSteps.dialog() instanceof SurveyDialog);
        Dialog survey = AuthSteps.dialog();
        // The button label comes from survey_btn_text_positive and the title text from
        // survey_title in the config above.
        assertEquals("Sure", ((SurveyDialog) survey).positiveButton.getText().toString());
        assertTrue(AuthSteps.texts(survey).contains("Two questions"));
    }

    @Test
    public void amazonCustomerIsWelcomedThenRemindedOfTheSetupAndCanAskAQuestion() throws Exception {
        // A popup timer of 1 second keeps the wait for the setup reminder short.
        remoteConfig("{\"amazon_calibration_popup_timer\": 1}");
        AuthSteps.passwordAccount("amy@mail.example.com", "amy-secret");
        RegistrationFragment registration = RegistrationSteps.signInToRegistration(steps, "amy@mail.example.com", "amy-secret");
        PlaceOfPurchaseFragment2 place = RegistrationSteps.page(registration, PlaceOfPurchaseFragment2.class);
        ((RadioButton) place.requireView().findViewById(R.id.amazonRadioButton)).setChecked(true);
        // With that store picked, Next on the place-of-purchase page brings up the welcome dialog.
        place.nextButton.performClick();
        steps.waitFor(() -> AuthSteps.dialog() instanceof WelcomeAmazonCustomerDialog);
        AuthSteps.dialog().findViewById(R.id.button_continue).performClick();
        // Continue closes the welcome dialog and the intro hands over to the main activity, where
        // the reminder timer runs.
        steps.waitFor(() -> host.current() instanceof MainActivity);

        // When the timer (seconds) has run, a customer who has not calibrated yet is reminded of
        // the setup.
        MainFlowSteps.waitFor(host, () -> AuthSteps.dialog() instanceof AmazonIncompleteSetupCalibrationDialog);
        // Asking a question from the reminder must open the support dialog fragment, checked after
        // settle.
        AuthSteps.dialog().findViewById(R.id.button_send_a_question).performClick();
        host.settle();
        assertNotNull(host.describe(), steps.shown(SupportDialogFragment.class));
    }

    @Test
    public void marketingPromoIsDownloadedUnzippedAndShownWhenTheScannerOpens() throws Exception {
        // marketing_zip_file_path is the zip's path inside the storage bucket; the later check on
        // promo/spring/index.html shows the zip is unpacked into a folder named after the path
        // without its extension.
        remoteConfig("{\"marketing_trigger\": \"onOpenScanner\", \"marketing_max_appearances\": 1,"
                + " \"marketing_campaign_id\": \"spring\", \"marketing_zip_file_path\": \"promo/spring.zip\"}");
        // The campaign's zip in the storage bucket (the stand-in's bucket folder).
        File zip = new File(RuntimeEnvironment.getApplication().getFilesDir(),
                "firebase-storage/upload-bucket.example/promo/spring.zip");
        // mkdirs builds the bucket folders; the zip stream cannot be opened without them.
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip.toPath()))) {
            out.putNextEntry(new ZipEntry("index.html"));
            // One entry, index.html, holding a single link; this is the page the dialog's web view
            // must load.
            out.write("<a href=\"http://order_now/\">Order now</a>".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        // The scanner plays its education videos through MediaPlayer, and Robolectric needs media
        // info for each source; every source here is 1000 ms long with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MainFlowSteps.startToScanner(host);

        Dialog marketing = ((MainActivity) host.current()).controller.supportMailer.dialog;
        assertTrue(host.describe(), marketing instanceof MarketingDialog && marketing.isShowing());
        // getLastLoadedUrl gives the file URL the dialog's web view was last asked to load.
        String page = shadowOf(((MarketingDialog) marketing).webView).getLastLoadedUrl();
        assertTrue(page, page.endsWith("promo/spring/index.html"));
        // The page must exist on disk, not only be named in the URL.
        assertTrue(new File(page.substring("file:///".length())).isFile());
    }
}
