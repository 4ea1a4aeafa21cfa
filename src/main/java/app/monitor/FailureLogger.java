/*
 * Failure listener built with a ZipDownloader, which it keeps as an UploadCallbackMarker;
 * onFailure only reads the exception's message.
 */
package app.monitor;

import app.promo.ZipDownloader;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

public final class FailureLogger implements OnFailureListener {

    public final UploadManager.UploadCallbackMarker callback;

    public FailureLogger(ZipDownloader callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        e.getMessage();
    }
}
