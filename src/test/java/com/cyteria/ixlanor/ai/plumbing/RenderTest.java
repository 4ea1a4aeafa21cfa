/*
 * Drives the app through Robolectric to a scanner that already knows its user, then switches scan
 * modes and checks what each libGDX screen built from the mock device's data. It covers pipe
 * models, heat-map points, targets with their label, the pan sweep and its saved picture, the
 * level's tilt, and the idle grid after unplugging. Each test gets a scanner from
 * MainFlowSteps.experiencedScanner, picks a mode with select and then waits on a field of the
 * screen, because frames and results arrive asynchronously. The current screen is read back
 * through screen each time, since a mode switch installs a new renderer object.
 */
package com.cyteria.ixlanor.ai.plumbing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;

import app.overlay.BackgroundGrid;
import app.overlay.BaseScreen;
import app.overlay.LevelView;
import app.overlay.PanScanScreen;
import app.overlay.ScanView;
import app.overlay.ScannerScreen;
import app.overlay.TargetView;
import app.scan.ScanMode2;
import app.scanner.ResultsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * The scan drawn: from the app's start through the USB setup to the scanner, the mock device's
 * results reach the scanner's libGDX screens (on the GL stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class RenderTest {
    /**
     * One host per test instance, and JUnit builds a fresh instance for each test method, so no
     * host state carries from one test to the next.
     */
    private final AppHost host = new AppHost();
    private final AuthSteps steps = new AuthSteps(host);

    /**
     * The screen drawn is whatever the scanner's GL view holds as its renderer. Callers read it
     * again each time because a mode change replaces that object.
     */
    private static BaseScreen screen(ResultsFragment scanner) {
        return scanner.glView.renderer;
    }


    /** Taps the mode in the carousel and waits for its screen. */
    private <T extends BaseScreen> T select(ResultsFragment scanner, ScanMode2 mode) {
        MainFlowSteps.pickMode(host, scanner, mode);
        // The wait ends only when the renderer is an instance of the class the mode names, so the
        // previous mode's screen does not satisfy it.
        MainFlowSteps.waitFor(host, () -> mode.rendererClass.isInstance(screen(scanner)));
        // The unchecked cast takes its type from the caller's variable. If that type does not
        // match the mode's renderer class, a ClassCastException is thrown at the caller's
        // assignment.
        return (T) screen(scanner);
    }

    @Test
    public void pipesAreBuiltAsModels() {
        ScannerScreen pipes = select(MainFlowSteps.experiencedScanner(host), ScanMode2.PIPES);
        // The models are built after the screen appears, so the test waits for a non-null,
        // non-empty list; asserting at once could see null.
        MainFlowSteps.waitFor(host, () -> pipes.renderables != null && pipes.renderables.size > 0);
        assertTrue(pipes.renderables.size > 0);
    }

    @Test
    public void rawImageIsDrawnAsHeatMap() {
        ScanView heatMap = select(MainFlowSteps.experiencedScanner(host), ScanMode2.JET);
        // The points come from the device's raw image after the JET screen is up, hence the wait
        // for a non-null, non-empty list.
        MainFlowSteps.waitFor(host, () -> heatMap.points != null && !heatMap.points.isEmpty());
        assertFalse(heatMap.points.isEmpty());
    }

    @Test
    public void targetViewDrawsRawImageAndTargets() {
        TargetView view = select(MainFlowSteps.experiencedScanner(host), ScanMode2.MIXED);
        // Both parts must be present together: raw image points and at least one target instance.
        MainFlowSteps.waitFor(host, () -> view.points != null && !view.points.isEmpty() && view.instances.size > 0);
        assertTrue(view.instances.size > 0);
        // With the Cyteria connected, the target's kind is drawn as its label.
        assertTrue(view.labelVisible);
        assertEquals("Pipe or wire", view.labelText);
    }

    @Test
    public void modeSwitchSwapsTheScreen() {
        ResultsFragment scanner = MainFlowSteps.experiencedScanner(host);
        select(scanner, ScanMode2.JET);
        select(scanner, ScanMode2.PIPES);
        // The exact class is compared, so a screen that merely extends ScannerScreen would not
        // pass.
        assertEquals(ScannerScreen.class, screen(scanner).getClass());
    }

    @Test
    public void tapOnPanSweepStartsTheSweep() {
        ResultsFragment scanner = MainFlowSteps.experiencedScanner(host);
        PanScanScreen pan = select(scanner, ScanMode2.KNOCK_KNOCK);
        // The clip rectangle is set once the screen lays out, and its centre is the point tapped,
        // so it has to exist first.
        MainFlowSteps.waitFor(host, () -> pan.clipRect != null);
        // Before the tap nothing is scanning, so a later rise of scanState is the tap's doing.
        assertFalse(scanner.presenter.isScanning());
        MainFlowSteps.tap(host, scanner.resultsView, pan.clipRect.centerX(), pan.clipRect.centerY());
        // Any scanState above zero counts as a started sweep.
        MainFlowSteps.waitFor(host, () -> pan.scanState > 0);
        assertTrue(pan.scanState > 0);
    }

    @Test
    public void sweepScreenshotIsSaved() {
        ResultsFragment scanner = MainFlowSteps.experiencedScanner(host);
        select(scanner, ScanMode2.KNOCK_KNOCK);
        View sweep = scanner.knockKnockView.sweepButton;
        // The down event presses and holds the sweep button; while it is held, the status text
        // reports the scanned length.
        sweep.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        MainFlowSteps.waitFor(host, () -> scanner.statusText.getText().toString().startsWith("Scanned length: "));
        // Releasing ends the sweep; the gallery button becomes visible once there is a picture to
        // save.
        sweep.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        MainFlowSteps.waitFor(host, () -> scanner.knockKnockView.galleryButton.getVisibility() == View.VISIBLE);
        // The user allows the storage when asked, and taps again.
        scanner.knockKnockView.galleryButton.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        scanner.knockKnockView.galleryButton.performClick();
        // The picture is expected in a subfolder of the public Pictures folder, named after the
        // app with its spaces removed.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                scanner.getString(R.string.app_name).replace(" ", ""));
        // File.list returns null while the folder does not exist, so the null check must come
        // before the length check.
        MainFlowSteps.waitFor(host, () -> folder.list() != null && folder.list().length > 0);
        assertTrue(folder.list()[0].endsWith(".png"));
    }

    @Test
    public void levelFollowsTheTilt() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is registered before the app reaches the scanner.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // The backend grants the level feature for "Mock" before the scanner opens. The test then
        // waits for LEVEL to appear in the carousel's adapter before selecting it.
        AppHost.backend.allowFeature("Mock", "level");
        ResultsFragment scanner = MainFlowSteps.experiencedScanner(host);
        MainFlowSteps.waitFor(host, () -> scanner.modeHolder.adapter.indexOfItem(ScanMode2.LEVEL) >= 0);
        LevelView level = select(scanner, ScanMode2.LEVEL);
        // The accelerometer reads on, frame by frame, as a phone's does: a reading that reaches
        // the GL thread before the swap to the level is drawn by the screen before it.
        MainFlowSteps.waitFor(host, () -> {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {0f, 4.9f, 8.5f}).build());
            return level.orientation != null;
        });
        // The reading (0, 4.9, 8.5) has gravity's length, about 9.81, and leans atan(4.9 / 8.5) ≈
        // 29.96 degrees from the z axis. The expected 30 with a tolerance of 0.5 covers that.
        assertEquals(30f, level.orientation.vertical, 0.5f);
    }

    @Test
    public void unpluggedScannerShowsTheIdleGrid() {
        ResultsFragment scanner = MainFlowSteps.experiencedScanner(host);
        select(scanner, ScanMode2.JET);
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // The first device the USB manager lists is taken as the connected scanner.
        UsbDevice device = usb.getDeviceList().values().iterator().next();
        // The device is both removed from the shadow's list and announced as detached, so a later
        // query of the device list no longer finds it.
        shadowOf(usb).removeUsbDevice(device);
        Intent detached = new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED);
        detached.putExtra(UsbManager.EXTRA_DEVICE, device);
        RuntimeEnvironment.getApplication().sendBroadcast(detached);
        // With the device gone, the scanner's screen becomes the idle background grid.
        MainFlowSteps.waitFor(host, () -> screen(scanner) instanceof BackgroundGrid);
        assertTrue(screen(scanner) instanceof BackgroundGrid);
    }
}
