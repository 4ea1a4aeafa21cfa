/*
 * An upload listener that ignores progress, success and failure. DeviceLinkManager passes it when
 * enqueuing the session catalog, whose result nothing waits on.
 */
package app.recording;

import app.monitor.UploadManager;

public final class NoOpUploadCallback implements UploadManager.UploadProgressCallback {
    @Override // app.monitor.UploadManager.UploadProgressCallback
    public final void onProgress(int i, String str) {
    }

    @Override // app.monitor.UploadManager.UploadProgressCallback
    public final void onSuccess(String str) {
    }

    @Override // app.monitor.UploadManager.UploadProgressCallback
    public final void onFailure(String str, Exception exc) {
    }
}
