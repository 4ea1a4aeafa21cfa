/*
 * Shows a screen of developer switches, sliders and buttons that take their starting state from a
 * shared DebugSettings object and write each change both to its in-memory fields and to its
 * preferences. onCreateView inflates the layout, binds the views and builds the log paths.
 * onActivityCreated then gets the settings object from the hosting SettingsActivity, fills each
 * control and only afterwards attaches the listeners. Toggles go through onCheckedChanged and
 * buttons through onClick, and the two recording switches chain through the location permission
 * request and its result callback. The send-logs button packs the log files from the external
 * files directory into one zip and offers it through a share chooser.
 */
package app.debug;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.ixlanor.ai.sdk.cyteria.SensorType;
import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.logic.recording.batchdetails.RecordingBatchDialog;
import com.cyteria.ixlanor.ai.plumbing.presentation.SettingsActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.base.BaseFragment;
import app.device.CyteriaManager;
import app.device.CyteriaManager2;
import app.heap.PrefsUtil;
import app.recording.LocationFinder;
import app.recording.dialogs.BatchDetails;
import settings.SettingsRouter;
import app.settings.prefs.DebugSettings;

/**
 * Acts as the single listener for every switch and clickable view on the screen and dispatches on
 * the view id; each seek bar gets its own anonymous listener instead.
 */
