/*
 * Receives the outcome of a location lookup for the batch dialog and moves each outcome onto the
 * dialog's UI thread by posting to its content view. A found address, or a null one, is passed to
 * AddressResultListener.showAddress; a settings problem the user can fix opens the system
 * resolution screen.
 */
package app.recording.dialogs;

import android.location.Address;

import com.google.android.gms.common.api.ResolvableApiException;
import com.cyteria.ixlanor.ai.plumbing.logic.recording.batchdetails.RecordingBatchDialog;

import app.recording.LocationFinder;

import android.content.IntentSender;

public final class ResolutionResultListener implements LocationFinder.ResolvableCallback {

    public final RecordingBatchDialog dialog;

    public ResolutionResultListener(RecordingBatchDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onResolutionRequired(ResolvableApiException resolvable) {
        // Loading is cleared before the resolution screen opens, and if the intent cannot be sent
        // the location error is shown instead, so neither path leaves the dialog loading.
        dialog.contentView.post(() -> {
            dialog.setLoading(false);
            try {
                // Ask the user to enable location settings; 88 is the request code
                resolvable.startResolutionForResult(dialog.activity, 88);
            } catch (IntentSender.SendIntentException e) {
                RecordingBatchDialog.showLocationError(dialog);
            }
        });
    }

    @Override
    public final void onAddressFound(Address address) {
        dialog.contentView.post(() -> AddressResultListener.showAddress(dialog, address));
    }
}
