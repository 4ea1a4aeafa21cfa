/*
 * Debug settings screen whose switches and seek bars take their start values from DebugSettings in
 * onActivityCreated and write each change back, through onCheckedChanged and one listener per seek
 * bar. Its buttons, handled in onClick, pick a database file from external storage, set a
 * dielectric constant, open the debug item screen, and fetch text files from Firebase Storage. A
 * file is fetched either by a typed name under Strings/ or by the path that the realtime database
 * keeps under the connected device's id. The hosting activity must be SettingsActivity, and the
 * host must inject the wrapper, remote storage, navigator and analytics through the setters before
 * the matching controls are used. When Firebase is enabled in the settings, the screen signs in
 * anonymously if no user exists and shows the sign-in state.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.debug;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.ai.tom.appframework.ui.fragments.BaseFragment;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.ixlanor.ai.sdk.cyteria.Cyteria;
import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.analytics.Analytics;
import com.cyteria.ixlanor.ai.plumbing.logic.RemoteStorage;
import com.cyteria.ixlanor.ai.plumbing.logic.recording.batchdetails.BatchRecordingDataEntity;
import com.cyteria.ixlanor.ai.plumbing.logic.recording.batchdetails.RecordingBatchDialog;
import app.recording.dialogs.BatchDetails;
import com.cyteria.ixlanor.ai.plumbing.presentation.SettingsActivity;
import com.cyteria.ixlanor.ai.plumbing.presentation.menu.SettingsNavigator;
import com.cyteria.ixlanor.ai.plumbing.settings.DebugSettings;
import com.cyteria.ixlanor.ai.plumbing.cyteria.ICyteriaWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Serves as its own listener for every switch and button. Both callbacks branch on the view id, so
 * a new control needs its id added to the matching switch statement as well as a listener.
 */
