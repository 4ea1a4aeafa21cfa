/*
 * Runs on DeviceLinkManager's executor for a stream folder. It zips the folder to its path plus
 * .zip, deletes the folder, points the recording at the zip, and starts the upload into the
 * recording's name.
 */
package app.recording;

import app.monitor.UploadManager;

public final class ZipAndUploadTask implements Runnable {
    public final UploadManager.UploadProgressCallback callback;
    public final DeviceLinkManager manager;
    public final Recording stream;

    public ZipAndUploadTask(DeviceLinkManager manager, Recording recording, UploadManager.UploadProgressCallback uploadProgressCallback) {
        this.manager = manager;
        this.stream = recording;
        this.callback = uploadProgressCallback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        UploadManager.UploadProgressCallback uploadProgressCallback = this.callback;
        DeviceLinkManager deviceLinkManager = this.manager;
        Recording recording = this.stream;

        try {
            String zipPath = recording.path + ".zip";
            DeviceLinkManager.zipStream(deviceLinkManager, recording.path, zipPath);
            // The raw files are deleted only after zipStream returns; a failed zip is removed and
            // rethrown there, so the folder survives that failure.
            DeviceLinkManager.deleteFiles(recording.path);
            recording.path = zipPath;
            deviceLinkManager.upload(recording, zipPath, recording.name, uploadProgressCallback);
        } catch (Exception e) {
            e.printStackTrace();
            if (uploadProgressCallback != null) {
                uploadProgressCallback.onFailure(recording.path, e);
            }
        }
    }
}
