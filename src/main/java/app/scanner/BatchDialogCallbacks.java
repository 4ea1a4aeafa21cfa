/*
 * Routes the batch dialog's callbacks back to the fragment held by the owning ShowBatchDialogTask.
 * Permission requests go through the fragment, and saved details go to the presenter before the
 * dialog is closed.
 */
package app.scanner;

import app.recording.dialogs.BatchDetails;

import com.cyteria.ixlanor.ai.plumbing.logic.recording.batchdetails.RecordingBatchDialog;

public final class BatchDialogCallbacks implements RecordingBatchDialog.Callback {

    public final ShowBatchDialogTask task;

    public BatchDialogCallbacks(ShowBatchDialogTask task) {
        this.task = task;
    }

    @Override
    public final void requestPermissions(String[] permissions) {
        // Android returns 222 as the requestCode to this fragment's permission-result callback.
        task.fragment.requestPermissions(permissions, 222);
    }

    @Override
    public final void saveDetails(BatchDetails batch) {
        ((ScanView) task.fragment.presenter).saveBatchDetails(batch);
        // Dismissing runs only after the presenter has the details, and it fires
        // BatchDialogDismissListener, which nulls fragment.batchDialog.
        task.fragment.batchDialog.dismiss();
    }
}
