package app.recording;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyteria.ixlanor.ai.plumbing.logic.recording.RecordingSaverDialog;
import com.cyteria.ixlanor.ai.plumbing.logic.recording.SaveCallbackAdapter;

import java.io.File;

public final class ThumbnailLoader implements Runnable {
    public final SaveCallbackAdapter owner;
    public final String path;

    public ThumbnailLoader(SaveCallbackAdapter owner, String path) {
        this.owner = owner;
        this.path = path;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // If the file is missing, the old thumbnail stays, but the state refresh and progress
        // hiding still run.
        File imageFile = new File(this.path);
        if (imageFile.exists()) {
            // decodeFile returns null for an undecodable file, which clears the image.
            Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
            this.owner.dialog.captureThumbnail.setImageBitmap(bitmap);
        }
        RecordingSaverDialog recordingSaverDialog = this.owner.dialog;
        int i = RecordingSaverDialog.DEFAULT_VALUE;
        recordingSaverDialog.refreshEnabledState();
        // 8 is View.GONE. This touches views, so it must run on the main thread.
        this.owner.dialog.captureProgress.setVisibility(8);
    }
}
