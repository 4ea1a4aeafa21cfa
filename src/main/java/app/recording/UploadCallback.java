/*
 * Receives UploadManager events for one recording's upload and passes them to each listener
 * DeviceLinkManager keeps for that recording in its callbacks map. Success and failure both end
 * the upload: each sets the recording's syncState and removes it from inProgress before the
 * listeners run, then removes its listener set. On success, the uploaded file's absolute path is
 * appended to uploadedStreams.json, which ReloadStreamsTask reads to mark the stream SYNCED.
 */
package app.recording;

import app.monitor.UploadManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public final class UploadCallback implements UploadManager.UploadProgressCallback {
    public final File file;
    public final DeviceLinkManager manager;
    public final Recording stream;

    public UploadCallback(DeviceLinkManager manager, Recording recording, File file) {
        this.manager = manager;
        this.stream = recording;
        this.file = file;
    }

    @Override // app.monitor.UploadManager.UploadProgressCallback
    public final void onProgress(int i, String str) {
        DeviceLinkManager deviceLinkManager = this.manager;
        HashMap callbacks = deviceLinkManager.callbacks;
        Recording recording = this.stream;
        if (callbacks.get(recording) != null) {
            for (UploadManager.UploadProgressCallback callback : (Set<UploadManager.UploadProgressCallback>) deviceLinkManager.callbacks.get(recording)) {
                // Listeners receive the recording's own path, not the str passed in by the
                // uploader.
                callback.onProgress(i, recording.path);
            }
        }
    }

    @Override // app.monitor.UploadManager.UploadProgressCallback
    public final void onFailure(String str, Exception exc) {
        Recording recording = this.stream;
        // Leaving inProgress before listeners run lets a reload triggered by them see NOT_SYNCED
        // rather than UPLOADING.
        recording.syncState = DeviceLinkManager.SyncState.NOT_SYNCED;
        DeviceLinkManager deviceLinkManager = this.manager;
        deviceLinkManager.inProgress.remove(recording);
        HashMap callbacks = deviceLinkManager.callbacks;
        if (callbacks.get(recording) != null) {
            for (UploadManager.UploadProgressCallback callback : (Set<UploadManager.UploadProgressCallback>) callbacks.get(recording)) {
                callback.onFailure(recording.path, exc);
            }
        }
        // Removing the set closes the window in which listeners can be added for this upload.
        callbacks.remove(recording);
    }

    @Override // app.monitor.UploadManager.UploadProgressCallback
    public final void onSuccess(String str) {
        Recording recording = this.stream;
        // The state change and the inProgress removal come before the listeners run, as in
        // onFailure.
        recording.syncState = DeviceLinkManager.SyncState.SYNCED;
        DeviceLinkManager deviceLinkManager = this.manager;
        deviceLinkManager.inProgress.remove(recording);
        String absolutePath = this.file.getAbsolutePath();
        // Reads the whole list, appends to it and rewrites the file; if the same file succeeds
        // twice, its path is appended twice.
        List<String> uploaded = deviceLinkManager.readUploadedStreams();
        uploaded.add(absolutePath);
        String uploadsPath = deviceLinkManager.directory + File.separator + "uploadedStreams.json";
        DeviceLinkManager.saveUploadedStreams(uploaded, uploadsPath);
        HashMap callbacks = deviceLinkManager.callbacks;
        if (callbacks.get(recording) != null) {
            for (UploadManager.UploadProgressCallback callback : (Set<UploadManager.UploadProgressCallback>) callbacks.get(recording)) {
                callback.onSuccess(recording.path);
            }
        }
        callbacks.remove(recording);
    }
}
