/*
 * Mutable record of one upload: the local file, its target folder, its metadata, the running task
 * once started, and the progress callback.
 */
package app.monitor;

import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.UploadTask;

import java.io.File;

public final class UploadItem {
    public File file;
    public String folder;
    public StorageMetadata metadata;
    public UploadTask task;
    public UploadManager.UploadProgressCallback listener;

    /**
     * Returns 0 until a task is attached, which is still the case for items waiting in the queue.
     */
    public final int getProgress() {
        return task != null ?
                (int) (((float)(task.getSnapshot()).getBytesTransferred() / (float)(task.getSnapshot()).getTotalByteCount()) * 100F) : 0;
    }
}
