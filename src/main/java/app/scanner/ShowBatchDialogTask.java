/*
 * Builds and shows the recording batch dialog for the given details. The dismiss listener and the
 * callbacks both hold this task so they can reach the fragment. The dialog lives in
 * fragment.batchDialog until it is dismissed.
 */
package app.scanner;

import androidx.fragment.app.FragmentActivity;

import app.recording.dialogs.BatchDetails;

import com.cyteria.ixlanor.ai.plumbing.logic.recording.batchdetails.RecordingBatchDialog;

public final class ShowBatchDialogTask implements Runnable {

    public final ResultsFragment fragment;
    public final BatchDetails batch;

    public ShowBatchDialogTask(ResultsFragment fragment, BatchDetails batch) {
        this.fragment = fragment;
        this.batch = batch;
    }

    @Override
    public final void run() {
        if (fragment.getContext() == null) return;
        FragmentActivity activity = fragment.getActivity();
        // The reference is stored before show(), so BatchDialogCallbacks can dismiss it through
        // the fragment.
        fragment.batchDialog = new RecordingBatchDialog(
            activity,
            batch,
            fragment.presenter.getLocationFinder()
        );
        fragment.batchDialog.setOnDismissListener(
            new BatchDialogDismissListener(this)
        );
        fragment.batchDialog.callback = new BatchDialogCallbacks(this);
        fragment.batchDialog.show();
    }
}
