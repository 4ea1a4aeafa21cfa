/*
 * Non-cancelable dialog for editing the seven text fields of a BatchDetails record. The fields are
 * prefilled from a previous record, and pressing apply returns them through Callback.saveDetails.
 * Both location buttons first check fine and coarse location permissions with
 * getMissingPermissions and hand any missing ones to Callback.requestPermissions. With both
 * permissions granted, one button starts a last-known-location lookup on the LocationFinder's
 * fused client while setLoading(true) swaps the form for the progress bar, and the other shows a
 * confirmation alert. The static fillFromAddress writes an Android Address into the fields, and
 * showLocationError shows a separate alert on the dialog's context.
 */
package com.cyteria.ixlanor.ai.plumbing.logic.recording.batchdetails;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.location.Address;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.cyteria.ixlanor.ai.plumbing.R;

import java.util.ArrayList;

import app.recording.LocationCompleteListener;
import app.recording.LocationFinder;

import app.recording.dialogs.AddressResultListener;
import app.recording.dialogs.BatchDetails;
import app.recording.dialogs.DismissClickListener;
import app.recording.dialogs.LocationPermissionClickListener;

import androidx.core.content.ContextCompat;

public class RecordingBatchDialog extends Dialog implements View.OnClickListener {

    /**
     * Compared with ContextCompat.checkSelfPermission results, which are
     * PackageManager.PERMISSION_GRANTED (0) for a granted permission, so any other result counts
     * as missing.
     */
    public static final int DEFAULT_FLAG;

    static {
        DEFAULT_FLAG = 0;
    }

    public final Activity activity;

    /**
     * Implemented by the host: the dialog neither saves details nor requests permissions itself.
     */
    public interface Callback {
        void saveDetails(BatchDetails details);

        void requestPermissions(String[] permissions);
    }

    /**
     * Public and not set by the constructor; pressing apply does nothing while it is null.
     */
    public Callback callback;

    public final View contentView;
    public final View progressView;

    public final EditText countryField;
    public final EditText stateField;
    public final EditText cityField;
    public final EditText locationField;
    public final EditText locationNameField;
    public final EditText locationIdField;
    public final EditText otherField;
    public final LocationFinder locationProvider;



    /**
     * Inflates the layout, wires the apply and both location buttons to onClick, and copies
     * previous into the fields; a null previous leaves the fields empty.
     */
    public RecordingBatchDialog(final FragmentActivity activity, final BatchDetails previous, final LocationFinder locationProvider) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.locationProvider = locationProvider;

        final LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        final View root = layoutInflater.inflate(R.layout.dialog_batch_recording, null);
        contentView = root.findViewById(R.id.content);
        progressView = root.findViewById(R.id.progressBar);
        countryField = root.findViewById(R.id.country);
        stateField = root.findViewById(R.id.state);
        cityField = root.findViewById(R.id.city);
        locationField = root.findViewById(R.id.location);
        locationNameField = root.findViewById(R.id.location_name);
        locationIdField = root.findViewById(R.id.location_id);
        otherField = root.findViewById(R.id.other);
        root.findViewById(R.id.apply).setOnClickListener(this);
        root.findViewById(R.id.locData).setOnClickListener(this);
        root.findViewById(R.id.locDataAcc).setOnClickListener(this);
        setContentView(root);


        // MATCH_PARENT width with WRAP_CONTENT height makes the dialog span the screen width and
        // size its height to the form; it is applied after setContentView.
        final Window window = getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        // The back key and touches outside do not close the dialog.
        setCancelable(false);

