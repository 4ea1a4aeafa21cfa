package app.recording.dialogs;

import android.location.Address;

import com.google.android.gms.common.api.ResolvableApiException;
import com.cyteria.ixlanor.ai.plumbing.logic.recording.batchdetails.RecordingBatchDialog;

import app.recording.LocationFinder;

public final class AddressResultListener implements LocationFinder.ResolvableCallback {

    public final RecordingBatchDialog dialog;

    public AddressResultListener(RecordingBatchDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onResolutionRequired(ResolvableApiException resolvable) {}

    @Override
    public final void onAddressFound(Address address) {
        // Posted to the content view, so the address is handled on the UI thread.
        dialog.contentView.post(() -> showAddress(dialog, address));
    }

    /**
     * Loading is cleared before either outcome so the dialog never stays in its loading state. A
     * null address means the location could not be resolved.
     */
    static void showAddress(RecordingBatchDialog dialog, Address address) {
        dialog.setLoading(false);
        if (address != null) {
            RecordingBatchDialog.fillFromAddress(dialog, address);
        } else {
            RecordingBatchDialog.showLocationError(dialog);
        }
    }
}
