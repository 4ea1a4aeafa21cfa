/*
 * Dialog shown after a recording to tag it and then upload it, save it offline, discard it, or
 * capture a wall photo. The constructor inflates the layout and registers this object for clicks,
 * text edits, radio changes and spinner picks. It also builds a map from radio button ids to tag
 * strings and starts with upload and save-offline disabled. The text and radio listeners re-apply
 * one rule: the wall id must be non-empty, and the custom text too when the custom stream type is
 * checked. onClick dispatches according to the callback's type, and onStop shuts down the
 * background saver's executor.
 */
package com.cyteria.ixlanor.ai.plumbing.logic.recording;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.views.DismissDialogListener;

import app.scanner.ResultsFragment;
import app.scanner.StreamUploadCallback;

import app.recording.ClickDismissListener;
import app.recording.DismissDispatcher;

import app.recording.dialogs.BatchDetails;

import app.scan.ScanMode2;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings("SpellCheckingInspection")
public class RecordingSaverDialog extends Dialog
        implements View.OnClickListener, TextWatcher,
            RadioGroup.OnCheckedChangeListener, AdapterView.OnItemSelectedListener
{

    /**
     * Marker type for the callback field; onClick tests which concrete kind it holds to choose a
     * dispatch path.
     */
    public interface SaverCallback {

    }

    /**
     * The older scanner screen's callback (NewScannerFragment): the action taken, with the tag
     * and the typed title.
     */
    public interface OnActionClickedListener extends SaverCallback {
        void onClickedUploadNow(String tag, String title);

        void onClickedSaveOffline(String tag, String title);

        void onClickedDiscard();
    }

    /**
     * Shares the single callback field, so setting this listener switches onClick to the simple
     * three-action path.
     */
    public void setOnActionClickedListener(OnActionClickedListener listener) {
        callback = listener;
    }

    /**
     * Within this class it serves only as the starting index of the tag-map loops.
     */
    public static final int DEFAULT_VALUE = 0;

    public final BatchDetails info;
    public final String directory;

    @SuppressWarnings("FieldCanBeLocal")
    public final RadioGroup streamTypeGroup;
    @SuppressWarnings("FieldCanBeLocal")
    public final RadioGroup wallTypeGroup;
    @SuppressWarnings("FieldCanBeLocal")
    public final TextView charsCounter;
    public final EditText commentField;
    @SuppressWarnings("FieldCanBeLocal")
    public final EditText wallIdField;
    public final TextView locationIdView;
    public final TextView locationNameView;
    public final EditText streamCustomText;
    @SuppressWarnings("FieldCanBeLocal")
    public final View uploadNowButton;
    @SuppressWarnings("FieldCanBeLocal")
    public final View saveOfflineButton;
    public final View discardButton;
    public final View uploadProgress;
    public final View captureButton;

    public final ImageView captureThumbnail;
    public final View captureProgress;
    public final EditText gtInput;
    public final Spinner falseDetectionSpinner;
    public final Spinner scanningMethodSpinner;
    /**
     * Raw map from a radio button id (boxed int) to that button's tag string, covering both groups
     * except the custom stream button. A lookup with -1, the id returned when a group has nothing
     * checked, gives null.
     */
    public HashMap tagMap;
    /**
     * Its executor is created in the constructor and shut down and cleared in onStop; nothing in
     * this class recreates it.
     */
    public final BackgroundSaver backgroundSaver;
    /**
     * When null, clicks on the action buttons do nothing. A non-null value that is not an
     * OnActionClickedListener gets cast to ResultsFragment.ShowSaverTask.RecorderSettingsListener
     * in onClick.
     */
    public SaverCallback callback;
    public final int maxLength;

    public RecordingSaverDialog(Context context, ScanMode2 scanMode, String directory, BatchDetails info)
    {
        super(context);
        // Caps the custom tag so that it plus the scan mode's display name fits in 15 characters;
        // a 4-character name leaves 11.
        maxLength = 15 - context.getString(scanMode.nameResId).length();
        this.directory = directory;
        this.info = info;
        // Feature 1 is Window.FEATURE_NO_TITLE, and it has to be requested before the
        // setContentView call at the end of this constructor.
        requestWindowFeature(1);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_recording_saver, null);

        uploadProgress = view.findViewById(R.id.uploadProgressBar);
        commentField = (EditText) view.findViewById(R.id.comment);
        locationIdView = (TextView) view.findViewById(R.id.location_id);
        locationNameView = (TextView) view.findViewById(R.id.location_name);
        wallIdField = (EditText) view.findViewById(R.id.wall_id);
        gtInput = (EditText) view.findViewById(R.id.gt);
        streamCustomText = (EditText) view.findViewById(R.id.stream_custom_text);

        //set max length filter
        InputFilter[] FilterArray = new InputFilter[1];
        // Input longer than maxLength gets cut off, which matches the limit shown by the counter
        // in afterTextChanged.
        FilterArray[0] = new InputFilter.LengthFilter(maxLength);
        charsCounter = (TextView) view.findViewById(R.id.streamCustomTextCharsCounter);
        falseDetectionSpinner = (Spinner)view.findViewById(R.id.false_detection_spinner);

        streamCustomText.setFilters(FilterArray);
        // Both text fields feed afterTextChanged, which re-checks the button rule and updates the
        // counter.
        streamCustomText.addTextChangedListener(this);
        wallIdField.addTextChangedListener(this);

        streamTypeGroup = (RadioGroup) view.findViewById(R.id.streamType);
        wallTypeGroup = (RadioGroup) view.findViewById(R.id.wallType);
        uploadNowButton = view.findViewById(R.id.uploadNow);
        saveOfflineButton = view.findViewById(R.id.saveOffline);
        discardButton = view.findViewById(R.id.discard);
        captureButton = view.findViewById(R.id.captureBtn);
        captureThumbnail = (ImageView) view.findViewById(R.id.captureThumbnail);
        captureProgress = view.findViewById(R.id.captureProgress);

        scanningMethodSpinner = (Spinner)view.findViewById(R.id.scanning_method);
        uploadNowButton.setOnClickListener(this);
        saveOfflineButton.setOnClickListener(this);
        discardButton.setOnClickListener(this);
        // Both groups share onCheckedChanged.
        streamTypeGroup.setOnCheckedChangeListener(this);
        wallTypeGroup.setOnCheckedChangeListener(this);
        captureButton.setOnClickListener(this);


        ArrayAdapter<CharSequence> adapter = ArrayAdapter
                .createFromResource(getContext(), R.array.false_detection, android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Filled from the false_detection array resource but disabled, and this class never
        // enables it.
        falseDetectionSpinner.setEnabled(false);
        falseDetectionSpinner.setAdapter(adapter);

        falseDetectionSpinner.setOnItemSelectedListener(this);

            // tagMap has no initializer, so it is null here and the map gets built. Every child of
            // both groups other than the custom stream button must have a tag, or toString throws
            // NullPointerException.
            if (this.tagMap == null)
            {
                tagMap = new HashMap();
                for (int i = DEFAULT_VALUE; i < streamTypeGroup.getChildCount(); i++)
                {
                    int rabId = streamTypeGroup.getChildAt(i).getId();
                    // The custom button has no fixed tag; getSelectedTag reads its text field
                    // instead.
                    if (rabId != R.id.stream_custom)
                    {
                        tagMap.put(rabId, streamTypeGroup.getChildAt(i).getTag().toString());
                    }
                }
                for (int i = DEFAULT_VALUE; i < wallTypeGroup.getChildCount(); i++)
                {
                    tagMap.put(wallTypeGroup.getChildAt(i).getId(), wallTypeGroup.getChildAt(i).getTag().toString());
                }
            }

        // A single-thread executor runs submitted work one task at a time, in submission order.
        BackgroundSaver saver = new BackgroundSaver();
        saver.executor = Executors.newSingleThreadExecutor();
        backgroundSaver = saver;

        // These two stay disabled until the rule is met; discard and capture start enabled.
        uploadNowButton.setEnabled(false);
        saveOfflineButton.setEnabled(false);

            // Four scanning methods built from string resources. Index 0 (R.string.up) is
            // preselected, and onClick sends the selected label's text.
            final String[] scaningMethodItems = new String[]{getContext().getString(R.string.up),
                    getContext().getString(R.string.low),
                    getContext().getString(R.string.mid),
                    getContext().getString(R.string.slm)};
            ArrayAdapter<String> scanMethodAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item,(scaningMethodItems));
            scanMethodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            scanningMethodSpinner.setAdapter(scanMethodAdapter);
            scanningMethodSpinner.setSelection(0);
        setContentView(view);
    }

    /**
     * Only ever enables: when the rule holds it turns on all four action buttons, including
     * discard and capture, and it never disables any.
     */
    public final void refreshEnabledState()
    {
        // Rule: custom not checked or custom text non-empty, and wall id non-empty. A preset type
        // with wall id "W1" passes; custom checked with empty text fails.
        if ((streamTypeGroup.getCheckedRadioButtonId() != R.id.stream_custom || streamCustomText.getText().length() != 0)
                && wallIdField.getText().length() != 0)
        {
            uploadNowButton.setEnabled(true);
            discardButton.setEnabled(true);
            saveOfflineButton.setEnabled(true);
            captureButton.setEnabled(true);
        }
    }

    @Override
    public final void afterTextChanged(Editable editable)
    {
        // The focused view decides whether the counter updates, so only edits made while the
        // custom field has focus refresh it.
        EditText currentFocused = (EditText) this.getCurrentFocus();
        // Buttons need a non-empty wall id. When custom is checked and its field is empty, they
        // stay disabled too.
        if ((streamTypeGroup.getCheckedRadioButtonId() == R.id.stream_custom && streamCustomText.getText().length() == 0) ||
                wallIdField.getText().length() == 0)
        {
            uploadNowButton.setEnabled(false);
            saveOfflineButton.setEnabled(false);
        }
        else
        {
            uploadNowButton.setEnabled(true);
            saveOfflineButton.setEnabled(true);
        }
        // Edits in the wall id field, or no focused view, leave the counter unchanged.
        if (currentFocused != null && currentFocused.getId() == R.id.stream_custom_text) {
            // if we are in "CUSTOM" text field, set the character counter
            int currentWordCount = streamCustomText.getText().length();
            // For example, 3 characters typed with maxLength 11 shows "3/11".
            String charsCounterText = String.format("%d/%d", currentWordCount, maxLength);
            charsCounter.setText(charsCounterText);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    /**
     * Custom returns the typed text, which may be empty; a preset returns its tag from tagMap.
     * With no stream button checked the id is -1 and the result is null.
     */
    public final String getSelectedTag()
    {
        if (streamTypeGroup.getCheckedRadioButtonId() == R.id.stream_custom)
        {
            return streamCustomText.getText().toString();
        }
        else
        {
            return (String) tagMap.get(streamTypeGroup.getCheckedRadioButtonId());
        }
    }

    /**
     * Builds a separate untitled alert with a single OK button, and dismissal is handed to a
     * DismissDispatcher holding this dialog. onClick shows it only when the camera permission is
     * already granted.
     */
    public final void showLandscapeWarning()
    {
        Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(1);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_alert_custom2, null);
        dialog.setContentView(view);
        dialog.setOnDismissListener(new DismissDispatcher(this, 0));
        // 8 is View.GONE, which hides the title view entirely.
        view.findViewById(R.id.title).setVisibility(8);
        ((TextView) view.findViewById(R.id.text)).setText(R.string.wall_capturing_landscape);
        Button bnt = (Button) view.findViewById(R.id.btnRight);
        bnt.setText(R.string.ok);
        bnt.setOnClickListener(new ClickDismissListener(dialog, 0));
        // Not cancelable, so the back key and touches outside do not close it.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Both radio groups share this listener. It applies the same enable rule as afterTextChanged,
     * using the stream group's checked id.
     */
    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int selected)
    {
        // The custom field is editable only while the custom button is checked. Switching away
        // keeps its text, and that text counts again once custom is rechecked.
        streamCustomText.setEnabled(streamTypeGroup.getCheckedRadioButtonId() == R.id.stream_custom);
        if ((streamTypeGroup.getCheckedRadioButtonId() == R.id.stream_custom && streamCustomText.getText().length() == 0) ||
                wallIdField.getText().length() == 0)
        {
            uploadNowButton.setEnabled(false);
            saveOfflineButton.setEnabled(false);
        }
        else
        {
            uploadNowButton.setEnabled(true);
            saveOfflineButton.setEnabled(true);
        }
    }

    /**
     * An OnActionClickedListener receives the chosen action with the tag and a title. Any other
     * non-null callback is treated as a RecorderSettingsListener and drives the results fragment's
     * presenter directly.
     */
    @Override
    public final void onClick(View view)
    {
        if (callback instanceof OnActionClickedListener)
        {
            OnActionClickedListener listener = (OnActionClickedListener) callback;
            // The title is the custom field's text even when a preset tag is selected, so it may
            // be empty or hold text typed before switching.
            String title = streamCustomText.getText().toString();
            if (view.getId() == R.id.uploadNow) listener.onClickedUploadNow(getSelectedTag(), title);
            else if (view.getId() == R.id.saveOffline) listener.onClickedSaveOffline(getSelectedTag(), title);
            else if (view.getId() == R.id.discard) listener.onClickedDiscard();
        }
        else if (callback != null)
        {
            int id = view.getId();
            if (id == R.id.uploadNow)
            {
                // Progress appears before the network check, and the dialog is closed afterwards
                // either way.
                uploadProgress.setVisibility(View.VISIBLE);
                SaverCallback callback = this.callback;
                String tag = getSelectedTag();
                getSelectedTag();
                String comment = "" + commentField.getText().toString();
                String wallId = wallIdField.getText().toString();
                String locationId = locationIdView.getText().toString();
                // Wall type comes from tagMap by the wall group's checked id, and is null if no
                // wall button is checked.
                String wallType = (String) tagMap.get(wallTypeGroup.getCheckedRadioButtonId());
                String gt = gtInput.getText().toString();
                String scanningMethod = scanningMethodSpinner.getSelectedItem().toString();
                ResultsFragment.ShowSaverTask.RecorderSettingsListener listener =
                        (ResultsFragment.ShowSaverTask.RecorderSettingsListener) callback;
                ResultsFragment fragment = listener.task.fragment;
                ConnectivityManager connectivityManager = (ConnectivityManager) fragment.getActivity()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo;
                // A missing connectivity service is handled as having no network.
                if (connectivityManager != null)
                {
                    activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                }
                else
                {
                    activeNetworkInfo = null;
                }
                // Uploads only with a connected active network. Otherwise it shows a no-network
                // alert and re-enables the fragment's record button without saving anything.
                if (activeNetworkInfo != null && activeNetworkInfo.isConnected())
                {
                    fragment.presenter.saveRecordingAndNotify(comment, wallId, locationId, wallType, tag, gt,
                            scanningMethod, new StreamUploadCallback(listener));
                }
                else
                {
                    Context activity = fragment.getActivity();
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.no_network);
                    builder.setMessage(R.string.no_network_msg);
                    builder.setNegativeButton(activity.getString(R.string.cancel), new DismissDialogListener());
                    builder.show();
                    fragment.presenter.enableRecordButton();
                }
                // Runs after both branches, so the dialog closes even when the upload never
                // started.
                fragment.closeSaverDialog();
            }
            else if (id == R.id.saveOffline)
            {
                SaverCallback callback = this.callback;
                String tag = getSelectedTag();
                getSelectedTag();
                String comment = "" + commentField.getText().toString();
                String wallId = wallIdField.getText().toString();
                String locationId = locationIdView.getText().toString();
                String wallType = (String) tagMap.get(wallTypeGroup.getCheckedRadioButtonId());
                String gt = gtInput.getText().toString();
                String scanningMethod = scanningMethodSpinner.getSelectedItem().toString();
                ResultsFragment.ShowSaverTask task =
                        ((ResultsFragment.ShowSaverTask.RecorderSettingsListener) callback).task;
                // Uses the same fields as upload but saves through the presenter with no
                // connectivity check and no progress view.
                task.fragment.presenter.saveRecording(comment, wallId,
                        locationId, wallType, tag, gt, scanningMethod);
                task.fragment.closeSaverDialog();
            }
            else if (id == R.id.discard)
            {
                ResultsFragment.ShowSaverTask task =
                        ((ResultsFragment.ShowSaverTask.RecorderSettingsListener) callback).task;
                // The recording is discarded before the dialog is closed.
                task.fragment.presenter.discardRecording();
                task.fragment.closeSaverDialog();
            }
            else if (id == R.id.captureBtn)
            {
                ArrayList<String> permissionsToRequest = new ArrayList<String>();
                // 0 is PackageManager.PERMISSION_GRANTED, so any other result queues the camera
                // permission.
                if ((ContextCompat.checkSelfPermission(getContext(), "android.permission.CAMERA")) != 0) {
                    permissionsToRequest.add("android.permission.CAMERA");
                }

                if (!permissionsToRequest.isEmpty()) {
                    // The fragment gets request code 223 in its permission result; the landscape
                    // warning is not shown on this path.
                    String[] permissions = permissionsToRequest.toArray(new String[0]);
                    ((ResultsFragment.ShowSaverTask.RecorderSettingsListener) callback).task.fragment
                            .requestPermissions(permissions, 223);
                } else
                    showLandscapeWarning();
            }
        }
    }

    /**
     * Dialog calls this when it is first created for display, after the constructor has already
     * bound every view. It fills the location views and resets the counter to "0/maxLength".
     */
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The location id shown here is what onClick later reads back and sends with upload or
        // offline save.
        locationIdView.setText(info.status);
        locationNameView.setText(info.notes);
        charsCounter.setText(String.format("0/%d", maxLength));
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        parent.getItemAtPosition(position).toString();
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Already submitted tasks may still finish after shutdown. Because the executor is cleared and
     * never recreated, the saver has none if this dialog is shown again.
     */
    @Override
    public final void onStop()
    {
        super.onStop();
        BackgroundSaver saver = backgroundSaver;
        ExecutorService service = saver.executor;
        if (service != null)
        {
            service.shutdown();
        }
        saver.executor = null;
    }

    @Override
    public final void onTextChanged(CharSequence sequence, int start, int before, int count)
    {

    }

}
