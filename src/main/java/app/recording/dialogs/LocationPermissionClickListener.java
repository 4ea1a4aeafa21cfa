/*
 * Handles button clicks on the location prompt shown over the batch dialog. Mode 0 closes the
 * prompt, puts the batch dialog into its loading state and asks Play Services whether current
 * location settings satisfy a location request. A successful check goes to a TaskResultListener,
 * while a failed one is either handed to ResolutionResultListener so the user can fix the settings
 * or ends loading with an error. Any other mode closes the prompt and makes the dialog content
 * visible again.
 */
package app.recording.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.cyteria.ixlanor.ai.plumbing.logic.recording.batchdetails.RecordingBatchDialog;

import app.recording.LocationFinder;
import app.recording.TaskResultListener;

public final class LocationPermissionClickListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final RecordingBatchDialog dialog;

    public LocationPermissionClickListener(RecordingBatchDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int mode = this.mode;
        RecordingBatchDialog dialog = this.dialog;
        switch (mode) {
            case 0: {
                int defaultFlag = RecordingBatchDialog.DEFAULT_FLAG;
                dialogInterface.dismiss();
                // Loading starts before the asynchronous settings check; both failure paths clear
                // it, here for plain failures and inside ResolutionResultListener for resolvable
                // ones.
                dialog.setLoading(true);
                Context context = dialog.getContext();
                ResolutionResultListener listener = new ResolutionResultListener(dialog);
                LocationFinder finder = dialog.locationProvider;
                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
                boolean providerEnabled;
                // If the provider lookup throws, GPS is treated as unavailable, so the request
                // drops to the lower priority instead of the click failing.
                try {
                    providerEnabled = finder.locationManager.isProviderEnabled("gps");
                } catch (Exception e) {
                    e.printStackTrace();
                    providerEnabled = false;
                }
                // The request is created once and stored on the finder. Later clicks reuse it and
                // only update its priority, so the 10 second interval and 5 second fastest
                // interval are set only on first use.
                if (finder.locationRequest == null) {
                    finder.locationRequest = LocationRequest.create();
                    finder.locationRequest.setInterval(10000L);
                    finder.locationRequest.setFastestInterval(5000L);
                }
                // high accuracy when GPS is available, balanced power otherwise
                finder.locationRequest.setPriority(providerEnabled ? 100 : 102);
                LocationSettingsRequest.Builder requestBuilder = builder.addLocationRequest(finder.locationRequest);
                Task task = LocationServices.getSettingsClient(context).checkLocationSettings(requestBuilder.build());
                // The same ResolutionResultListener instance is given to the success path and the
                // failure path, so both outcomes report back through one object bound to this
                // dialog.
                task.addOnSuccessListener(new TaskResultListener(0, finder, listener));
                task.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Settings that the user can fix are handed on for resolution.
                        if (e instanceof ResolvableApiException) {
                            listener.onResolutionRequired((ResolvableApiException) e);
                        } else {
                            dialog.setLoading(false);
                            RecordingBatchDialog.showLocationError(dialog);
                        }
                    }
                });
            } break;

            // No location work happens here; the prompt closes and the dialog content is shown.
            default: {
                int defaultFlag = RecordingBatchDialog.DEFAULT_FLAG;
                dialogInterface.dismiss();
                dialog.contentView.setVisibility(View.VISIBLE);
            } break;
        }
    }
}
