/*
 * Uploads files to cloud storage under DebugDataSaving/folder/file name, with at most five active
 * upload tasks at once. enqueue builds an UploadItem and starts it right away, or queues it when
 * five tasks are already running. When an upload succeeds or fails, its listener reports to the
 * item's callback and then calls startNextUpload, which starts at most one queued item. The lock
 * makes the active-task check and the queue add or remove a single step.
 */
package app.monitor;

import android.net.Uri;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

public final class UploadManager {
    public final String bucketUrl;
    /**
     * FIFO of items waiting for a free slot; it is only sized, added to or removed from while
     * holding lock.
     */
    public LinkedBlockingQueue<UploadItem> queue;
    public final Object lock;

    public UploadManager() {
        lock = new Object();
        queue = new LinkedBlockingQueue();
        bucketUrl = "gs://upload-bucket.example";
    }

    /**
     * Static so the listeners can call it with the owning manager. It takes the queue head only
     * when the queue is non-empty and fewer than five tasks are active, then starts that upload
     * outside the lock.
     */
    public static void startNextUpload(UploadManager manager) {

        if (manager.queue != null) {
            StorageReference storageReference = FirebaseStorage.getInstance().getReference().child(
                    "DebugDataSaving");

            UploadItem task;
            synchronized (manager.lock) {
                if (manager.queue.size() > 0) {
                    // Counts tasks under the same DebugDataSaving reference that enqueue uses, so
                    // both enforce one shared limit of five.
                    if (storageReference.getActiveUploadTasks().size() < 5) {
                        task = manager.queue.remove();
                    } else {
                        task = null;
                    }
                } else {
                    task = null;
                }
            }
            if (task != null) {
                task.task = manager.upload(task);
            }
        }
    }

    public UploadTask upload(UploadItem item) {

        Uri uri = Uri.fromFile(item.file);
        StorageReference storageReference = FirebaseStorage.getInstance().getReference();
        StorageReference root_folder = storageReference.child("DebugDataSaving");

        // The path is the root folder, then item.folder, then the file's own name; the metadata
        // built in enqueue is sent with the file.
        UploadTask task = root_folder.child(item.folder).child(item.file.getName()).putFile(uri, item.metadata);
        task.addOnSuccessListener(new OnSuccessListener() {
                                      @Override
                                      public void onSuccess(Object o) {

                                          UploadItem item1 = item;
                                          if (item1.listener != null) {
                                              item1.listener.onSuccess(item1.file.getAbsolutePath());
                                          }
                                          // Called on both success and failure, so a failed upload
                                          // still frees its slot for the next queued item.
                                          startNextUpload(UploadManager.this);
                                      }
                                  }
                )
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception ex) {
                        UploadItem item1 = item;
                        if (item1.listener != null) {
                            item1.listener.onFailure(item1.file.getAbsolutePath(), ex);
                        }
                        startNextUpload(UploadManager.this);

                    }
                })
                .addOnProgressListener(new ProgressListener(item));
        return task;
    }

    /**
     * Returns the item either way; a queued item has no task yet, so its progress reads 0 and the
     * callback gets an immediate onProgress(0, path).
     */
    public final UploadItem enqueue(File image, HashMap<String, String> meta, String folder, UploadProgressCallback callback) {
        StorageMetadata.Builder metaBuilder = new StorageMetadata.Builder();
        // Every map entry becomes custom metadata; a null map gives empty metadata.
        if (meta != null) {
            for (String key : meta.keySet()) {
                metaBuilder.setCustomMetadata(key, meta.get(key));
            }
        }
        StorageMetadata metadata = metaBuilder.build();

        StorageReference storageReference = FirebaseStorage.getInstance().getReference();
        StorageReference root_folder = storageReference.child("DebugDataSaving");


        UploadItem item = new UploadItem();
        item.file = image;
        item.folder = folder;
        item.metadata = metadata;
        item.listener = callback;


        boolean isQueued;
        synchronized (lock) {
            // With four active tasks the item starts at once, so the fifth concurrent file uploads
            // immediately and the sixth waits in the queue.
            isQueued = root_folder.getActiveUploadTasks().size() >= 5;
            if (isQueued) {
                queue.add(item);
            }
        }
        if (!isQueued) {
            item.task = upload(item);
        } else {
            callback.onProgress(item.getProgress(), image.getAbsolutePath());
        }
        return item;
    }

    /**
     * Implemented by ZipDownloader and called by FileSaver once the bytes are written and flushed.
     */
    public interface UploadCallbackMarker {

        void onFileSaved();
    }

    public interface UploadCallback {

        void onSuccess(String path);

        void onFailure(String path, Exception e);
    }

    /**
     * Progress is a whole percent, as computed by ProgressListener and UploadItem.getProgress.
     */
    public interface UploadProgressCallback extends UploadCallback {

        void onProgress(int progress, String path);
    }

}
