package app.recording.dialogs;

import android.location.Address;

import com.google.android.gms.common.api.ResolvableApiException;
import com.cyteria.ixlanor.ai.plumbing.logic.recording.batchdetails.RecordingBatchDialog;

import app.recording.LocationFinder;

import app.tasks.TaskRunnable;

/**
 * Both callbacks post to the dialog's content view. They run on the UI thread in posting order,
 * not on the caller's thread.
 */
public final class ResolutionResultListener implements LocationFinder.ResolvableCallback {

    public final RecordingBatchDialog dialog;

    public ResolutionResultListener(RecordingBatchDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onResolutionRequired(ResolvableApiException resolvable) {
        dialog.contentView.post(new TaskRunnable(9, this, resolvable));
    }

    @Override
    public final void onAddressFound(Address address) {
        dialog.contentView.post(new TaskRunnable(8, this, address));
    }
}
