package com.cyteria.ixlanor.ai.plumbing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.cyteria.ixlanor.ai.plumbing.presentation.MainActivity;
import com.cyteria.ixlanor.ai.plumbing.presentation.signin.EnterPasswordFragment;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.connection.ConnectionInfoFragment;
import app.login.LoginFragment;
import app.scanner.ResultsFragment;
import app.tips.TipOfTheWeekFragment;
import app.ui.fullscreen.FullScreenDialogFragment;
import setup.SetupPagerFragment;

import com.ixlanor.ai.sdk.cyteria.CyteriaSdkTest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * What a user does to get from a fresh app's start through the intro and the device setup to the
 * scanner, for tests of the screens reached from there.
 */
public final class MainFlowSteps {
    private MainFlowSteps() {
    }

    /**
     * From the app's start: the EULA, Welcome and the sign-in of a registered user; the intro ends
     * and MainActivity runs the main flow, which opens the setup screen.
     */
    public static MainActivity startToSetup(AppHost host) {
        return startToSetup(host, ConnectionInfoFragment.class);
    }

    /** The same, up to the setup's first screen of the given type. */
    public static MainActivity startToSetup(AppHost host, Class<? extends Fragment> firstScreen) {
        videoSizes();
        AuthSteps steps = new AuthSteps(host);
        try {
            AuthSteps.registered(AuthSteps.passwordAccount("sam@example.com", "sam-secret"), "Sam");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        steps.startToLogin();
        steps.tapLink(steps.view(LoginFragment.class, R.id.continueWithOther));
        steps.signInWithEmail("sam@example.com");
        steps.type(EnterPasswordFragment.class, R.id.etPassword, "sam-secret");
        steps.click(EnterPasswordFragment.class, R.id.next);
        steps.waitFor(() -> host.current() instanceof MainActivity);
        // The setup pages loop their animations; frames run as the clock moves (see frames).
        ShadowChoreographer.setPaused(true);
        waitFor(host, () -> steps.shown(firstScreen) != null);
        return (MainActivity) host.current();
    }

    /**
     * From the choose-Cyteria screen: USB, the three setup pages, the Cyteria plugged in, the
     * "connected" screen, the tip of the week ("Got it"), the scanner.
     */
    public static ResultsFragment usbSetupToScanner(AppHost host) {
        AuthSteps steps = new AuthSteps(host);
        usbSetupToTip(host);
        steps.view(TipOfTheWeekFragment.class, R.id.gotItButton).performClick();
        waitFor(host, () -> steps.shown(ResultsFragment.class) != null);
        return steps.shown(ResultsFragment.class);
    }

    /** The same up to the tip of the week's "Got it". */
    public static void usbSetupToTip(AppHost host) {
        AuthSteps steps = new AuthSteps(host);
        steps.view(ConnectionInfoFragment.class, R.id.usbCyteria).performClick();
        waitFor(host, () -> steps.shown(SetupPagerFragment.class) != null);
        steps.view(SetupPagerFragment.class, R.id.next).performClick();
        frames(host, 500);
        steps.view(SetupPagerFragment.class, R.id.next).performClick();
        frames(host, 500);
        plugInUsb(host);
        waitFor(host, () -> steps.shown(FullScreenDialogFragment.class) != null);
        waitFor(host, () -> steps.shown(TipOfTheWeekFragment.class) != null);
    }

    /** A fresh app from its start to the scanner, with a USB Cyteria. */
    public static ResultsFragment startToScanner(AppHost host) {
        startToSetup(host);
        return usbSetupToScanner(host);
    }

    /**
     * The media framework's part: it reads the size of the app's videos (res/raw/setup_360.mp4 is
     * 640x360), which Robolectric cannot decode.
     */
    public static void videoSizes() {
        DataSource.setFileDescriptorTransform((fd, offset) -> "app video");
        ShadowMediaMetadataRetriever.addMetadata("app video", MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata("app video", MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
    }

    /** Lets the screen run for the given time, frame by frame, with the network and the device. */
    public static void frames(AppHost host, long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            host.settle();
        }
    }

    /**
     * Lets the screen, the network and the device's threads run until the condition holds (at
     * most about 15 seconds).
     */
    public static void waitFor(AppHost host, BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            frames(host, 50);
        }
        assertTrue("still waiting; the screen:\n" + host.describe(), condition.getAsBoolean());
    }

    /** A Cyteria (the SDK's mock device) plugged in by USB, as the USB host reports it. */
    public static UsbDevice plugInUsb(AppHost host) {
        UsbDevice device = CyteriaSdkTest.usbDevice(11420, 8224);
        UsbManager usbManager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
        android.content.Intent attached = new android.content.Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        attached.putExtra(UsbManager.EXTRA_DEVICE, device);
        RuntimeEnvironment.getApplication().sendBroadcast(attached);
        host.open(attached);
        return device;
    }
}