public class DebugFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private Switch _temperautreMonSwitch;
    private Switch _debugInfoSwitch;
    private Switch _debugRawData;
    /**
     * Created in onActivityCreated, not in onCreateView, so no listener may fire before that
     * point. Every switch and seek bar reads and writes its value through this object.
     */
    private DebugSettings _debugSettings;
    private Switch _newRawDataSwitch;
    private Switch _rawDataRecordingSwitch;
    private Switch _batchDetailsRecordingSwitch;
    private Switch _sweepAxisDataSwitch;
    private Switch _enableAnayltics;
    private Switch _disableFPSLimitation;

    private Switch _debugScreenshot;
    private Switch _debugScreenshotSerial;

    private Switch _debugExpertWithScale;

    private View _dbButton;
    private View _deSetButton;
    private EditText _deConstant;

    private EditText _fbFileName;
    private View _fbReadButton;
    private TextView _fbString;

    /**
     * Holds the rendering seek bars. It is visible only while the new raw data option is on, both
     * at start and when that switch changes.
     */
    private View _renderingGroupLayout;

    private TextView _seekbarText;
    private SeekBar _seekbar;

    private TextView _edgeSeekbarText;
    private SeekBar _edgeSeekbar;

    private TextView _pointSizeseekbarText;
    private SeekBar _pointSizeseekbar;

    private TextView _pointDistSeekbarText;
    private SeekBar _pointDistSeekbar;

    private Switch _debugRandom;
    private Switch _debugInterpolation;
    private View _downloadMyFileButton;
    /**
     * Assigned only when Firebase is enabled in the settings; otherwise it stays null.
     */
    private FirebaseAuth _fbAuth;

    private TextView _firebaseStatus;
    private View _progressBar;
    private View _showMyFileButton;

    private TextView _debugItems;
    private View _recordingButton;
    /**
     * Injected by the host and used only by the debug items button.
     */
    private SettingsNavigator _navigator;
    private View _firebaseDebugView;
    /**
     * Injected by the host. The two device file buttons need it to check the connection and to
     * read the device id that keys the Files node.
     */
    private ICyteriaWrapper _cyteriaWrapper;
    private Analytics _analytics;
    /**
     * Injected by the host. It performs the Storage reads and the download for all three Firebase
     * buttons.
     */
    private RemoteStorage _remoteStorage;
    private View _signOutFirebase;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
         // Only inflates the layout and looks up views. Values and listeners are applied in
         // onActivityCreated, once the settings object can be built from the activity.
         View v = inflater.inflate(R.layout.debug_screen, container, false);

         _temperautreMonSwitch = v.findViewById(R.id.switch_temperature);
         _debugInfoSwitch = v.findViewById(R.id.switch_debug_info);
         _debugScreenshot = v.findViewById(R.id.switch_debug_screenshot);
         _debugScreenshotSerial = v.findViewById(R.id.switch_debug_screenshot_serial);

         _debugExpertWithScale = v.findViewById(R.id.switch_debug_expert_with_scale);

         _debugItems = v.findViewById(R.id.debug_items);
         _debugRawData = v.findViewById(R.id.switch_debug_raw_data);
         _dbButton = v.findViewById(R.id.button_setdb);
         _deConstant = v.findViewById(R.id.deVal);
         _deSetButton = v.findViewById(R.id.deSetButton);

         _fbFileName = v.findViewById(R.id.fbFileName);
         _fbReadButton = v.findViewById(R.id.fbReadButton);
         _fbString = v.findViewById(R.id.fbString);
         _downloadMyFileButton = v.findViewById(R.id.downloadMyFileButton);
         _showMyFileButton= v.findViewById(R.id.showMyFileButton);
         _progressBar = v.findViewById(R.id.progressBar);
         _firebaseStatus = v.findViewById(R.id.firebaseStatus);

         _seekbar = v.findViewById(R.id.seekbar);
         _seekbarText = v.findViewById(R.id.seekbarText);

         _edgeSeekbar = v.findViewById(R.id.edgeSeekbar);
         _edgeSeekbarText = v.findViewById(R.id.edgeSeekbarText);

        _pointSizeseekbar = v.findViewById(R.id.pointSizeSeekbar);
        _pointSizeseekbarText = v.findViewById(R.id.pointSizeSeekbarText);

        _pointDistSeekbar = v.findViewById(R.id.pointDistSeekbar);
        _pointDistSeekbarText = v.findViewById(R.id.pointDistSeekbarText);

        _debugRandom = v.findViewById(R.id.switch_debug_random);
        _debugInterpolation = v.findViewById(R.id.switch_interpolation);

        _newRawDataSwitch = v.findViewById(R.id.switch_new_raw_data);
        _renderingGroupLayout = v.findViewById(R.id.renderingGroupLayout);

        _rawDataRecordingSwitch = v.findViewById(R.id.switch_record_raw_data);
        _batchDetailsRecordingSwitch = v.findViewById(R.id.switch_record_batch_details);

        _recordingButton = v.findViewById(R.id.recordingButton);

        _sweepAxisDataSwitch = v.findViewById(R.id.switch_sweep_axis);

        _enableAnayltics = v.findViewById(R.id.switch_enable_analytics);

        _disableFPSLimitation = v.findViewById(R.id.switch_disable_fps_limit);

        _firebaseDebugView = v.findViewById(R.id.firebaseView);

        _signOutFirebase = v.findViewById(R.id.signOutFirebase);



         return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
         super.onActivityCreated(savedInstanceState);
         // The cast needs the host activity to be SettingsActivity; any other host throws
         // ClassCastException here. The settings are built from that activity's user service.
         _debugSettings = new DebugSettings(getActivity(), ((SettingsActivity) getActivity()).component.userService);

        // Each switch is set to its stored value before its listener is attached. Restoring state
        // therefore does not call onCheckedChanged, which would write the value back and, for the
        // recording switches, could show the storage warning or open the batch dialog.
        _debugInfoSwitch.setOnCheckedChangeListener(null);
        _temperautreMonSwitch.setOnCheckedChangeListener(null);
        //update UI
        _temperautreMonSwitch.setChecked(_debugSettings.isShowBatteryStatus());
        _debugInfoSwitch.setChecked(_debugSettings.isShowDebugData());
        _debugRawData.setChecked(_debugSettings.isDebugRawData());

        _debugScreenshot.setChecked(_debugSettings.isUploadScreenshots());
        _debugScreenshotSerial.setChecked(_debugSettings.isUploadScreenshotsByDeviceId());

        _debugExpertWithScale.setChecked(_debugSettings.isShowExpertWithScale());

        _newRawDataSwitch.setChecked(_debugSettings.isEnableNewRawData());

        _sweepAxisDataSwitch.setChecked(_debugSettings.isEnableSweepAxisDebug());

        _rawDataRecordingSwitch.setChecked(_debugSettings.isEnableSignalRecording());
        _batchDetailsRecordingSwitch.setChecked(_debugSettings.isEnableBatchRecording());

        _debugInterpolation.setChecked(_debugSettings.isEnableInterpolation());
        _debugRandom.setChecked(_debugSettings.getEnableRawDataRand());

        _disableFPSLimitation.setChecked(_debugSettings.isFPSLimitationDisabled());

        _debugInfoSwitch.setOnCheckedChangeListener(this);
        _temperautreMonSwitch.setOnCheckedChangeListener(this);
        _debugRawData.setOnCheckedChangeListener(this);

        _dbButton.setOnClickListener(this);
        _deSetButton.setOnClickListener(this);
        // -1 marks an unset constant and is shown as an empty field. Any other value is shown
        // through float to string conversion, so 2.5f appears as "2.5".
        _deConstant.setText(_debugSettings.getDiElectricConst() == -1 ? "" : (""+_debugSettings.getDiElectricConst()));

        _debugScreenshot.setOnCheckedChangeListener(this);
        // The device id option is only shown while screenshot upload is on. onCheckedChanged keeps
        // this rule when that switch changes.
        _debugScreenshotSerial.setVisibility(_debugSettings.isUploadScreenshots() ? View.VISIBLE : View.GONE);
        _debugScreenshotSerial.setOnCheckedChangeListener(this);

        _debugExpertWithScale.setOnCheckedChangeListener(this);

        _fbReadButton.setOnClickListener(this);
        _downloadMyFileButton.setOnClickListener(this);
        _showMyFileButton.setOnClickListener(this);

        _recordingButton.setOnClickListener(this);

        _newRawDataSwitch.setOnCheckedChangeListener(this);

        _rawDataRecordingSwitch.setOnCheckedChangeListener(this);
        _batchDetailsRecordingSwitch.setOnCheckedChangeListener(this);

        _sweepAxisDataSwitch.setOnCheckedChangeListener(this);

        _debugInterpolation.setOnCheckedChangeListener(this);
        _debugRandom.setOnCheckedChangeListener(this);

        _debugItems.setOnClickListener(this);

        _disableFPSLimitation.setOnCheckedChangeListener(this);
        _enableAnayltics.setOnCheckedChangeListener(this);

        // Runs before the anonymous sign-in below. On a first visit with no user, the sign-out
        // view is not made visible here, even after that sign-in finishes.
        addFirebaseSignOutView();

        // When Firebase is disabled, the Firebase section keeps its layout visibility and _fbAuth
        // stays null.
        if(_debugSettings.isFirebaseEnabled()) {
            _firebaseDebugView.setVisibility(View.VISIBLE);

            _fbAuth = FirebaseAuth.getInstance();
            // An existing user, anonymous or not, is reused. A new anonymous sign-in is started
            // only when there is none.
            if (_fbAuth.getCurrentUser() == null) {
                _firebaseStatus.setText("Firebase: Signing in...");

                // The listener is bound to the activity, so the Task API drops it when the
                // activity stops. A sign-in that finishes after that leaves the status text at
                // "Signing in...".
                _fbAuth.signInAnonymously().addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if(task.isSuccessful()) {
                            if (_fbAuth.getCurrentUser() != null)
                                _firebaseStatus.setText("Firebase: Logged in.");
                            else
                                _firebaseStatus.setText("Firebase: Not Logged in.");
                        } else {
                            _firebaseStatus.setText("Firebase: Not Logged in.");
                        }
                    }
                });
            } else {
                _firebaseStatus.setText("Firebase: Logged in.");
            }
        }


        // The bar is set to the stored value before its listener is attached, so the first
        // setProgress does not write back. The bar's progress is the percentage itself, 0 to 100
        // with the default maximum, shown with a % sign.
        _seekbarText.setText(_debugSettings.getPointDropPercentage()+"%");
        _seekbar.setProgress(_debugSettings.getPointDropPercentage());
        // Writes on every step of a drag, not only on release; both tracking callbacks are empty
        // on purpose.
        _seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                _debugSettings.setPointDropPercentage(progress);
                _seekbarText.setText(progress+"%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Works like the point drop bar: the progress is stored directly as the edge percentage.
        _edgeSeekbarText.setText(_debugSettings.getEdgePercentage()+"%");
        _edgeSeekbar.setProgress(_debugSettings.getEdgePercentage());
        _edgeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                _debugSettings.setEdgePercentage(progress);
                _edgeSeekbarText.setText(progress+"%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Uses the default locale, so in locales with a decimal comma 2.25 appears as "2,250".
        _pointSizeseekbarText.setText(String.format("%.3f", _debugSettings.getPointSize()));
        // Maps the point size range 0.5 to 4.0 onto progress 0 to 100. Stored 2.25 gives (2.25 -
        // 0.5) * 100 / 3.5 = 50. The int cast truncates, so a size between two steps shows the
        // lower step.
        _pointSizeseekbar.setProgress((int)((_debugSettings.getPointSize()-0.5f)*100/3.5f));
        _pointSizeseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Inverse of the mapping above. Progress 50 gives 0.5 + 50 * 3.5 / 100 = 2.25, and
                // each step changes the size by 0.035.
                _debugSettings.setPointSize(0.5f+progress*3.5f/100.0f);
                _pointSizeseekbarText.setText(String.format("%.3f", _debugSettings.getPointSize()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        _pointDistSeekbarText.setText(String.format("%.3f", _debugSettings.getPointDist()));
        // Maps the point distance range 0.1 to 1.5 onto progress 0 to 100. Stored 0.8 gives (0.8 -
        // 0.1) * 100 / 1.4 = 50, truncated by the int cast.
        _pointDistSeekbar.setProgress((int)((_debugSettings.getPointDist()-0.1f)*100/1.4f));
        _pointDistSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 50 gives 0.1 + 50 * 1.4 / 100 = 0.8, and each step changes the distance
                // by 0.014. The text is read back from the settings, so it shows the value as
                // stored.
                _debugSettings.setPointDist(0.1f+progress*1.4f/100.0f);
                _pointDistSeekbarText.setText(String.format("%.3f", _debugSettings.getPointDist()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        // Set after the new raw data switch got its stored value, since that setChecked ran with
        // no listener to update this layout.
        _renderingGroupLayout.setVisibility(_debugSettings.isEnableNewRawData() ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the sign-out control only if a user is signed in at the moment of the call. A tap
     * signs out and hides the control. The status text is left as it is.
     */
    private void addFirebaseSignOutView() {
        final FirebaseAuth auth = FirebaseAuth.getInstance();
        if(auth.getCurrentUser() != null) {
            _signOutFirebase.setVisibility(View.VISIBLE);
            _signOutFirebase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    auth.signOut();
                    _signOutFirebase.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Each case writes the new state into DebugSettings. Some cases also adjust dependent views,
     * or enforce that batch recording needs signal recording.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.switch_debug_info:
                _debugSettings.setShowDebugData(isChecked);
                break;

            case R.id.switch_debug_screenshot:
                _debugSettings.setUploadScreenshots(isChecked);
                // Hides the device id option with its parent switch. Its own stored value is left
                // as it was.
                _debugScreenshotSerial.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;

            case R.id.switch_debug_screenshot_serial:
                _debugSettings.setUploadScreenshotsByDeviceId(isChecked);
                break;

            case R.id.switch_debug_expert_with_scale:
                _debugSettings.setShowExpertWithScale(isChecked);
                break;

            case R.id.switch_debug_raw_data:
                _debugSettings.setDebugRawData(isChecked);
                break;

            case R.id.switch_new_raw_data:
                _debugSettings.setEnableNewRawData(isChecked);
                // Visibility follows the value read back from the settings, not isChecked
                // directly.
                _renderingGroupLayout.setVisibility(_debugSettings.isEnableNewRawData() ? View.VISIBLE : View.GONE);
                break;

            case R.id.switch_record_raw_data:
                _debugSettings.setEnableSignalRecording(isChecked);
                // The free space check runs on every change of this switch. Under 1024 MB free, a
                // one-button warning dialog is shown, and the new setting is kept either way.
                float available = megabytesAvailable();
                if (available < 1024) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.warning);
                    builder.setMessage(R.string.warning_storage);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }

                // Turning signal recording off also unchecks batch recording. That fires this
                // method again for the batch switch with false, whose else branch stores batch
                // recording as off.
                if (!isChecked) {
                    _batchDetailsRecordingSwitch.setChecked(false);
                }
                break;

            case R.id.switch_record_batch_details:
                // Batch recording can only be turned on while signal recording is on. Otherwise
                // the switch is reverted and a toast explains why.
                if (isChecked && !_rawDataRecordingSwitch.isChecked()) {
                    // The listener is removed during the revert, so setChecked(false) does not
                    // come back into this method.
                    _batchDetailsRecordingSwitch.setOnCheckedChangeListener(null);

                    _batchDetailsRecordingSwitch.setChecked(false);

                    _batchDetailsRecordingSwitch.setOnCheckedChangeListener(this);

                    // Stores off explicitly, so the settings match the reverted switch.
                    _debugSettings.setEnableBatchRecording(false);

                    Toast.makeText(getActivity(), "Please Enable Recording Signals Data first", Toast.LENGTH_SHORT).show();
                } else {
                    _debugSettings.setEnableBatchRecording(isChecked);

                    if (isChecked) {
                        // The dialog edits the saved batch details. It is not cancelable, and it
                        // is closed only by the change callback after the new details are stored.
                        // The dialog's country, state, city, location and other fields hold
                        // the saved batch's; it has no wall field, so the saved wall is kept.
                        final BatchRecordingDataEntity saved = _debugSettings.getBatchRecordingData();
                        // Stays null when nothing is saved yet, so the dialog starts with no
                        // previous details.
                        BatchDetails previous = null;
                        if (saved != null) {
                            previous = new BatchDetails();
                            previous.name = saved.getCountry();
                            previous.type = saved.getState();
                            previous.description = saved.getCity();
                            previous.owner = saved.getLocation();
                            previous.label = saved.getOther();
                        }
                        final RecordingBatchDialog batchDialog = new RecordingBatchDialog(getActivity(), previous,
                                ((SettingsActivity) getActivity()).component.updateChecker);
                        // The dialog reports back through this callback. Saving stores a new
                        // entity built from the dialog fields, with the wall taken from the saved
                        // entry or null if none, and then closes the dialog.
                        batchDialog.callback = new RecordingBatchDialog.Callback() {
                            @Override
                            public void saveDetails(BatchDetails details) {
                                _debugSettings.setBatchRecordingData(new BatchRecordingDataEntity(details.name, details.type,
                                        details.description, details.owner, saved != null ? saved.getWall() : null, details.label));
                                batchDialog.dismiss();
                            }

                            @Override
                            public void requestPermissions(String[] permissions) {
                                // Routes permission requests through the fragment, so the results
                                // come back to this fragment rather than to the activity.
                                DebugFragment.this.requestPermissions(permissions, 222);
                            }
                        };

                        batchDialog.setCancelable(false);
                        batchDialog.show();
                    }
                }
                break;

            case R.id.switch_sweep_axis:
                _debugSettings.setEnableSweepAxisDebug(isChecked);
                break;

            case R.id.switch_temperature:

                _debugSettings.setShowBatteryStatus(isChecked);
                break;

            case R.id.switch_interpolation:
                _debugSettings.setEnableInterpolation(isChecked);
                break;

            case R.id.switch_debug_random:
                _debugSettings.setEnableRawDataRand(isChecked);
                break;

            case R.id.switch_enable_analytics:
                // With no analytics injected, the switch still moves but nothing is changed.
                if(_analytics != null)
                    _analytics.forceEnableAnalytics(isChecked);
                break;
            case R.id.switch_disable_fps_limit:
                _debugSettings.setDisableFPSLimitation(isChecked);
        }
    }

    /**
     * Free space on the external storage volume in megabytes. With 4096-byte blocks and 262144
     * free blocks this gives 1073741824 bytes, divided by 1048576, which is 1024.0, just enough to
     * skip the warning.
     */
    private static float megabytesAvailable() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Multiplies as long so large volumes do not overflow int before the float division.
        long bytesAvailable = (long)stat.getBlockSizeLong() *(long)stat.getAvailableBlocksLong();
        return bytesAvailable / (1024.f * 1024.f);
    }

    /**
     * Handles every button here except sign-out, which has its own listener. Both device file
     * cases return early from the whole method when the device id is null.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.button_setdb:
                openFileSelectionDialog();
                break;

            case R.id.deSetButton:
            {
                String str = _deConstant.getText().toString();
                // An empty field leaves the stored constant unchanged, and so does text that is no
                // number, such as a lone sign or dot.
                if(!str.isEmpty()) {
                    try {
                        // parseFloat ignores surrounding spaces and also accepts forms such as
                        // "1e3", stored as 1000.0.
                        _debugSettings.setDiElectricConst(Float.parseFloat(str));
                    } catch (NumberFormatException e) {
                        Toast.makeText(getActivity(), "Please enter a valid number", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }

            case R.id.debug_items:
                // Needs setNavigator to have been called first.
                _navigator.openDebugItemScreen();
                break;

            case R.id.downloadMyFileButton:
                // Requires setCyteriaWrapper and setRemoteStorage to have been called before this
                // button is used.
                if(_cyteriaWrapper.isConnected()) {
                    _fbString.setText("");
                    _progressBar.setVisibility(View.VISIBLE);

                    // The device id is the key of the file path under the Files node. Without an
                    // id there is nothing to look up, so the progress bar is hidden and an error
                    // is shown.
                    final String hwInfo = _cyteriaWrapper.getDeviceId();
                    if(hwInfo == null) {
                        _progressBar.setVisibility(View.GONE);
                        _fbString.setText("Error: No device serial!");
                        return;
                    }

                    final FirebaseDatabase db = FirebaseDatabase.getInstance();
                    // The listener removes itself on its first callback, success or cancel, so the
                    // whole Files node is read once per tap rather than watched.
                    db.getReference("Files").addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            db.getReference("Files").removeEventListener(this);
                            // Only this device's child is used. A missing child has a null value
                            // and leads to the not-found message.
                            DataSnapshot ds = dataSnapshot.child(hwInfo);
                            final String fileServerPath  = (String) ds.getValue();
                            if(fileServerPath == null) {
                                _fbString.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        _progressBar.setVisibility(View.GONE);
                                        _fbString.setText("Error: No file found matching this Cyteria!");
                                    }
                                });
                            } else {
                                _fbString.setText("");
                                _progressBar.setVisibility(View.VISIBLE);

                                // Keeps only the file name after the last slash. "logs/a/data.txt"
                                // has its last slash at 6 and gives "data.txt", and a path with no
                                // slash is used whole.
                                int endOfPathIndex = fileServerPath.lastIndexOf("/");
                                // The local target path is built from the external storage root
                                // plus a fixed app folder and the file name.
                                final String fileDevicePath =
                                        Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
                                        "Android/data/com.cyteria.ixlanor.ai.plumbing/files/common/cyteria/" +
                                        fileServerPath.substring(endOfPathIndex != -1 ? (endOfPathIndex + 1) : 0);

                                // The file is saved under the app's external files directory, in
                                // common/cyteria, and its content is then shown.
                                _remoteStorage.downloadFileFromFirebase(fileServerPath, fileDevicePath, new RemoteStorage.FirebaseFileCallback() {
                                    @Override
                                    public void onSuccess(final String fileContent) {
                                        _fbString.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                _progressBar.setVisibility(View.GONE);
                                                _fbString.setText(fileContent);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(final String errorString) {
                                        _fbString.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                _progressBar.setVisibility(View.GONE);
                                                _fbString.setText("Error: " + errorString);
                                            }
                                        });
                                    }
                                });
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            db.getReference("Files").removeEventListener(this);
                            _fbString.post(new Runnable() {
                                @Override
                                public void run() {
                                    _progressBar.setVisibility(View.GONE);
                                    _fbString.setText("Error: Fetching file path failed.");
                                }
                            });
                        }
                    });

                }  else {
                    // A disconnected device gets the error at once, without touching the progress
                    // bar or Firebase.
                    _fbString.setText("Error: Not connected!");
                }

                break;

            // Reads a text file from Storage by the typed name, with no connection check.
            // "hello.txt" becomes "Strings/hello.txt", and an empty field asks for "Strings/".
            case R.id.fbReadButton:
                _fbString.setText("");
                _progressBar.setVisibility(View.VISIBLE);
                _remoteStorage.getStringFileContent("Strings/" + _fbFileName.getText().toString(),  new RemoteStorage.FirebaseFileCallback() {
                    @Override
                    public void onSuccess(final String fileContent) {
                        // Storage callbacks post to the text view, so the progress bar and result
                        // text are changed through the view's message queue.
                        _fbString.post(new Runnable() {
                            @Override
                            public void run() {
                                _progressBar.setVisibility(View.GONE);
                                _fbString.setText(fileContent);
                            }
                        });
                    }

                    @Override
                    public void onFailure(final String errorString) {
                        _fbString.post(new Runnable() {
                            @Override
                            public void run() {
                                _progressBar.setVisibility(View.GONE);
                                _fbString.setText("Error: " + errorString);
                            }
                        });
                    }
                });

                break;

            // Same lookup as the download button, keyed by the device id under Files. The file
            // found is shown as text straight from Storage, with no local copy saved.
            case R.id.showMyFileButton:
                if(_cyteriaWrapper.isConnected()) {
                    _fbString.setText("");
                    _progressBar.setVisibility(View.VISIBLE);

                    final String hwInfo = _cyteriaWrapper.getDeviceId();
                    if (hwInfo == null) {
                        _progressBar.setVisibility(View.GONE);
                        _fbString.setText("Error: No device serial!");
                        return;
                    }

                    final FirebaseDatabase db = FirebaseDatabase.getInstance();
                    db.getReference("Files").addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            db.getReference("Files").removeEventListener(this);
                            DataSnapshot ds = dataSnapshot.child(hwInfo);
                            final String fileServerPath = (String) ds.getValue();
                            if (fileServerPath == null) {
                                _fbString.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        _progressBar.setVisibility(View.GONE);
                                        _fbString.setText("Error: No file found matching this Cyteria!");
                                    }
                                });
                            } else {
                                // Uses the stored server path exactly as it is, without the
                                // Strings/ prefix used by the read button.
                                _remoteStorage.getStringFileContent(fileServerPath, new RemoteStorage.FirebaseFileCallback() {
                                    @Override
                                    public void onSuccess(final String fileContent) {
                                        _fbString.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                _progressBar.setVisibility(View.GONE);
                                                _fbString.setText(fileContent);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(final String errorString) {
                                        _fbString.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                _progressBar.setVisibility(View.GONE);
                                                _fbString.setText("Error: " + errorString);
                                            }
                                        });
                                    }
                                });
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            db.getReference("Files").removeEventListener(this);
                            _fbString.post(new Runnable() {
                                @Override
                                public void run() {
                                    _progressBar.setVisibility(View.GONE);
                                    _fbString.setText("Error: Fetching file path failed.");
                                }
                            });
                        }
                    });

                }  else {
                    _fbString.setText("Error: Not connected!");
                }
                break;
        }
    }

    /**
     * Shows a browsable list starting at the external storage root. Picking a file passes its path
     * to the device as the new database.
     */
    private void openFileSelectionDialog() {
        File[] files = Environment.getExternalStorageDirectory().listFiles();
        // An unreadable storage root lists nothing.
        if (files == null) {
            files = new File[0];
        }

        // The list is copied into an ArrayList because Arrays.asList is fixed-size, and the clear
        // and addAll used when entering a directory would throw UnsupportedOperationException on
        // it.
        final ArrayAdapter<File> dbFileListAdapter = new ArrayAdapter<File>(getActivity(), R.layout.file_list_item, new ArrayList<File>(Arrays.asList(files))) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses convertView when given and casts it to TextView, so the root of
                // file_list_item must be a TextView. Only the bare file name is shown.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.file_list_item, parent, false);
                }
                ((TextView)convertView).setText(getItem(position).getName());
                return convertView;
            }
        };

        ListView dbFileListView = new ListView(getActivity());
        dbFileListView.setAdapter(dbFileListAdapter);

        // Created before the item listener is attached so the listener can capture it and dismiss
        // it once a file is chosen.
        final android.app.AlertDialog fileSelectionDialog = new android.app.AlertDialog
                .Builder(getActivity())
                .setView(dbFileListView).create();

        dbFileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                File item = (File)(adapterView.getItemAtPosition(pos));
                // Tapping a directory replaces the list with its children, with no entry for going
                // back up; an unreadable one leaves the list as it is. Tapping a file hands its path
                // to the device as the new database and closes the dialog.
                if(item.isDirectory()) {
                    File[] children = item.listFiles();
                    if (children != null) {
                        dbFileListAdapter.clear();
                        dbFileListAdapter.addAll(Arrays.asList(children));
                    }
                } else {
                    // Passes the chosen path to forceDBChange on the device from the Cyteria
                    // singleton, with the activity as context.
                    Cyteria.getInstance().getCyteriaDevice().forceDBChange(getActivity(), item.getPath());
                    fileSelectionDialog.dismiss();
                }
            }
        });

        fileSelectionDialog.show();
    }

    /**
     * Must be called before either device file button is tapped, since both call this wrapper
     * without a null check.
     */
    public void setCyteriaWrapper(ICyteriaWrapper cyteriaWrapper) {
        _cyteriaWrapper = cyteriaWrapper;
    }

    public void setNavigator(SettingsNavigator navigator) {
        _navigator = navigator;
    }

    /**
     * Optional. While unset, the analytics switch has no effect.
     */
    public void setAnalytics(Analytics analytics) {
        _analytics = analytics;
    }

    /**
     * Must be called before any Firebase file button is used. All three buttons call into it
     * without a null check.
     */
    public void setRemoteStorage(RemoteStorage remoteStorage) {
        _remoteStorage = remoteStorage;
    }
}
