/*
 * Carries one upload request, made of the file, device folder, metadata and callback, from
 * RemoteStorage.uploadFile through the queue until the upload is submitted. The UploadTask is
 * attached only when the upload actually starts. So isInProgress means started rather than
 * unfinished, and getProgress and notifyCbProgress report 0 before that point.
 */
package com.cyteria.ixlanor.ai.plumbing.logic;

import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.UploadTask;

import java.io.File;

public class UploadTaskWrapper
{
    private File _file;
    private String _deviceId;
    private StorageMetadata _metadata;
    private RemoteStorage.UploadCallback _cb;

    private UploadTask _uploadTask;

    public UploadTaskWrapper(File file, String deviceId, StorageMetadata metadata, RemoteStorage.UploadCallback cb)
    {
        this._file = file;
        this._deviceId = deviceId;
        this._metadata = metadata;
        this._cb = cb;
    }

    public boolean isInProgress()
    {
        return _uploadTask != null;
    }

    /**
     * Computed from the task's current snapshot. Example: 300 of 1200 bytes gives 25.
     */
    public int getProgress()
    {
        return (isInProgress() ? ((int) ((float) _uploadTask.getSnapshot().getBytesTransferred() / _uploadTask.getSnapshot().getTotalByteCount() * 100.0f)) : 0);
    }


    public File getFile()
    {
        return _file;
    }

    public String getDeviceId()
    {
        return _deviceId;
    }

    public StorageMetadata getMetadata()
    {
        return _metadata;
    }

    public RemoteStorage.UploadCallback getCb()
    {
        return _cb;
    }

    public void setUploadTask(UploadTask uploadTask)
    {
        this._uploadTask = uploadTask;
    }

    public void notifyCbProgress()
    {
        if (_cb != null)
        {
            int progress = getProgress();
            _cb.onProgress(getFile().getAbsolutePath(), progress);
        }
    }
}
