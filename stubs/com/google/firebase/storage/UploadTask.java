/*
 * Stand-in for Firebase Storage's UploadTask: the file is copied into the bucket folder (see
 * FirebaseStorage) on a background thread; progress and the result are reported on the main
 * thread.
 */
package com.google.firebase.storage;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uploads run one at a time on one shared thread and report progress only once, when the copy
 * ends, so bytes transferred stay 0 until then, where the real class reports as bytes go out.
 * Unlike the real class, this extends Task directly, with no pause, resume or cancel, and its
 * snapshot carries only the two byte counts.
 */
public class UploadTask extends Task<UploadTask.TaskSnapshot> {
    private static final ExecutorService UPLOADS = Executors.newSingleThreadExecutor();
    private static final List<UploadTask> RUNNING = new CopyOnWriteArrayList<>();

    final StorageReference reference;
    private final TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>();
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile TaskSnapshot snapshot = new TaskSnapshot(0, 0);

    private UploadTask(StorageReference reference) {
        this.reference = reference;
    }

    static List<UploadTask> running() {
        return new ArrayList<>(RUNNING);
    }

    static UploadTask start(StorageReference reference, File file) {
        UploadTask task = new UploadTask(reference);
        task.snapshot = new TaskSnapshot(0, file.length());
        RUNNING.add(task);
        UPLOADS.execute(() -> {
            try {
                File target = reference.file();
                target.getParentFile().mkdirs();
                Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                TaskSnapshot done = new TaskSnapshot(target.length(), target.length());
                task.main.post(() -> {
                    task.snapshot = done;
                    for (OnProgressListener<? super TaskSnapshot> listener : task.progressListeners) {
                        listener.onProgress(done);
                    }
                    RUNNING.remove(task);
                    task.source.setResult(done);
                });
            } catch (IOException | RuntimeException e) {
                task.main.post(() -> {
                    RUNNING.remove(task);
                    task.source.setException(e);
                });
            }
        });
        return task;
    }

    /** The current state: bytes copied so far (0 until the copy is done) of the file's size. */
    public TaskSnapshot getSnapshot() {
        return snapshot;
    }

    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }

    @Override
    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        source.getTask().addOnSuccessListener(listener);
        return this;
    }

    @Override
    public UploadTask addOnSuccessListener(Executor executor, OnSuccessListener<? super TaskSnapshot> listener) {
        source.getTask().addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public UploadTask addOnSuccessListener(Activity activity, OnSuccessListener<? super TaskSnapshot> listener) {
        source.getTask().addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(OnFailureListener listener) {
        source.getTask().addOnFailureListener(listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(Executor executor, OnFailureListener listener) {
        source.getTask().addOnFailureListener(executor, listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(Activity activity, OnFailureListener listener) {
        source.getTask().addOnFailureListener(activity, listener);
        return this;
    }

    @Override
    public Exception getException() {
        return source.getTask().getException();
    }

    @Override
    public TaskSnapshot getResult() {
        return source.getTask().getResult();
    }

    @Override
    public <X extends Throwable> TaskSnapshot getResult(Class<X> type) throws X {
        return source.getTask().getResult(type);
    }

    @Override
    public boolean isCanceled() {
        return source.getTask().isCanceled();
    }

    @Override
    public boolean isComplete() {
        return source.getTask().isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return source.getTask().isSuccessful();
    }

    public static final class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}
