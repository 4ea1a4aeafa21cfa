/*
 * Restores a RecordingSaverDialog by clearing window flag 16 (FLAG_NOT_TOUCHABLE) when the dialog
 * has a window. It then hides uploadProgress, since 8 is View.GONE.
 */
package app.recording;

import com.cyteria.ixlanor.ai.plumbing.logic.recording.RecordingSaverDialog;

public final class FlagClearTask implements Runnable {
    public final RecordingSaverDialog dialog;

    public FlagClearTask(RecordingSaverDialog dialog) {
        this.dialog = dialog;
    }

    @Override // java.lang.Runnable
    public final void run() {
        RecordingSaverDialog recordingSaverDialog = this.dialog;
        if (recordingSaverDialog.getWindow() != null) {
            // Let the dialog receive touches again
            recordingSaverDialog.getWindow().clearFlags(16);
        }
        recordingSaverDialog.uploadProgress.setVisibility(8);
    }
}
