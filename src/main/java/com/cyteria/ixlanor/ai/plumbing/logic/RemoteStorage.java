/*
 * Wraps Firebase Storage to upload debug recordings and screenshots and to fetch remote files.
 * Recording uploads go through uploadFile, which starts a new upload only while fewer than five
 * are active under the DebugDataSaving folder and queues the rest. When a recording upload
 * succeeds or fails, uploadNext starts at most one queued file. Reads and downloads resolve paths
 * either against the default bucket or against the bucket named by FIREBASE_STORAGE_URL, and
 * report back through the callback interfaces declared at the end. cleanup drops the queued
 * uploads and turns uploadNext into a no-op, while uploads already running carry on.
 */
package com.cyteria.ixlanor.ai.plumbing.logic;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

public class RemoteStorage
{
    private static final String FIREBASE_STORAGE_URL = "gs://app-storage.example";
    /**
     * The limit is compared with the active upload tasks Firebase reports for the parent folder,
     * so uploads to that folder started by other code count as well.
     */
    private static final int TASKS_CAPACITY = 5;
    /**
     * Held while checking capacity and adding to or removing from the queue, so the size check and
     * remove() in uploadNext cannot interleave with another caller and remove from an empty queue.
     */
    private final Object _syncObject = new Object();
    /**
     * Files waiting for a free slot, taken in arrival order. cleanup sets this to null.
     */
    private LinkedBlockingQueue<UploadTaskWrapper> _queue = new LinkedBlockingQueue<>();

    /**
     * Every entry of the map becomes custom metadata on the uploaded file. The wrapper is returned
     * at once; if the file was queued, it has no UploadTask yet and the callback immediately gets
     * onProgress with 0. Example: with five uploads active, a sixth call queues its file and
     * reports 0, and the file starts when one of the five succeeds or fails.
     */
    public UploadTaskWrapper uploadFile(File file, Map<String, String> metadatas, String deviceId, final UploadCallback cb)
    {
        StorageMetadata.Builder builder = new StorageMetadata.Builder();
        if (metadatas != null)
        {
            Set<String> keys = metadatas.keySet();
            for (String key : keys)
                builder.setCustomMetadata(key, metadatas.get(key));
        }
        StorageMetadata metadata = builder.build();
        final StorageReference parentRef = getParentStorageReference();
        final UploadTaskWrapper task = new UploadTaskWrapper(file, deviceId, metadata, cb);
        final boolean addToQueue;
        // Queue the upload when too many uploads are already running
        synchronized (_syncObject)
        {
            if (parentRef.getActiveUploadTasks().size() >= TASKS_CAPACITY)
                addToQueue = true;
            else
                addToQueue = false;

            if (addToQueue)
                _queue.add(task);
        }

        if (!addToQueue)
            task.setUploadTask(submitUploadTask(task));
        else
            task.notifyCbProgress();

        return task;
    }