        // This field-to-property mapping (country to name, state to type, city to description,
        // location to owner, location name to notes, location id to status, other to label) must
        // match the one in onClick so a record survives a round trip unchanged.
        if (previous != null) {
            countryField.setText(previous.name);
            stateField.setText(previous.type);
            cityField.setText(previous.description);
            locationField.setText(previous.owner);
            locationNameField.setText(previous.notes);
            locationIdField.setText(previous.status);
            otherField.setText(previous.label);
        }


    }

    /**
     * Country, state and city are copied as returned and may be null; the location name and
     * location id fields are left untouched.
     */
    public static void fillFromAddress(RecordingBatchDialog rd, Address address) {
        final String country = address.getCountryName();
        rd.countryField.setText(country);
        rd.stateField.setText(address.getAdminArea());
        rd.cityField.setText(address.getLocality());

        final String thoroughfare = address.getThoroughfare();
        // The street line is set only when both parts exist, e.g. thoroughfare "Main St" and
        // subthoroughfare "12" give "Main St 12"; if either is null, null is passed and the field
        // is cleared.
        String sentence1 = null;
        if (thoroughfare != null && address.getSubThoroughfare() != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(thoroughfare).append(" ").append(address.getSubThoroughfare());
            sentence1 = sb.toString();
        }
        rd.locationField.setText(sentence1);

        // Coordinates go into the other field as "latitude, longitude", e.g. 51.5 and -0.12 give
        // "51.5, -0.12".
        StringBuilder sb = new StringBuilder();
        sb.append(address.getLatitude()).append(", ").append(address.getLongitude());
        final String sentence = sb.toString();
        rd.otherField.setText(sentence);
    }

    /**
     * Built as its own AlertDialog on the batch dialog's context, so it appears over the form
     * without changing it.
     */
    public static void showLocationError(RecordingBatchDialog rd) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(rd.getContext());
        dialogBuilder.setTitle("Unable to fetch Location data");
        dialogBuilder.setMessage("Please make sure location is enabled and try again");
        dialogBuilder.setNegativeButton(R.string.ok, new DismissClickListener(0));
        dialogBuilder.show();
    }

    /**
     * Lists missing permissions with fine before coarse; an empty list means both are granted and
     * the location lookup may run.
     */
    public final ArrayList getMissingPermissions() {
        final ArrayList<String> permissionsToRequest = new ArrayList<>();
        {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                    != DEFAULT_FLAG) {
                permissionsToRequest.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                    != DEFAULT_FLAG) {
                permissionsToRequest.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        }
        return permissionsToRequest;
    }

    /**
     * INVISIBLE keeps the content's layout space, so the wrap-content dialog keeps its size while
     * the progress bar shows; GONE takes the progress bar out of the layout once loading ends.
     */
    public final void setLoading(boolean loading) {
        View content = this.contentView;
        View progress = this.progressView;
        if (loading) {
            progress.setVisibility(View.VISIBLE);
            content.setVisibility(View.INVISIBLE);
        } else {
            progress.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lint cannot see that getMissingPermissions was checked before getLastLocation, which needs a
     * location permission.
     */
    @SuppressWarnings("MissingPermission")
    @Override
    public final void onClick(final View v) {
        final int id = v.getId();
        if (id == R.id.apply) {
            if (callback != null) {
                final String country = countryField.getText().toString();
                final String state = stateField.getText().toString();
                final String city = cityField.getText().toString();
                final String location = locationField.getText().toString();
                final String locationName = locationNameField.getText().toString();
                final String locationId = locationIdField.getText().toString();
                final String other = otherField.getText().toString();
                // Text is read at click time, and an empty field gives an empty string; the dialog
                // stays open after saveDetails.
                BatchDetails bd = new BatchDetails(0);
                bd.name = country;
                bd.type = state;
                bd.description = city;
                bd.owner = location;
                bd.notes = locationName;
                bd.status = locationId;
                bd.label = other;
                callback.saveDetails(bd);
            }
        } else if (id == R.id.locData) {
            // Missing permissions are passed on as a String array, and no lookup starts in this
            // call.
            final ArrayList permissionsToRequest = this.getMissingPermissions();
            if (!permissionsToRequest.isEmpty()) {
                callback.requestPermissions((String[]) permissionsToRequest.toArray(new String[0]));
            } else {
                // The form is hidden before the asynchronous request; the result goes through a
                // LocationCompleteListener to an AddressResultListener that holds this dialog.
                RecordingBatchDialog.this.setLoading(true);

                final AddressResultListener addressListener = new AddressResultListener(this);
                locationProvider.fusedClient.getLastLocation()
                        .addOnCompleteListener(new LocationCompleteListener(locationProvider, addressListener));

            }
        } else if (id == R.id.locDataAcc) {
            final ArrayList permissionsToRequest = getMissingPermissions();
            if (!permissionsToRequest.isEmpty()) {
                callback.requestPermissions((String[]) permissionsToRequest.toArray(new String[0]));
            } else {
                // The form is hidden while a non-cancelable alert offers continue or cancel; both
                // buttons get a LocationPermissionClickListener for this dialog, differing only in
                // the 0 or 1 argument.
                contentView.setVisibility(View.INVISIBLE);
                final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                dialogBuilder.setCancelable(false);
                dialogBuilder.setMessage(getContext().getString(R.string.improve_location_msg));
                dialogBuilder.setPositiveButton(R.string.continue_text, new LocationPermissionClickListener(this, 0));
                dialogBuilder.setNegativeButton(R.string.cancel, new LocationPermissionClickListener(this, 1));
                dialogBuilder.show();
            }
        }
    }
}
