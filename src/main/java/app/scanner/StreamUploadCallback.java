/*
 * Reports the outcome of a stream upload to the fragment reached through the listener's task. A
 * failure posts FlagClearTask to the saver dialog's progress view and shows a failure toast. A
 * success shows a success toast. Progress updates are ignored.
 */
package app.scanner;

import android.content.Context;
import android.widget.Toast;

import app.monitor.UploadManager;
import app.recording.FlagClearTask;

import com.cyteria.ixlanor.ai.plumbing.logic.recording.RecordingSaverDialog;

public final class StreamUploadCallback implements UploadManager.UploadProgressCallback {
    
    public final ResultsFragment.ShowSaverTask.RecorderSettingsListener listener;
    
    public StreamUploadCallback(ResultsFragment.ShowSaverTask.RecorderSettingsListener listener) {
        this.listener = listener;
    }
    
    @Override
    public final void onProgress(int i, String s) {}
    
    @Override
    public final void onFailure(String s, Exception e) {
        Context context;
        // The saver dialog may be null, and then nothing is posted to it.
        RecordingSaverDialog dialog = listener.task.fragment.saverDialog;
        if (dialog != null) {
            // Posting through the uploadProgress view runs FlagClearTask on the UI thread.
            dialog.uploadProgress.post(new FlagClearTask(dialog));
        }
        // Toasts are skipped once the fragment has no context.
        if ((context = listener.task.fragment.getContext()) != null) {
            Toast.makeText(context, "Stream Uploading Failed", Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    public final void onSuccess(String s) {
        Context context;
        if ((context = listener.task.fragment.getContext()) != null) {
            Toast.makeText(context, "Stream Uploading Finished Successfully", Toast.LENGTH_SHORT).show();
        }
    }
}
