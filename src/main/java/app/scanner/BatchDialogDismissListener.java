/*
 * Clears the fragment's batchDialog reference whenever the dialog closes, by any path, so the
 * fragment never keeps a dismissed dialog.
 */
package app.scanner;

import android.content.DialogInterface;

public final class BatchDialogDismissListener implements DialogInterface.OnDismissListener {
    
    public final ShowBatchDialogTask task;
    
    public BatchDialogDismissListener(ShowBatchDialogTask task) {
        this.task = task;
    }
    
    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        task.fragment.batchDialog = null;
    }
}
