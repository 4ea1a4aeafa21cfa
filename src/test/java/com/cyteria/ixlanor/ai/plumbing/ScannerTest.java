/*
 * Checks the scanner screen's views and presenter as a user drives them through Robolectric. It
 * covers the carousel modes and whether they scan, the target read-out, the level's tilt text, the
 * pan sweep button, the first-use wall education and guide, the lath-and-plaster page offered by
 * Remote Config, and the purchase button. Most tests start from MainFlowSteps.experiencedScanner;
 * the first-use tests start from startToScanner so that the education and the guide still appear.
 * Work runs asynchronously, so each test waits on a visible state or runs frames before asserting.
 * AuthSteps finds the fragment being shown and its views.
 */
package com.cyteria.ixlanor.ai.plumbing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;



import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ixlanor.ai.sdk.cyteria.Cyteria;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.scan.ScanMode2;
import app.scanner.ResultsFragment;
import cyteria.tooltip.TooltipDialogFragment;
import learnmore.LearnMoreDialog;
import learnmore.WallEducationFragment;
import purchase.dialog.LevelPurchaseDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The scanner screen, from the app's start with the USB mock device: its scan modes and read-outs. */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
    /**
     * A new host and steps pair exists for each test, since JUnit creates a fresh instance per
     * test method; steps reads whatever this host is showing.
     */
    private final AppHost host = new AppHost();
    private final AuthSteps steps = new AuthSteps(host);

    /** The phone's accelerometer, which the level reads. */
    private static SensorManager accelerometer() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Each call adds one accelerometer to Robolectric's sensor manager. The level test calls
        // this before the app starts, so a default accelerometer already exists when the level
        // looks for one.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        return sensors;
    }

    @Test
    public void pipesScanShowsItsTargetOnTheReadout() {
        ResultsFragment scanner = MainFlowSteps.experiencedScanner(host);
        MainFlowSteps.pickMode(host, scanner, ScanMode2.PIPES);
        // The read-out naming the target shows that the scan's results reached the screen; only
        // after that are scanning and the bottom layer checked.
        MainFlowSteps.waitFor(host, () -> scanner.bottomLayer.objectTypeView.getText().toString().equals("Pipe or wire"));
        assertTrue(scanner.presenter.isScanning());
        assertEquals(View.VISIBLE, scanner.bottomLayer.getVisibility());
    }

    @Test
    public void eachModeFromTheCarouselStartsItsScan() {
        ResultsFragment scanner = MainFlowSteps.experiencedScanner(host);
        // The three modes are picked one after another on the same scanner. Each must start
        // scanning and must keep the pan-sweep view hidden.
        for (ScanMode2 mode : new ScanMode2[] {ScanMode2.JET, ScanMode2.MIXED, ScanMode2.PIPES}) {
            MainFlowSteps.pickMode(host, scanner, mode);
            MainFlowSteps.waitFor(host, () -> scanner.presenter.isScanning());
            assertEquals(View.INVISIBLE, scanner.knockKnockView.getVisibility());
        }
        MainFlowSteps.pickMode(host, scanner, ScanMode2.KNOCK_KNOCK);
        // A pan scan waits for its sweep button.
        MainFlowSteps.waitFor(host, () -> scanner.knockKnockView.getVisibility() == View.VISIBLE);
        // Unlike the other three modes, the pan scan is not scanning until its sweep is pressed.
        assertFalse(scanner.presenter.isScanning());
    }

    @Test
    public void levelShowsThePhonesTilt() {
        SensorManager sensors = accelerometer();
        // The feature grant comes before the scanner opens, and the test waits for LEVEL to appear
        // in the carousel's adapter before picking it.
        AppHost.backend.allowFeature("Mock", "level");
        ResultsFragment scanner = MainFlowSteps.experiencedScanner(host);
        MainFlowSteps.waitFor(host, () -> scanner.modeHolder.adapter.indexOfItem(ScanMode2.LEVEL) >= 0);
        MainFlowSteps.pickMode(host, scanner, ScanMode2.LEVEL);
        // A single reading is sent, then 100 frames let it reach the status text. (0, 4.9, 8.5)
        // leans atan(4.9 / 8.5) ≈ 29.96 degrees, which the expected text shows as 30.0.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {0f, 4.9f, 8.5f}).build());
        MainFlowSteps.frames(host, 100);
        assertEquals(View.VISIBLE, scanner.statusView.getVisibility());
        assertEquals("Horizontal: 0.0° Vertical: 30.0°", scanner.statusText.getText().toString());
        // In level mode the bottom target layer is hidden, and the tilt appears in the status view
        // instead.
        assertEquals(View.INVISIBLE, scanner.bottomLayer.getVisibility());
    }

    @Test
    public void panSweepShowsItsLengthWhileTheButtonIsHeld() {
        ResultsFragment scanner = MainFlowSteps.experiencedScanner(host);
        MainFlowSteps.pickMode(host, scanner, ScanMode2.KNOCK_KNOCK);
        View sweep = scanner.knockKnockView.sweepButton;
        // While the button is held, both the length text and an indicator moved away from the left
        // edge (leftMargin above zero) must appear before the button is released.
        sweep.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        MainFlowSteps.waitFor(host, () -> scanner.statusText.getText().toString().startsWith("Scanned length: ")
                && ((ViewGroup.MarginLayoutParams) scanner.knockKnockView.indicatorView.getLayoutParams()).leftMargin > 0);
        sweep.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        MainFlowSteps.waitFor(host, () -> scanner.knockKnockView.galleryButton.getVisibility() == View.VISIBLE);
        // After the release the gallery button shows and the scan has stopped.
        assertFalse(scanner.presenter.isScanning());
    }

    @Test
    public void firstUseShowsWallEducationThenTheWallStepWithTheModeIntroOnce() {
        // The test uses startToScanner, not experiencedScanner, so the first-use wall education is
        // still due.
        ResultsFragment scanner = MainFlowSteps.startToScanner(host);
        MainFlowSteps.waitFor(host, () -> steps.shown(WallEducationFragment.class) != null);
        // A page per wall this Cyteria scans; Done on the last.
        WallEducationFragment education = steps.shown(WallEducationFragment.class);
        assertEquals(2, education.adapter.items.size());
        // Each Next tap runs 1000 frames for the pager to settle. The loop stops at the last page
        // or after three taps, and the assertion after the loop catches a pager that never got
        // there.
        for (int tap = 0; tap < 3 && education.currentPosition < 1; tap++) {
            steps.view(WallEducationFragment.class, R.id.next).performClick();
            MainFlowSteps.frames(host, 1000);
        }
        assertEquals(1, education.currentPosition);
        steps.view(WallEducationFragment.class, R.id.done).performClick();
        MainFlowSteps.waitFor(host, () -> steps.shown(WallEducationFragment.class) == null);
        // Closing the education leaves the guide on step 1.
        assertEquals(1, scanner.guidance.step);
        // The wall type, tapped through the guide: its choice brings the intro of the mode suggested for it, once.
        MainFlowSteps.tapThrough(host, scanner.guidance.overlay.dialog, scanner.wallTypeSwitch.findViewById(R.id.radioBtnConcrete));
        MainFlowSteps.waitFor(host, () -> steps.shown(TooltipDialogFragment.class) != null);
        steps.shown(TooltipDialogFragment.class).dismiss();
        MainFlowSteps.waitFor(host, () -> steps.shown(TooltipDialogFragment.class) == null);
        // Skipping the calibration leaves the guide on its mode step, which a mode tapped ends.
        MainFlowSteps.waitFor(host, () -> scanner.guidance.step == 3 && scanner.guidance.overlay.dialog != null
                && scanner.guidance.overlay.dialog.findViewById(R.id.transparentSkipButton).hasOnClickListeners());
        // The test waits until the skip button has a click listener, because performClick on a
        // view without a listener does nothing.
        scanner.guidance.overlay.dialog.findViewById(R.id.transparentSkipButton).performClick();
        MainFlowSteps.waitFor(host, () -> scanner.guidance.step == 4 && scanner.guidance.overlay.dialog != null);
        // Choosing drywall after concrete shows no tooltip: the intro appears only once, which the
        // null check after 1000 frames confirms.
        MainFlowSteps.tapThrough(host, scanner.guidance.overlay.dialog, scanner.wallTypeSwitch.findViewById(R.id.radioBtnDryWall));
        MainFlowSteps.frames(host, 1000);
        assertNull(steps.shown(TooltipDialogFragment.class));
        // The carousel position of PIPES is looked up so that its item view can be tapped through
        // the guide's overlay.
        int position = scanner.modeHolder.adapter.indexOfItem(ScanMode2.PIPES);
        MainFlowSteps.tapThrough(host, scanner.guidance.overlay.dialog, scanner.modeRecycler.getLayoutManager().findViewByPosition(position));
        // The guide ends with the mode's intro; closed, the mode scans.
        MainFlowSteps.waitFor(host, () -> steps.shown(TooltipDialogFragment.class) != null);
        steps.shown(TooltipDialogFragment.class).dismiss();
        MainFlowSteps.waitFor(host, () -> scanner.presenter.isScanning());
        // The presenter's scan state confirms that the tapped mode, PIPES, is the one scanning.
        assertEquals(ScanMode2.PIPES, scanner.presenter.getScanState().scanMode);
    }

    @Test
    public void learnMoreOnTheLathAndPlasterPageTheCyteriaDoesNotScan() throws Exception {
        // Remote Config offers the lath-and-plaster page; this Cyteria scans drywall and concrete only.
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), FirebaseRemoteConfig.FILE_NAME).toPath(),
                "{\"WallEducation_LathAndPlaster\": true}".getBytes(StandardCharsets.UTF_8));
        MainFlowSteps.startToScanner(host);
        MainFlowSteps.waitFor(host, () -> steps.shown(WallEducationFragment.class) != null);
        WallEducationFragment education = steps.shown(WallEducationFragment.class);
        // With the lath-and-plaster flag, the education has three pages instead of two.
        assertEquals(3, education.adapter.items.size());
        // Up to five Next taps are made to reach the third page, position 2, and each tap runs
        // 1000 frames.
        for (int tap = 0; tap < 5 && education.currentPosition < 2; tap++) {
            steps.view(WallEducationFragment.class, R.id.next).performClick();
            MainFlowSteps.frames(host, 1000);
        }
        // The alpha of Learn more marks the page the pager rests on: 1 on this page, and 0 after
        // the drag back.
        MainFlowSteps.waitFor(host, () -> education.learnMoreButton.getAlpha() == 1f);
        // Dragged more than halfway toward the page before and back, the pager rests here again, and so does Learn more.
        int width = education.recyclerView.getWidth();
        // The drag is six tenths of the width in integer arithmetic. For example, a width of 1080
        // gives 648 pixels, beyond the 540-pixel halfway mark.
        education.recyclerView.scrollBy(-width * 6 / 10, 0);
        MainFlowSteps.frames(host, 1000);
        assertEquals(0f, education.learnMoreButton.getAlpha(), 0f);
        // smoothScrollBy animates over several frames, so the alpha is waited for rather than
        // asserted straight away.
        education.recyclerView.smoothScrollBy(width * 6 / 10, 0);
        MainFlowSteps.waitFor(host, () -> education.learnMoreButton.getAlpha() == 1f);
        education.learnMoreButton.performClick();
        MainFlowSteps.waitFor(host, () -> steps.shown(LearnMoreDialog.class) != null);
    }

    @Test
    public void purchaseButtonOpensThePurchaseDialog() {
        ResultsFragment scanner = MainFlowSteps.experiencedScanner(host);
        // For this user the scan button opens the level purchase dialog. The button stays enabled
        // and records that nothing was purchased.
        scanner.scanButton.performClick();
        MainFlowSteps.waitFor(host, () -> steps.shown(LevelPurchaseDialog.class) != null);
        assertTrue(scanner.scanButton.isEnabled());
        assertTrue(scanner.scanButton.nonePurchased);
    }
}
