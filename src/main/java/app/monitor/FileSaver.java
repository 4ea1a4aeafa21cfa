/*
 * Success listener that writes a downloaded byte array to a file path and then tells the
 * ZipDownloader through onFileSaved. Parent folders are created first and the bytes go through a
 * buffered stream. The stream is closed in finally whether or not writing failed. IO errors are
 * printed and swallowed, so the callback only ever hears of success.
 */
package app.monitor;

import app.promo.ZipDownloader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnSuccessListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class FileSaver implements OnSuccessListener<byte[]> {

    @NonNull
    public final String path;
    @Nullable
    public final UploadManager.UploadCallbackMarker callback;

    public FileSaver(@NonNull String folderName, @Nullable ZipDownloader marker) {
        this.path = folderName;
        this.callback = marker;
    }

    @Override
    public void onSuccess(@NonNull byte[] bytes) {
        OutputStream out = null;
        try {
            File file = new File(path);
            // The mkdirs result is ignored; an existing folder is fine, and a failure to create
            // one surfaces as an IOException when the stream opens.
            file.getParentFile().mkdirs();
            out = new BufferedOutputStream(new FileOutputStream(file));
            // onFileSaved runs only after the whole array is written and flushed; an IOException
            // skips it.
            out.write(bytes);
            out.flush();
            ((ZipDownloader) this.callback).onFileSaved();
        } catch (IOException e) {
            e.printStackTrace();
            e.getMessage();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }
}
