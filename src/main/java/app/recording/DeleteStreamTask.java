/*
 * Deletes one recording on a background thread. It removes the recording's files, then drops its
 * path from uploadedStreams.json using DeviceLinkManager's read and save helpers. It also removes
 * the parent session folder once this stream was its last entry. When a callback is given, it is
 * told on the main thread through TaskExecutors.MAIN_THREAD, and it is told the same way when any
 * step throws.
 */
package app.recording;

import com.google.android.gms.tasks.TaskExecutors;

import java.io.File;
import java.util.List;

public final class DeleteStreamTask implements Runnable {
    public final LoadCallback callback;
    public final DeviceLinkManager manager;
    public final Recording stream;

    public DeleteStreamTask(DeviceLinkManager manager, Recording recording, LoadCallback loadCallback) {
        this.manager = manager;
        this.stream = recording;
        this.callback = loadCallback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        DeviceLinkManager deviceLinkManager = this.manager;
        Recording recording = this.stream;

        try {
            File streamFile = new File(recording.path);
            File sessionFolder;
            // The parent folder is taken before deletion, because after deleteFiles the stream no
            // longer exists and this check would leave sessionFolder null.
            if (streamFile.exists()) {
                sessionFolder = streamFile.getParentFile();
            } else {
                sessionFolder = null;
            }
            DeviceLinkManager.deleteFiles(recording.path);
            List<String> streams = deviceLinkManager.readUploadedStreams();
            // remove(Object) drops only the first matching path; a path not in the list leaves it
            // unchanged.
            streams.remove(recording.path);
            String uploadsPath = deviceLinkManager.directory + File.separator + "uploadedStreams.json";
            DeviceLinkManager.saveUploadedStreams(streams, uploadsPath);
            // Remove the session folder once its last stream is gone
            if (sessionFolder != null && sessionFolder.exists() && sessionFolder.isDirectory()) {
                File[] children = sessionFolder.listFiles();
                // A folder left with at most one entry is deleted as well, e.g. two entries before
                // this stream's deletion and one after.
                if (children != null && children.length <= 1) {
                    DeviceLinkManager.deleteFiles(sessionFolder.getPath());
                }
            }
            if (this.callback != null) {
                TaskExecutors.MAIN_THREAD.execute(() -> this.callback.onRecordingDeleted(this.stream.path));
            }
        } catch (Exception e) {
            // Any exception ends in the same onRecordingDeleted call as success; here the null
            // check sits inside the posted lambda.
            TaskExecutors.MAIN_THREAD.execute(() -> {
                if (this.callback != null) {
                    this.callback.onRecordingDeleted(this.stream.path);
                }
            });
        }
    }
}