    /**
     * Stores the file at DebugDataSaving/deviceId/file name, so uploading a file with the same
     * name from the same device writes to the same path. Callbacks receive the local absolute path
     * as the file's identifier. Both the success and failure listeners hand the freed slot to the
     * next queued upload.
     */
    private UploadTask submitUploadTask(UploadTaskWrapper taskWrapper)
    {
        final UploadTaskWrapper task = taskWrapper;
        File localFile = task.getFile();
        Uri file = Uri.fromFile(localFile);
        StorageReference parentRef = getParentStorageReference();
        StorageReference storageReference = parentRef.child(task.getDeviceId()).child(task.getFile().getName());
        UploadTask uploadTask = storageReference.putFile(file, taskWrapper.getMetadata());
        uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>()
        {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot)
            {
                if (task.getCb() != null)
                    task.getCb().onSuccess(task.getFile().getAbsolutePath());
                uploadNext();
            }
        }).addOnFailureListener(new OnFailureListener()
        {
            @Override
            public void onFailure(@NonNull Exception e)
            {
                if (task.getCb() != null)
                    task.getCb().onFailed(task.getFile().getAbsolutePath(), e);
                uploadNext();
            }
        }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>()
        {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot)
            {
                // Example: 512 of 2048 bytes gives 25. The float division keeps the fraction that
                // integer division would drop before scaling. 0 of 0 gives NaN, which the int cast
                // turns into 0.
                int progress = (int) ((float) taskSnapshot.getBytesTransferred() / taskSnapshot.getTotalByteCount() * 100.0f);
                if (task.getCb() != null)
                    task.getCb().onProgress(task.getFile().getAbsolutePath(), progress);
            }
        });
        return uploadTask;
    }

    /**
     * Starts at most one queued upload per call, and only while under capacity. Does nothing after
     * cleanup, because the queue is then null.
     */
    private void uploadNext()
    {
        if (_queue != null)
        {
            StorageReference parentRef = getParentStorageReference();
            final UploadTaskWrapper task;

            synchronized (_syncObject)
            {
                if (_queue.size() <= 0 || parentRef.getActiveUploadTasks().size() >= TASKS_CAPACITY)
                    task = null;
                else
                    task = _queue.remove();
            }

            if (task != null)
            {
                task.setUploadTask(submitUploadTask(task));
            }
        }
    }

    /**
     * Root folder for recording uploads; this is also the folder whose active tasks are counted
     * against TASKS_CAPACITY.
     */
    private StorageReference getParentStorageReference()
    {
        return FirebaseStorage.getInstance().getReference().child("DebugDataSaving");
    }

    /**
     * Queued files are dropped without any callback, and running uploads are not cancelled.
     */
    public void cleanup()
    {
        if (_queue != null)
            _queue.clear();
        _queue = null;
    }

    /**
     * Checks that DebugDataSaving/deviceId/sessionId/filePath exists by asking for its download
     * URL. The URL itself is not passed on; the callback only receives the filePath that was
     * given. The 10-second retry limit is set on the shared default FirebaseStorage instance, so
     * it also applies to other operations that use getInstance.
     */
    public void getUploadedRecording(String deviceId, String sessionId, final String filePath, final RemoteStorageCallback cb)
    {
        FirebaseStorage storage = FirebaseStorage.getInstance();
        storage.setMaxOperationRetryTimeMillis(10000);
        StorageReference storageRef = storage.getReference();
        StorageReference deviceRef = storageRef.child("DebugDataSaving").child(deviceId);
        StorageReference sessionRef = deviceRef.child(sessionId);
        StorageReference fileRef = sessionRef.child(filePath);
        fileRef.getDownloadUrl().addOnFailureListener(new OnFailureListener()
        {
            @Override
            public void onFailure(@NonNull Exception e)
            {
                if (cb != null)
                    cb.onFailed(filePath, e);
            }
        }).addOnSuccessListener(new OnSuccessListener<Uri>()
        {
            @Override
            public void onSuccess(Uri uri)
            {
                if (cb != null)
                    cb.onSuccess(filePath);
            }
        });
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 in memory and uploads it as
     * screenshots/date.jpg, so two calls with the same date write to the same object. The custom
     * metadata is applied by a separate updateMetadata call once the upload task completes.
     * Nothing is reported back to the caller.
     */
    public void sendBitmapToStorage(Bitmap bitmap, String date)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        final FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReferenceFromUrl(FIREBASE_STORAGE_URL);
        final StorageReference storageImageRef = storageRef.child("screenshots/" + date + ".jpg");
        final StorageMetadata metadata = new StorageMetadata.Builder().setCustomMetadata("AppVersion", "1.8.21.3_master#a05e20a").setCustomMetadata("UserId", Build.SERIAL).build();

        UploadTask uploadTask = storageImageRef.putBytes(b);
        uploadTask.addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>()
        {
            @Override
            public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task)
            {
                storageImageRef.updateMetadata(metadata);
            }
        });
    }

    public void getStringFileContent(String fullPath, final FirebaseFileCallback cb)
    {
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReferenceFromUrl(FIREBASE_STORAGE_URL).child(fullPath);
        // Reads at most 1 MiB (1024 * 1024 bytes), and getBytes fails for a larger file. The bytes
        // are decoded with the platform default charset.
        storageRef.getBytes(1024 * 1024 * 1).addOnSuccessListener(new OnSuccessListener<byte[]>()
        {
            @Override
            public void onSuccess(byte[] bytes)
            {
                cb.onSuccess(new String(bytes));
            }
        }).addOnFailureListener(new OnFailureListener()
        {
            @Override
            public void onFailure(@NonNull Exception exception)
            {
                cb.onFailure(exception.getMessage());
            }
        });
    }

    /**
     * Returns the pending task instead of taking a callback, so the caller attaches its own
     * listeners.
     */
    public Task<StorageMetadata> getFileMetadata(String fullPath)
    {
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReferenceFromUrl(FIREBASE_STORAGE_URL).child(fullPath);
        return storageRef.getMetadata();
    }

    /**
     * Needs a signed-in Firebase user. When there is none, it signs in anonymously and calls
     * itself again, so the second pass takes the download branch, and a failed sign-in is reported
     * through onFailure. A file of up to 5 MiB is read fully into memory and then written to
     * downloadPath, with any missing parent folders created first.
     */
    public void downloadFileFromFirebase(final String filePath, final String downloadPath, final FirebaseFileCallback cb)
    {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = auth.getCurrentUser();
        if (currentUser == null)
        {
            auth.signInAnonymously()
                    .addOnCompleteListener(new OnCompleteListener<AuthResult>()
                    {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task)
                        {
                            if (task.isSuccessful())
                            {
                                // Signed in, retry the download
                                downloadFileFromFirebase(filePath, downloadPath, cb);
                            }
                            else
                            {
                                cb.onFailure("Failed to sign in to firebase");
                            }
                        }
                    });
        }
        else
        {
            final FirebaseStorage storage = FirebaseStorage.getInstance();
            StorageReference storageRef = storage.getReferenceFromUrl(FIREBASE_STORAGE_URL).child(filePath);
            storageRef.getBytes(1024 * 1024 * 5).addOnSuccessListener(new OnSuccessListener<byte[]>()
            {
                @Override
                public void onSuccess(byte[] bytes)
                {
                    BufferedOutputStream bos = null;
                    try
                    {
                        File file = new File(downloadPath);
                        file.getParentFile().mkdirs();
                        bos = new BufferedOutputStream(new FileOutputStream(file));
                        bos.write(bytes);
                        bos.flush();

                        cb.onSuccess("File saved successfully to\n" + downloadPath);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        cb.onFailure("Error: File writing failed! " + e.getMessage());
                    }
                    finally
                    {
                        // The stream is closed whether the write succeeded or failed. A close
                        // error is only logged, because the callback has already been called by
                        // then.
                        if (bos != null)
                        {
                            try
                            {
                                bos.close();
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }).addOnFailureListener(new OnFailureListener()
            {
                @Override
                public void onFailure(@NonNull Exception e)
                {
                    cb.onFailure(e.getMessage());
                }
            });
        }
    }

    /**
     * What onSuccess carries depends on the caller: the file text for getStringFileContent, or a
     * confirmation message for downloadFileFromFirebase. onFailure carries an error message.
     */
    public interface FirebaseFileCallback
    {
        void onSuccess(String result);

        void onFailure(String errMessage);
    }

    /**
     * Results are keyed by the path the caller supplied, or by the local absolute path for
     * uploads.
     */
    public interface RemoteStorageCallback
    {
        void onSuccess(String filePath);

        void onFailed(String filePath, Exception e);
    }

    /**
     * The percentage runs from 0 to 100 and is sent while a file uploads, plus once with 0 when a
     * file is queued.
     */
    public interface UploadCallback extends RemoteStorageCallback
    {
        void onProgress(String filePath, int percentage);
    }
}