public class DebugSettingsFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Request code for the location permission request; onRequestPermissionsResult acts only on
     * this value.
     */
    private static final int REQUEST_LOCATION_PERMISSION_CODE = 55;

    /**
     * Log locations under the app's external files directory, built in onCreateView and read when
     * logs are sent; nothing creates these folders here, so they may not exist.
     */
    public File externalDir;
    public String devLogFile;
    public String espLogsDir;
    public String logCatDir;
    public String analyticsLogsDir;
    public String logsZipPath;

    /**
     * Taken from the hosting activity's component in onActivityCreated; every handler sets one of
     * its fields and also applies the same value under a preference key, so both stay in step.
     */
    public DebugSettings debugSettings;
    /**
     * Must be set before the debug items text or the recordings button is clicked, because onClick
     * dereferences it without a check.
     */
    public SettingsRouter router;
    /**
     * Handed to the batch details dialog; it comes from the component's updateChecker field.
     */
    public LocationFinder recordingStore;
    public Switch temperatureSwitch;
    public Switch debugInfoSwitch;
    public Switch screenshotSwitch;
    public Switch screenshotSerialSwitch;
    public Switch expertScaleSwitch;
    public Switch newRawDataSwitch;
    public Switch rawDataDebugSwitch;
    public Switch sweepAxisSwitch;
    public Switch recordRawDataSwitch;
    public Switch recordBatchSwitch;
    public Switch interpolationSwitch;
    public Switch recordingModeSwitch;
    public Switch batteryInfoSwitch;
    public Switch enableAnalyticsSwitch;
    public TextView debugItemsText;
    public EditText deValueEdit;
    public View deSetButton;
    public Switch randomDataSwitch;
    public View renderingGroup;
    public TextView pointDropText;
    public SeekBar pointDropSeekBar;
    public TextView edgeText;
    public SeekBar edgeSeekBar;
    public TextView pointSizeText;
    public SeekBar pointSizeSeekBar;
    public TextView pointDistText;
    public SeekBar pointDistSeekBar;
    public TextView fpsText;
    public SeekBar fpsSeekBar;
    public View recordingButton;
    public Button sendLogsButton;
    /**
     * Recipient placed in the log email; it stays empty unless EXTRA_USER_EMAIL is present in the
     * fragment's extras.
     */
    public String userEmail = "";

    /**
     * When no location permission is missing, this checks the batch switch at once, which runs
     * onCheckedChanged. Otherwise the system request is sent and the outcome arrives later in
     * onRequestPermissionsResult.
     */
    public final void requestLocationPermissions() {
        ArrayList<String> missingList = missingLocationPermissions();
        if (!missingList.isEmpty()) {
            String[] missingPermissions = missingList.toArray(new String[0]);
            requestPermissions(missingPermissions, REQUEST_LOCATION_PERMISSION_CODE);
        } else {
            recordBatchSwitch.setChecked(true);
        }
    }

    /**
     * Returns the location permissions not yet granted, fine before coarse; an empty list means
     * both are held. Any result other than 0, the value of PERMISSION_GRANTED, counts as missing.
     */
    public final ArrayList<String> missingLocationPermissions() {
        ArrayList<String> missingList = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.ACCESS_FINE_LOCATION") != 0) {
            missingList.add("android.permission.ACCESS_FINE_LOCATION");
        }
        if (ContextCompat.checkSelfPermission(getContext(), "android.permission.ACCESS_COARSE_LOCATION") != 0) {
            missingList.add("android.permission.ACCESS_COARSE_LOCATION");
        }
        return missingList;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                                 String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only the first requested permission decides. A grant checks the batch switch, which
            // opens the batch dialog through onCheckedChanged when raw data recording is on. A
            // denial unchecks the raw data switch, whose handler in turn unchecks the batch
            // switch.
            case REQUEST_LOCATION_PERMISSION_CODE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    recordBatchSwitch.setChecked(true);
                } else {
                    recordRawDataSwitch.setChecked(false);
                }
            }
        }
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Only binds views and derives paths here; settings are applied later in
        // onActivityCreated, once the hosting activity is available.
        View view = inflater.inflate(R.layout.debug_screen, container, false);
        temperatureSwitch = view.findViewById(R.id.switch_temperature);
        debugInfoSwitch = view.findViewById(R.id.switch_debug_info);
        screenshotSwitch = view.findViewById(R.id.switch_debug_screenshot);
        screenshotSerialSwitch = view.findViewById(R.id.switch_debug_screenshot_serial);
        expertScaleSwitch = view.findViewById(R.id.switch_debug_expert_with_scale);
        debugItemsText = view.findViewById(R.id.debug_items);
        rawDataDebugSwitch = view.findViewById(R.id.switch_debug_raw_data);
        deValueEdit = view.findViewById(R.id.deVal);
        deSetButton = view.findViewById(R.id.deSetButton);
        pointDropSeekBar = view.findViewById(R.id.seekbar);
        pointDropText = view.findViewById(R.id.seekbarText);
        edgeSeekBar = view.findViewById(R.id.edgeSeekbar);
        edgeText = view.findViewById(R.id.edgeSeekbarText);
        pointSizeSeekBar = view.findViewById(R.id.pointSizeSeekbar);
        pointSizeText = view.findViewById(R.id.pointSizeSeekbarText);
        pointDistSeekBar = view.findViewById(R.id.pointDistSeekbar);
        pointDistText = view.findViewById(R.id.pointDistSeekbarText);
        randomDataSwitch = view.findViewById(R.id.switch_debug_random);
        interpolationSwitch = view.findViewById(R.id.switch_interpolation);
        newRawDataSwitch = view.findViewById(R.id.switch_new_raw_data);
        renderingGroup = view.findViewById(R.id.renderingGroupLayout);
        recordRawDataSwitch = view.findViewById(R.id.switch_record_raw_data);
        recordBatchSwitch = view.findViewById(R.id.switch_record_batch_details);
        recordingButton = view.findViewById(R.id.recordingButton);
        sweepAxisSwitch = view.findViewById(R.id.switch_sweep_axis);
        enableAnalyticsSwitch = view.findViewById(R.id.switch_enable_analytics);
        recordingModeSwitch = view.findViewById(R.id.switch_enable_recording_mode);
        fpsSeekBar = view.findViewById(R.id.fpsSeekbar);
        fpsText = view.findViewById(R.id.fpsSeekbarText);
        batteryInfoSwitch = view.findViewById(R.id.switch_show_battery_info);

        sendLogsButton = view.findViewById(R.id.sendLogsButton);

        // The paths are plain strings under this directory; for example, a directory /x/files
        // gives /x/files/espLogs and /x/files/LogsZip.zip.
        externalDir = getContext().getExternalFilesDir(null);
        devLogFile = externalDir + File.separator + "devLog.txt";
        espLogsDir = externalDir + File.separator + "espLogs";
        logCatDir = externalDir + File.separator + "logCat";
        analyticsLogsDir = externalDir + File.separator + "AnalyticsLogs";
        logsZipPath = externalDir + File.separator + "LogsZip.zip";
        return view;
    }

    @Override
    public final void onPause() {
        super.onPause();
        InputMethodManager inputMethodManager =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard that the dielectric field may have opened; any view attached to
        // the window can supply the token.
        inputMethodManager.hideSoftInputFromWindow(recordingButton.getWindowToken(), 0);
    }

    @Override
    public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast requires the host to be a SettingsActivity; both objects come from its
        // component.
        debugSettings = ((SettingsActivity) getActivity()).component.deviceSettings;
        recordingStore = ((SettingsActivity) getActivity()).component.updateChecker;
        // USB is the default when no EXTRA_SENSOR_TYPE extra is given; the sensor type only
        // decides which random-data flag is read below.
        SensorType sensorType = SensorType.USB;
        if (extras != null && extras.containsKey("EXTRA_SENSOR_TYPE")) {
            sensorType = SensorType.fromOrdinal(extras.getInt("EXTRA_SENSOR_TYPE"));
        }
        if (extras != null && extras.containsKey("EXTRA_USER_EMAIL")) {
            userEmail = extras.getString("EXTRA_USER_EMAIL");
        }

        // setChecked fires an attached listener, so these two listeners are removed before values
        // are loaded. The other controls get their listeners only after they are filled, so
        // loading writes nothing back and starts no dialog or permission request.
        debugInfoSwitch.setOnCheckedChangeListener(null);
        temperatureSwitch.setOnCheckedChangeListener(null);

        // Each flag is read from the preferences once and then cached
        boolean showBatteryStatus = false;
        // The flag shows as on only while its debug item is enabled. A null cache means it has not
        // been read yet; the default used on that read is false here but true for SHOW_DEBUG_DATA.
        if (debugSettings.isDebugItemEnabled("SHOW_BATTERY_STATUS")) {
            if (debugSettings.secondCachedFlag == null) {
                debugSettings.secondCachedFlag = debugSettings.preferences.getBoolean("SHOW_BATTERY_STATUS", false);
            }
            showBatteryStatus = debugSettings.secondCachedFlag;
        }
        temperatureSwitch.setChecked(showBatteryStatus);

        boolean showDebugData = false;
        if (debugSettings.isDebugItemEnabled("SHOW_DEBUG_DATA")) {
            if (debugSettings.thirdCachedFlag == null) {
                debugSettings.thirdCachedFlag = debugSettings.preferences.getBoolean("SHOW_DEBUG_DATA", true);
            }
            showDebugData = debugSettings.thirdCachedFlag;
        }
        debugInfoSwitch.setChecked(showDebugData);
        rawDataDebugSwitch.setChecked(debugSettings.isDebugRawData());
        screenshotSwitch.setChecked(debugSettings.isSendScreenshotsToFirebase());
        screenshotSerialSwitch.setChecked(debugSettings.isSaveScreenshotsByDeviceId());

        boolean showExpertWithScale = false;
        if (debugSettings.isDebugItemEnabled("SHOW_EXPERT_WITH_SCALE")) {
            if (debugSettings.fourthCachedFlag == null) {
                debugSettings.fourthCachedFlag = debugSettings.preferences.getBoolean("SHOW_EXPERT_WITH_SCALE", false);
            }
            showExpertWithScale = debugSettings.fourthCachedFlag;
        }
        expertScaleSwitch.setChecked(showExpertWithScale);
        newRawDataSwitch.setChecked(debugSettings.isNewRawDataEnabled());

        boolean sweepAxisEnabled = false;
        // Same read-once pattern, stored in cachedFlag, which the sweep axis handler overwrites on
        // every toggle.
        if (debugSettings.isDebugItemEnabled("ENABLE_SWEEP_AXIS_DEBUG")) {
            if (debugSettings.cachedFlag == null) {
                debugSettings.cachedFlag = debugSettings.preferences.getBoolean("ENABLE_SWEEP_AXIS_DEBUG", false);
            }
            sweepAxisEnabled = debugSettings.cachedFlag;
        }
        sweepAxisSwitch.setChecked(sweepAxisEnabled);
        // The batch switch is set here without opening the batch dialog, because its listener is
        // attached only further down.
        recordRawDataSwitch.setChecked(debugSettings.isSignalRecEnabled());
        recordBatchSwitch.setChecked(debugSettings.isBathRecEnabled());
        interpolationSwitch.setChecked(debugSettings.isInterpolationEnabled());
        randomDataSwitch.setChecked(debugSettings.isRawDataRandEnabled(sensorType));
        recordingModeSwitch.setChecked(debugSettings.isRecordingModeEnabled());
        batteryInfoSwitch.setChecked(debugSettings.isCyteriaBatteryStatusShown());
        // Read straight from the field rather than through a getter; the analytics handler writes
        // the same field back.
        enableAnalyticsSwitch.setChecked(debugSettings.enableAnalytics);

        debugInfoSwitch.setOnCheckedChangeListener(this);
        temperatureSwitch.setOnCheckedChangeListener(this);
        rawDataDebugSwitch.setOnCheckedChangeListener(this);
        deSetButton.setOnClickListener(this);
        // -1.0f marks an unset constant and leaves the field empty; any other value is appended to
        // an empty string, so 4.5 shows as 4.5.
        float deValConst = debugSettings.getDiElectricConst();
        String deVal = "";
        if (deValConst != -1.0f) {
            deVal += debugSettings.getDiElectricConst();
        }
        deValueEdit.setText(deVal);

        screenshotSwitch.setOnCheckedChangeListener(this);
        // The by-device-id option is visible only while screenshot sending is on; the screenshot
        // handler keeps the two in step.
        screenshotSerialSwitch.setVisibility(debugSettings.isSendScreenshotsToFirebase() ? View.VISIBLE : View.GONE);
        screenshotSerialSwitch.setOnCheckedChangeListener(this);
        expertScaleSwitch.setOnCheckedChangeListener(this);
        recordingButton.setOnClickListener(this);
        newRawDataSwitch.setOnCheckedChangeListener(this);
        recordRawDataSwitch.setOnCheckedChangeListener(this);
        recordBatchSwitch.setOnCheckedChangeListener(this);
        sweepAxisSwitch.setOnCheckedChangeListener(this);
        interpolationSwitch.setOnCheckedChangeListener(this);
        randomDataSwitch.setOnCheckedChangeListener(this);
        debugItemsText.setOnClickListener(this);
        recordingModeSwitch.setOnCheckedChangeListener(this);
        batteryInfoSwitch.setOnCheckedChangeListener(this);
        enableAnalyticsSwitch.setOnCheckedChangeListener(this);
        sendLogsButton.setOnClickListener(this);

        // Each seek bar is set from its stored value before its listener is attached, so this
        // setup writes nothing. After that, every progress change assigns the field and applies
        // the preference. fromUser is ignored, so changes made in code are saved too.
        pointDropText.setText(debugSettings.getPointDropPercentage() + "%");
        pointDropSeekBar.setProgress(debugSettings.getPointDropPercentage());
        pointDropSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is stored as the percentage with no scaling.
                debugSettings.pointDropPercentage = progress;
                debugSettings.preferences.edit().putInt("POINT_DROP_PRECENTAGE", debugSettings.pointDropPercentage).apply();
                pointDropText.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        edgeText.setText(debugSettings.getEdgesPercentage() + "%");
        edgeSeekBar.setProgress(debugSettings.getEdgesPercentage());
        edgeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                debugSettings.edgesPercentage = progress;
                debugSettings.preferences.edit().putInt("EDGES_PRECENTAGE", debugSettings.edgesPercentage).apply();
                edgeText.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Point size maps linearly onto progress as size = 0.5 + progress * 3.5 / 100, so progress
        // 0 gives 0.5 and progress 100 gives 4.0. The inverse below turns 2.25 into (1.75 * 100) /
        // 3.5 = 50, and the int cast truncates any value that falls between steps.
        pointSizeText.setText(String.format("%.3f", debugSettings.getPointSize()));
        pointSizeSeekBar.setProgress((int) (((debugSettings.getPointSize() - 0.5f) * 100) / 3.5f));
        pointSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The text shows three decimals; for example, progress 33 gives 0.5 + 1.155 =
                // 1.655.
                float size = 0.5f + ((progress * 3.5f) / 100);
                debugSettings.pointSize = size;
                debugSettings.preferences.edit().putFloat("POINT_SIZE", debugSettings.pointSize).apply();
                pointSizeText.setText(String.format("%.3f", debugSettings.getPointSize()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Point distance follows the same scheme with dist = 0.1 + progress * 1.4 / 100. Progress
        // 0 gives 0.1, 50 gives 0.8 and 100 gives 1.5, and a stored 0.8 maps back to (0.7 * 100) /
        // 1.4 = 50.
        pointDistText.setText(String.format("%.3f", debugSettings.getPointDist()));
        pointDistSeekBar.setProgress((int) (((debugSettings.getPointDist() - 0.1f) * 100) / 1.4f));
        pointDistSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float size = 0.1f + ((progress * 1.4f) / 100);
                debugSettings.pointDist = size;
                debugSettings.preferences.edit().putFloat("POINT_DIST", debugSettings.pointDist).apply();
                pointDistText.setText(String.format("%.3f", debugSettings.getPointDist()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The FPS limit is the raw progress value and is stored unchanged under FPS_LIMITATION.
        fpsText.setText(String.valueOf(debugSettings.getFpsLimitation()));
        fpsSeekBar.setProgress(debugSettings.getFpsLimitation());
        fpsSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                debugSettings.fpsLimitation = progress;
                debugSettings.preferences.edit().putInt("FPS_LIMITATION", progress).apply();
                fpsText.setText(String.valueOf(debugSettings.getFpsLimitation()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The rendering sliders are shown only while new raw data is on; the new raw data handler
        // updates this visibility on each toggle.
        renderingGroup.setVisibility(debugSettings.isNewRawDataEnabled() ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each branch sets the in-memory field first and then applies the same value under its
        // preference key, so the getters and later launches agree.
        if (buttonView.getId() == R.id.switch_temperature) {
            debugSettings.secondCachedFlag = isChecked;
            debugSettings.preferences.edit().putBoolean("SHOW_BATTERY_STATUS", debugSettings.secondCachedFlag).apply();

        } else if (buttonView.getId() == R.id.switch_debug_info) {
            debugSettings.thirdCachedFlag = isChecked;
            debugSettings.preferences.edit().putBoolean("SHOW_DEBUG_DATA", debugSettings.thirdCachedFlag).apply();

        } else if (buttonView.getId() == R.id.switch_debug_screenshot) {
            debugSettings.sendScreenshotsToFirebase = isChecked;
            debugSettings.preferences.edit().putBoolean("SEND_SCREENSHOTS_TO_FIREBASE", debugSettings.sendScreenshotsToFirebase).apply();

            screenshotSerialSwitch.setVisibility(isChecked ? View.VISIBLE : View.GONE);

        } else if (buttonView.getId() == R.id.switch_debug_screenshot_serial) {
            debugSettings.saveScreenshotsByDeviceId = isChecked;
            debugSettings.preferences.edit().putBoolean("SAVE_SCREENSHOTS_BY_DEVICEID", debugSettings.saveScreenshotsByDeviceId).apply();

        } else if (buttonView.getId() == R.id.switch_debug_expert_with_scale) {
            debugSettings.fourthCachedFlag = isChecked;
            debugSettings.preferences.edit().putBoolean("SHOW_EXPERT_WITH_SCALE", debugSettings.fourthCachedFlag).apply();

        } else if (buttonView.getId() == R.id.switch_debug_raw_data) {
            debugSettings.debugRawData = isChecked;
            debugSettings.preferences.edit().putBoolean("DEBUG_RAW_DATA", debugSettings.debugRawData).apply();

        } else if (buttonView.getId() == R.id.switch_debug_random) {
            debugSettings.rawDataRandEnabled = isChecked;
            debugSettings.preferences.edit().putBoolean("ENABLE_RAW_DATA_RAND", debugSettings.rawDataRandEnabled).apply();

        } else if (buttonView.getId() == R.id.switch_interpolation) {
            debugSettings.interpolationEnabled = isChecked;
            debugSettings.preferences.edit().putBoolean("ENABLE_INTERPOLATION", debugSettings.interpolationEnabled).apply();

        } else if (buttonView.getId() == R.id.switch_new_raw_data) {
            debugSettings.newRawDataEnabled = isChecked;
            debugSettings.preferences.edit().putBoolean("ENABLE_NEW_RAW_DATA", debugSettings.newRawDataEnabled).apply();
            renderingGroup.setVisibility(debugSettings.isNewRawDataEnabled() ? View.VISIBLE : View.GONE);

        } else if (buttonView.getId() == R.id.switch_record_raw_data) {
            debugSettings.signalRecEnabled = isChecked;
            debugSettings.preferences.edit().putBoolean("ENABLE_SIGNAL_REC", isChecked).apply();
            // Free space in the recordings folder is checked on every change of this switch, on or
            // off. Block size times available blocks gives bytes, and dividing by 1024 * 1024
            // gives MiB. Below 1024 MiB, for example 500 MiB, a warning is shown, but the switch
            // still changes.
            StatFs stat = new StatFs(getActivity().getExternalFilesDir(null) + File.separator + "CyteriaRecordings");
            long bytesAvailable = (long)stat.getBlockSizeLong() *(long)stat.getAvailableBlocksLong();
            float sdAvailSize = (float)bytesAvailable / (1024 * 1024);
            if (sdAvailSize < 1024){
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.warning);
                builder.setMessage(R.string.warning_storage);
                builder.setPositiveButton(R.string.ok, new DismissClickListener());
                builder.show();
            }
            // Turning raw data off also turns batch recording off, since batch recording depends
            // on it. Turning it on asks for location, which checks the batch switch at once if
            // both permissions are already held.
            if (!isChecked) {
                recordBatchSwitch.setChecked(false);
            }
            if (isChecked) {
                requestLocationPermissions();
            }

        } else if (buttonView.getId() == R.id.switch_record_batch_details) {
            // Batch details need raw data recording to be on. The switch is reverted with its
            // listener removed, so setChecked does not re-enter this branch, and the setting is
            // forced off.
            if (isChecked && !recordRawDataSwitch.isChecked()) {
                recordBatchSwitch.setOnCheckedChangeListener(null);
                recordBatchSwitch.setChecked(false);
                recordBatchSwitch.setOnCheckedChangeListener(this);
                debugSettings.setBathRecEnabled(false);
                Toast.makeText(getActivity(), "Please Enable Recording Signals Data first", Toast.LENGTH_SHORT).show();
            } else {
                debugSettings.setBathRecEnabled(isChecked);
                if (isChecked) {
                    // With both permissions held, the dialog opens on the stored batch data. Its
                    // callback saves the details as JSON under BATCH_REC_DATA and then closes the
                    // dialog.
                    if (missingLocationPermissions().isEmpty()) {
                        RecordingBatchDialog dialog = new RecordingBatchDialog(getActivity(), debugSettings.getBatchRecData(), recordingStore);
                        dialog.callback = new RecordingBatchDialog.Callback() {
                            @Override
                            public void saveDetails(BatchDetails batchDetails) {
                                debugSettings.preferences.edit().putString("BATCH_REC_DATA", new Gson().toJson(batchDetails)).apply();
                                dialog.dismiss();
                            }

                            @Override
                            public void requestPermissions(String[] permissions) {
                                // Permissions asked for by the dialog use request code 222 rather
                                // than the location code, so their result does not check the batch
                                // switch.
                                DebugSettingsFragment.this.requestPermissions(permissions, 222);
                            }
                        };
                        dialog.show();
                    } else {
                        // When a permission is missing, the request is sent and the switch is
                        // unchecked. Unchecking reruns this handler with false, which saves batch
                        // recording as off; a later grant checks the switch again.
                        requestLocationPermissions();
                        recordBatchSwitch.setChecked(false);
                    }
                }
            }
        } else if (buttonView.getId() == R.id.switch_sweep_axis) {
            debugSettings.cachedFlag = isChecked;
            debugSettings.preferences.edit().putBoolean("ENABLE_SWEEP_AXIS_DEBUG", debugSettings.cachedFlag).apply();

        } else if (buttonView.getId() == R.id.switch_enable_analytics) {
            debugSettings.enableAnalytics = isChecked;
            // Analytics and recording mode are persisted through PrefsUtil rather than an inline
            // preference editor.
            PrefsUtil.putBoolean(debugSettings.preferences, "PREFS_ENABLE_ANALYTICS", isChecked);

        } else if (buttonView.getId() == R.id.switch_enable_recording_mode) {
            debugSettings.recordingModeEnabled = isChecked;
            PrefsUtil.putBoolean(debugSettings.preferences, "ENABLE_RECORDING_MODE", isChecked);

        } else if (buttonView.getId() == R.id.switch_show_battery_info) {
            debugSettings.cyteriaBatteryStatusShown = isChecked;
            debugSettings.preferences.edit().putBoolean("PREFS_SHOW_CYTERIA_BATTERY_STATUS", debugSettings.cyteriaBatteryStatusShown).apply();
        }
    }

    @Override
    public final void onClick(View view) {
        // An empty field is ignored. Unparsable text such as 4,5 shows a toast and keeps the old
        // constant; a valid value is stored in memory and under DI_ELECTRIC_CONST.
        if (view.getId() == R.id.deSetButton) {
            String devVal = deValueEdit.getText().toString();
            if (!devVal.isEmpty()) {
                try {
                    debugSettings.diElectricConst = Float.parseFloat(devVal);
                    debugSettings.preferences.edit().putFloat("DI_ELECTRIC_CONST", debugSettings.diElectricConst).apply();
                } catch (NumberFormatException e) {
                    Toast.makeText(getActivity(), "Please enter a valid number", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (view.getId() == R.id.debug_items) {
            // Opens the debug items list and hands it the router's settings and connection
            // manager.
            SettingsRouter settingsRouter = router;
            SettingsActivity activity = settingsRouter.activity;
            // Fields are injected only after openFragment returns, so the fragment can't rely on
            // them earlier.
            DebugItemsFragment fragment = (DebugItemsFragment) activity.openFragment(DebugItemsFragment.class, true, null, activity.getString(R.string.debug_items));
            fragment.preferences = settingsRouter.appSettings;
            CyteriaManager cyteriaManager = fragment.host = settingsRouter.connectionProvider;
            if (fragment.listView != null) {
                // The key set is copied into a list. The cast requires the router's manager to be
                // a CyteriaManager2.
                fragment.items = Collections.list(Collections.enumeration(((CyteriaManager2) cyteriaManager).cyteria.getCyteriaAPI()
                        .getDebugItemsNative().keySet()));
                // The checked items come from the preferences object injected just above, so this
                // step must follow that assignment.
                fragment.checkedItems = fragment.preferences.getCheckedDebugItems();
                fragment.listView.setAdapter(fragment.new DebugItemsAdapter());
            }
            activity.setToolbarTitle(activity.getString(R.string.debug_items));
        } else if (view.getId() == R.id.recordingButton) {
            // The serial is passed only while connected, as from the settings menu.
            CyteriaManager2 manager = (CyteriaManager2) router.connectionProvider;
            router.openRecordings(manager.isDeviceConnected() ? manager.getSerialNumber2() : null);
        } else if (view.getId() == R.id.sendLogsButton) {
            // Gathers the dev log if it exists, then every entry of the ESP, logcat and analytics
            // folders. listFiles returns null for a missing folder, and such a folder is skipped.
            File espLogsFolder = new File(espLogsDir);
            File[] inESpFolder = espLogsFolder.listFiles();

            ArrayList<String> filesPaths = new ArrayList<>();

            //add dev log
            File devLogFile = new File(this.devLogFile);
            if (devLogFile.exists()) {
                filesPaths.add(this.devLogFile);
            }

            //add ESP LOGS
            if (inESpFolder != null) {
                for (File file : inESpFolder) {
                    filesPaths.add(file.getPath());
                }
            }

            //add logcat
            File lggCatFolde = new File(this.logCatDir);
            File[] inLogCatFolder = lggCatFolde.listFiles();

            if (inLogCatFolder != null) {
                for (File file : inLogCatFolder) {
                    filesPaths.add(file.getPath());
                }
            }

            //add analytics logs
            File analyticsFolder = new File(this.analyticsLogsDir);
            File[] inAnalyticsFolder = analyticsFolder.listFiles();

            if (inAnalyticsFolder != null) {
                for (File file : inAnalyticsFolder) {
                    filesPaths.add(file.getPath());
                }
            }
            String[] fileslist = filesPaths.toArray(new String[0]);

            //zip all collected files
            String zipPath = this.logsZipPath;
            // Creates the parent directory if needed, so the output stream can open the zip path.
            File parentFile = new File(zipPath).getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            // FileOutputStream replaces any earlier zip. Entries are named by file name only, so
            // the folder structure is lost. A repeated name makes putNextEntry throw a
            // ZipException, which is an IOException; that, like any file that cannot be opened,
            // stops adding files and lands in the catch below.
            try (FileOutputStream fileOutputStream = new FileOutputStream(zipPath);
                 ZipOutputStream zipOutputStream = new ZipOutputStream(fileOutputStream)) {
                byte[] buffer = new byte[10240];
                for (String path : fileslist) {
                    File logFile = new File(path);
                    try (FileInputStream inputStream = new FileInputStream(logFile)) {
                        zipOutputStream.putNextEntry(new ZipEntry(logFile.getName()));
                        int read;
                        // Copies in chunks of up to 10240 bytes; with a non-empty buffer, read
                        // returns -1 only at end of file, which ends the loop.
                        while ((read = inputStream.read(buffer)) > 0) {
                            zipOutputStream.write(buffer, 0, read);
                        }
                        zipOutputStream.closeEntry();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The content URI is built from the application context. The authority string must
            // match a FileProvider declared for the app, or getUriForFile throws.
            Context context = requireContext().getApplicationContext();
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("application/zip");
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { userEmail });
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Cyteria Logs");
            File file = new File(logsZipPath);
            // The chooser opens only if a readable zip exists, even when some files could not be
            // added. The receiving app is granted read access to the content URI.
            if (file.exists() && file.canRead()) {

                Uri uri = FileProvider.getUriForFile(context, "com.cyteria.ixlanor.ai.plumbing.fileprovider", file);
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(sendIntent, "Pick an Email provider"));
            }
        }
    }
}
