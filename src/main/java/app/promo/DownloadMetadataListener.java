/*
 * Receives the storage metadata of the zip after it has been extracted, and writes the remote
 * file's last-update time as the only line of a "metadata" file inside the extraction directory.
 * MarketingEvent.checkForUpdate later compares that value with the remote file to decide whether
 * to download again. A failed metadata request only logs, and no metadata file is written.
 */
package app.promo;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.StorageMetadata;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Listener for storing metadata after zip download
 */
public final class DownloadMetadataListener implements OnCompleteListener<StorageMetadata> {
    public final ZipDownloader downloader;

    public DownloadMetadataListener(ZipDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public void onComplete(Task<StorageMetadata> task) {
        if (task.isSuccessful()) {
            // Create metadata file
            File metadata = new File(downloader.targetDir.getAbsolutePath() + File.separator + "metadata");
            StorageMetadata storedMetadata = task.getResult();

            // Remove existing metadata if present
            if (metadata.exists()) {
                metadata.delete();
            }

            // Write new metadata with update timestamp
            BufferedWriter out = null;
            try {
                out = new BufferedWriter(new FileWriter(metadata));
                // The timestamp is written as decimal milliseconds with a trailing newline,
                // because checkForUpdate reads it back with readLine and Long.parseLong.
                out.write(storedMetadata.getUpdatedTimeMillis() + "\n");
                out.flush();

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // out stays null when the FileWriter constructor throws, so there is nothing to
                // close.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } else {
            Log.e("download marketing zip", "Failed to get file's metadata");
        }
    }
}
