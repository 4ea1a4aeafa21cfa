package com.cyteria.ixlanor.ai.plumbing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.cyteria.ixlanor.ai.plumbing.presentation.MainActivity;
import com.cyteria.ixlanor.ai.plumbing.presentation.signin.EnterPasswordFragment;

import java.io.IOException;
import java.time.Duration;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import app.connection.ConnectionInfoFragment;
import app.qrscan.QrScannerFragment;
import com.cyteria.ixlanor.ai.plumbing.presentation.wifisetup.WifiSetupFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import app.login.LoginFragment;
import app.scan.ScanMode2;
import app.scanner.ResultsFragment;
import app.tips.TipOfTheWeekFragment;
import app.calibration.CalibrationDialogFragment;
import app.calibration2.CalibrationIntroDialog;
import app.ui.fullscreen.FullScreenDialogFragment;
import setup.SetupPagerFragment;

import com.ixlanor.ai.sdk.cyteria.CyteriaSdkTest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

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
        MainActivity activity = startToSetup(host, new Intent(Intent.ACTION_MAIN));
        waitFor(host, () -> new AuthSteps(host).shown(firstScreen) != null);
        return activity;
    }

    /** The same from a start with the given intent (a link the user opened, say). */
    public static MainActivity startToSetup(AppHost host, Intent start) {
        videoSizes();
        AuthSteps steps = new AuthSteps(host);
        try {
            AuthSteps.registered(AuthSteps.passwordAccount("sam@example.com", "sam-secret"), "Sam");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        host.launch(start);
        steps.acceptEula();
        host.current().findViewById(R.id.welcomeScreenBtnYes).performClick();
        host.settle();
        steps.tapLink(steps.view(LoginFragment.class, R.id.continueWithOther));
        steps.signInWithEmail("sam@example.com");
        steps.type(EnterPasswordFragment.class, R.id.etPassword, "sam-secret");
        steps.click(EnterPasswordFragment.class, R.id.next);
        steps.waitFor(() -> host.current() instanceof MainActivity);
        // The setup pages loop their animations; frames run as the clock moves (see frames).
        ShadowChoreographer.setPaused(true);
        frames(host, 500);
        return (MainActivity) host.current();
    }

    /**
     * From the choose-Cyteria screen: USB, the three setup pages, the Cyteria plugged in, the
     * "connected" screen, the tip of the week ("Got it"), the scanner.
     */
    public static ResultsFragment usbSetupToScanner(AppHost host) {
        usbSetupToTip(host);
        return tipToScanner(host);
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
        // The "connected" screen stays about two seconds of real time, which a loaded machine may
        // spend inside one frame: it is seen as it opens.
        AtomicBoolean connectedShown = new AtomicBoolean();
        ((FragmentActivity) host.current()).getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment fragment, View view, Bundle state) {
                if (fragment instanceof FullScreenDialogFragment) {
                    connectedShown.set(true);
                }
            }
        }, false);
        plugInUsb(host);
        waitFor(host, () -> steps.shown(TipOfTheWeekFragment.class) != null);
        assertTrue("the connected screen was not shown", connectedShown.get());
    }

    /**
     * The user allows the camera (QR scan), location (Wi-Fi pairing) and notifications when asked.
     */
    public static void allowPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS);
    }

    /** From the choose-Cyteria screen: Wireless, Start, Continue; the QR scan screen shows. */
    public static QrScannerFragment wifiSetupToQr(AppHost host) {
        AuthSteps steps = new AuthSteps(host);
        steps.view(ConnectionInfoFragment.class, R.id.wifiCyteria).performClick();
        frames(host, 500);
        steps.view(WifiSetupFragment.class, R.id.start).performClick();
        frames(host, 500);
        steps.view(WifiSetupFragment.class, R.id.continueBtn).performClick();
        waitFor(host, () -> steps.shown(QrScannerFragment.class) != null);
        return steps.shown(QrScannerFragment.class);
    }

    /** The camera reads the QR code on the Cyteria (a link whose one parameter is the Cyteria id). */
    public static void scanQr(AppHost host, String text) {
        new AuthSteps(host).shown(QrScannerFragment.class)
                .barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
        frames(host, 500);
    }

    /** The phone joins the Cyteria's Wi-Fi network the app asked for. */
    public static void joinCyteriaNetwork(AppHost host) {
        ConnectivityManager connectivity = (ConnectivityManager) host.current().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(ReflectionHelpers.callConstructor(Network.class, ClassParameter.from(int.class, 101)));
        }
        frames(host, 500);
    }

    /** After the pairing success: the tip of the week ("Got it"), then the scanner. */
    public static ResultsFragment tipToScanner(AppHost host) {
        AuthSteps steps = new AuthSteps(host);
        waitFor(host, () -> steps.shown(TipOfTheWeekFragment.class) != null);
        steps.view(TipOfTheWeekFragment.class, R.id.gotItButton).performClick();
        waitFor(host, () -> steps.shown(ResultsFragment.class) != null);
        return steps.shown(ResultsFragment.class);
    }

    /** A fresh app from its start to the scanner, with a Wi-Fi Cyteria paired by its QR code. */
    public static ResultsFragment startToScannerOverWifi(AppHost host) {
        allowPermissions();
        startToSetup(host);
        wifiSetupToQr(host);
        scanQr(host, "https://links.cyteria.example/?id=123456782");
        joinCyteriaNetwork(host);
        return tipToScanner(host);
    }

    /** A fresh app from its start to the scanner, with a USB Cyteria. */
    public static ResultsFragment startToScanner(AppHost host) {
        startToSetup(host);
        return usbSetupToScanner(host);
    }

    /**
     * The media framework's part: it reads the size of the app's videos (res/raw/setup_360.mp4 is
     * 640x360) and the length of each (tooltips), which Robolectric cannot decode, and plays them
     * (ten seconds each).
     */
    public static void videoSizes() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        DataSource.setFileDescriptorTransform((fd, offset) -> "app video");
        ShadowMediaMetadataRetriever.addMetadata("app video", MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata("app video", MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        for (Field field : R.raw.class.getFields()) {
            try {
                String uri = "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + field.getInt(null);
                ShadowMediaMetadataRetriever.addMetadata(uri, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The user turned the calibration guide off (a setting kept from earlier use). */
    public static void calibrationGuideOff() {
        RuntimeEnvironment.getApplication().getSharedPreferences("INWALL_SETTINGS", Context.MODE_PRIVATE).edit()
                .putBoolean("CALIBRATION_GUIDE_ENABLED", false).commit();
    }

    /** On the scanner, "You are ready to scan": a tap anywhere opens the calibration, which the user closes with Back. */
    public static void pastReadyAndCalibration(AppHost host) {
        AuthSteps steps = new AuthSteps(host);
        waitFor(host, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.topRow) != null);
        ((View) ShadowDialog.getLatestDialog().findViewById(R.id.topRow).getParent()).performClick();
        waitFor(host, () -> calibration(steps) != null);
        DialogFragment calibration = calibration(steps);
        calibration.getDialog().onBackPressed();
        // Gone once the dialog's cancel and dismiss have reached it (they are posted).
        waitFor(host, () -> !calibration.isAdded());
    }

    /** The calibration that shows: a USB Cyteria's dialog, or a wireless one's intro. */
    private static DialogFragment calibration(AuthSteps steps) {
        DialogFragment usb = steps.shown(CalibrationDialogFragment.class);
        return usb != null ? usb : steps.shown(CalibrationIntroDialog.class);
    }

    /** A finger's tap at the control's centre on the screen, which the dialog over it gets first. */
    public static void tapThrough(AppHost host, Dialog dialog, View control) {
        int[] at = new int[2];
        control.getLocationOnScreen(at);
        tap(host, dialog.getWindow().getDecorView(), at[0] + control.getWidth() / 2, at[1] + control.getHeight() / 2);
    }

    /** A finger's tap (down, up) at the given point of the view. */
    public static void tap(AppHost host, View view, int x, int y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        frames(host, 200);
    }

    /** A fresh start to the scanner of a user who turned the calibration guide off. */
    public static ResultsFragment experiencedScanner(AppHost host) {
        calibrationGuideOff();
        ResultsFragment scanner = startToScanner(host);
        // "You are ready to scan": a tap anywhere opens the calibration, which the user closes.
        pastReadyAndCalibration(host);
        return scanner;
    }

    /** Taps the mode in the carousel and waits until the scanner is on it. */
    public static void pickMode(AppHost host, ResultsFragment scanner, ScanMode2 mode) {
        int position = scanner.modeHolder.adapter.indexOfItem(mode);
        scanner.modeRecycler.scrollToPosition(position);
        frames(host, 100);
        scanner.modeRecycler.getLayoutManager().findViewByPosition(position).performClick();
        waitFor(host, () -> scanner.presenter.getScanState().scanMode == mode);
    }

    /** The scanner picks the Cyteria up again: status Connected, its mode scanning, results on the readout. */
    public static void scansAgain(AppHost host, ResultsFragment scanner) {
        scanner.bottomLayer.objectTypeView.setText("");
        waitFor(host, () -> scanner.presenter.isScanning()
                && scanner.connectionView.getText().toString().equals(scanner.getString(R.string.scanner_connected))
                && scanner.bottomLayer.objectTypeView.getText().toString().equals("Pipe or wire"));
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
     * most about a minute, for a loaded machine).
     */
    public static void waitFor(AppHost host, BooleanSupplier condition) {
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            frames(host, 50);
        }
        assertTrue("still waiting; the screen:\n" + host.describe(), condition.getAsBoolean());
    }

    /** The Cyteria as the USB host sees it. */
    public static UsbDevice usbDevice() {
        return CyteriaSdkTest.usbDevice(11420, 8224);
    }

    /** The USB cable comes out. */
    public static void unplugUsb(UsbDevice device) {
        UsbManager usbManager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        shadowOf(usbManager).removeUsbDevice(device);
        Intent detached = new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED);
        detached.putExtra(UsbManager.EXTRA_DEVICE, device);
        RuntimeEnvironment.getApplication().sendBroadcast(detached);
    }

    /** A Cyteria (the SDK's mock device) plugged in by USB, as the USB host reports it. */
    public static UsbDevice plugInUsb(AppHost host) {
        UsbDevice device = usbDevice();
        UsbManager usbManager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
        Intent attached = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        attached.putExtra(UsbManager.EXTRA_DEVICE, device);
        RuntimeEnvironment.getApplication().sendBroadcast(attached);
        host.open(attached);
        return device;
    }
}
