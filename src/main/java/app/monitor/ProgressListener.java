/*
 * Forwards storage upload progress to the upload item's callback as a whole percent, together with
 * the file's absolute path.
 */
package app.monitor;

import androidx.annotation.NonNull;

import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.UploadTask;

public final class ProgressListener implements OnProgressListener {

    @NonNull public final UploadItem upload;

    public ProgressListener(@NonNull UploadItem item) {
        this.upload = item;
    }

    @Override
    public void onProgress(@NonNull Object task) {
        UploadTask.TaskSnapshot snapshot = (UploadTask.TaskSnapshot) task;
        UploadManager.UploadProgressCallback callback = upload.listener;
        if (callback != null) {
            // Truncated percent of bytes sent, so 512 of 2048 bytes gives 25; a null callback
            // skips the computation.
            int progress = (int) ((float) snapshot.getBytesTransferred() / (float) snapshot.getTotalByteCount() * 100f);
            callback.onProgress(progress, upload.file.getAbsolutePath());
        }
    }
}
