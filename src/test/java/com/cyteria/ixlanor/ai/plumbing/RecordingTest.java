package com.cyteria.ixlanor.ai.plumbing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;


import com.cyteria.ixlanor.ai.plumbing.logic.recording.RecordingSaverDialog;

import app.debug.DebugSettingsFragment;
import app.debug.RecordingsFragment;
import app.scan.ScanMode2;
import app.scanner.ResultsFragment;
import settings.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Signal recordings from the scanner's record toggle: tagged in the saver form and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    private final AppHost host = new AppHost();
    private final AuthSteps steps = new AuthSteps(host);


    /**
     * A tester who turned the calibration guide off, at the scanner: in Settings → Debug the
     * tester turns signal recording on (each launch turns it off) and goes back to the scanner.
     */
    private ResultsFragment recordingScanner() throws Exception {
        ResultsFragment scanner = SettingsSteps.guideOffRecorderToScanner(steps);
        SettingsSteps.openSettings(steps);
        SettingsSteps.click(steps, SettingsFragment.class, R.id.settingsDebug);
        steps.shown(DebugSettingsFragment.class).recordRawDataSwitch.performClick();
        SettingsSteps.run(steps);
        // Back closes settings; the scanner's activity starts again, as Android does.
        host.current().finish();
        host.stack.get(host.stack.size() - 2).restart();
        host.settle();
        return scanner;
    }

    /** Records a little of the scan and stops: the saver form opens. */
    private void record(ResultsFragment scanner) {
        MainFlowSteps.waitFor(host, () -> scanner.recordButton.getVisibility() == View.VISIBLE);
        MainFlowSteps.pickMode(host, scanner, ScanMode2.PIPES);
        MainFlowSteps.waitFor(host, () -> scanner.presenter.isScanning());
        scanner.recordButton.performClick();
        MainFlowSteps.waitFor(host, () -> scanner.presenter.isRecording());
        MainFlowSteps.frames(host, 1000);
        scanner.recordButton.performClick();
        MainFlowSteps.waitFor(host, () -> scanner.saverDialog != null && scanner.saverDialog.isShowing());
    }

    /** What the Storage stand-in holds: each file's path, and the text of what is zipped in it. */
    static String uploaded() throws IOException {
        File storage = new File(RuntimeEnvironment.getApplication().getFilesDir(), "firebase-storage");
        StringBuilder text = new StringBuilder();
        if (!storage.exists()) {
            return "";
        }
        for (Path file : Files.walk(storage.toPath()).filter(Files::isRegularFile).toArray(Path[]::new)) {
            text.append(storage.toPath().relativize(file)).append('\n');
            if (!file.toString().endsWith(".zip")) {
                text.append(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).append('\n');
                continue;
            }
            try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(file))) {
                for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                    text.append(entry.getName()).append(": ").append(new String(zip.readAllBytes(), StandardCharsets.UTF_8)).append('\n');
                }
            }
        }
        return text.toString();
    }

    @Test
    public void recordingIsSavedWithItsTagsAndUploaded() throws Exception {
        ResultsFragment scanner = recordingScanner();
        record(scanner);
        scanner.saverDialog.commentField.setText("under the sink");
        scanner.saverDialog.wallIdField.setText("W-12");
        scanner.saverDialog.uploadNowButton.performClick();
        MainFlowSteps.waitFor(host, () -> {
            try {
                return uploaded().contains("W-12") && uploaded().contains(".zip\n");
            } catch (IOException e) {
                return false;
            }
        });
        // The stream's files, zipped, and the catalog with its tags.
        String uploaded = uploaded();
        assertTrue(uploaded, uploaded.contains("DebugDataSaving/Mock/Stream_1#") && uploaded.contains("Signals.txt")
                && uploaded.contains("\"Comments\": \"under the sink\""));
    }

    @Test
    public void wallPhotoIsSavedWithTheRecordingAndItsThumbnailShows() throws Exception {
        // A camera app is installed (it takes IMAGE_CAPTURE).
        IntentFilter camera = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.addCategory(Intent.CATEGORY_DEFAULT);
        host.installApp("com.example.camera", camera);
        ResultsFragment scanner = recordingScanner();
        record(scanner);
        scanner.saverDialog.wallIdField.setText("W-12");
        scanner.saverDialog.captureButton.performClick();
        // Asked for the camera, the user allows it.
        ShadowActivity.PermissionsRequest asked = shadowOf(host.current()).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        host.current().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        MainFlowSteps.frames(host, 100);
        // "Hold the phone in landscape": OK opens the camera.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        MainFlowSteps.waitFor(host, () -> MediaStore.ACTION_IMAGE_CAPTURE.equals(
                host.toOtherApps.get(host.toOtherApps.size() - 1).getAction()));
        Intent capture = host.toOtherApps.get(host.toOtherApps.size() - 1);
        // The camera writes its photo to the file the app shared with it, and answers OK.
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "recording_wall_img.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(host.current()).receiveResult(capture, Activity.RESULT_OK, null);
        MainFlowSteps.waitFor(host, () -> scanner.saverDialog.captureThumbnail.getDrawable() != null);
        scanner.saverDialog.uploadNowButton.performClick();
        MainFlowSteps.waitFor(host, () -> {
            try {
                return uploaded().contains(".jpg: ");
            } catch (IOException e) {
                return false;
            }
        });
    }

    /** The first recording's row in the Recordings list, or null. */
    private static View row(RecordingsFragment list) {
        ViewGroup rows = list.recordingsList;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i).findViewById(R.id.deleteBtn) != null) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void savedRecordingIsListedInSettingsThenUploadedAndDeleted() throws Exception {
        ResultsFragment scanner = recordingScanner();
        record(scanner);
        RecordingSaverDialog saver = scanner.saverDialog;
        saver.wallIdField.setText("W-7");
        saver.saveOfflineButton.performClick();
        MainFlowSteps.waitFor(host, () -> !saver.isShowing());

        SettingsSteps.openSettings(steps);
        SettingsSteps.click(steps, SettingsFragment.class, R.id.settingsRecordings);
        RecordingsFragment list = steps.shown(RecordingsFragment.class);
        MainFlowSteps.waitFor(host, () -> row(list) != null);
        assertTrue(host.describe(), host.describe().contains("text: Stream_1#"));
        assertEquals("", uploaded());

        // Upload: the zipped stream reaches Storage and the row shows it synced.
        row(list).findViewById(R.id.uploadBtn).performClick();
        MainFlowSteps.waitFor(host, () -> row(list) != null && row(list).findViewById(R.id.uploadBtn).getVisibility() == View.GONE);
        String uploaded = uploaded();
        assertTrue(uploaded, uploaded.contains("DebugDataSaving/Mock/Stream_1#") && uploaded.contains("W-7") && uploaded.contains(".zip\n"));

        // Delete, confirmed in the popup: the row and the stream's files are gone.
        row(list).findViewById(R.id.deleteBtn).performClick();
        AuthSteps.dialog().findViewById(R.id.yesButton).performClick();
        MainFlowSteps.waitFor(host, () -> row(list) == null);
        assertTrue(list.recordings.isEmpty());
    }
}
