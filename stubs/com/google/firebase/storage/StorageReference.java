/*
 * Stand-in for Firebase Storage's StorageReference: a path in a bucket folder (see FirebaseStorage).
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * putFile reads the URI's path as a local file, so content URIs are not resolved as in the real
 * library, and it ignores its metadata; updateMetadata returns the values without storing them;
 * getDownloadUrl gives a file URI rather than an HTTPS address; failures are plain IOExceptions
 * where the real library raises StorageException.
 */
public final class StorageReference {
    private final FirebaseStorage storage;
    private final String bucket;
    private final String path;

    StorageReference(FirebaseStorage storage, String bucket, String path) {
        this.storage = storage;
        this.bucket = bucket;
        this.path = path;
    }

    public StorageReference child(String name) {
        String trimmed = name.replaceAll("^/+|/+$", "");
        return new StorageReference(storage, bucket, path.isEmpty() ? trimmed : path + "/" + trimmed);
    }

    public String getPath() {
        return "/" + path;
    }

    File file() {
        return new File(new File(storage.root(), bucket), path);
    }

    public UploadTask putFile(Uri uri, StorageMetadata metadata) {
        return UploadTask.start(this, new File(uri.getPath()));
    }

    /**
     * The uploads still running at or below this reference.
     */
    public List<UploadTask> getActiveUploadTasks() {
        List<UploadTask> active = new ArrayList<>();
        for (UploadTask task : UploadTask.running()) {
            String taskPath = task.reference.path;
            if (path.isEmpty() || taskPath.equals(path) || taskPath.startsWith(path + "/")) {
                active.add(task);
            }
        }
        return active;
    }

    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        File file = file();
        if (!file.isFile()) {
            return Tasks.forException(new IOException("Object does not exist: " + getPath()));
        }
        if (file.length() > maxDownloadSizeBytes) {
            return Tasks.forException(new IOException("Object is larger than " + maxDownloadSizeBytes + " bytes"));
        }
        try {
            return Tasks.forResult(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<StorageMetadata> getMetadata() {
        File file = file();
        if (!file.isFile()) {
            return Tasks.forException(new IOException("Object does not exist: " + getPath()));
        }
        return Tasks.forResult(new StorageMetadata(file.lastModified(), null));
    }

    public Task<Uri> getDownloadUrl() {
        File file = file();
        if (!file.isFile()) {
            return Tasks.forException(new IOException("Object does not exist: " + getPath()));
        }
        return Tasks.forResult(Uri.fromFile(file));
    }

    public UploadTask putBytes(byte[] bytes) {
        try {
            File source = File.createTempFile("upload", null);
            Files.write(source.toPath(), bytes);
            return UploadTask.start(this, source);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The object's metadata with the given custom values; an object not yet stored has none.
     */
    public Task<StorageMetadata> updateMetadata(StorageMetadata metadata) {
        File file = file();
        if (!file.isFile()) {
            return Tasks.forException(new IOException("Object does not exist: " + getPath()));
        }
        return Tasks.forResult(new StorageMetadata(file.lastModified(), metadata.customMetadata));
    }
}
