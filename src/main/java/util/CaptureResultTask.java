package util;

import app.recording.ThumbnailLoader;

import com.cyteria.ixlanor.ai.plumbing.logic.recording.SaveCallbackAdapter;

/**
 * Hands the saved wall image (its path, or null when nothing was saved) to the saver dialog: the
 * thumbnail is loaded and the dialog's state refreshed on the UI thread.
 */
public final class CaptureResultTask implements Runnable {
    public final SaveCallbackAdapter adapter;
    public final String path;

    public CaptureResultTask(SaveCallbackAdapter adapter, String path) {
        this.adapter = adapter;
        this.path = path;
    }

    @Override
    public void run() {
        // With no saved image the path names no file, so the old thumbnail stays.
        adapter.dialog.captureThumbnail.post(new ThumbnailLoader(adapter, path != null ? path : ""));
    }
}
