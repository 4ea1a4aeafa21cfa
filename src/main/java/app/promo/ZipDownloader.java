package app.promo;

import com.google.firebase.storage.FirebaseStorage;
import com.ixlanor.ai.sdk.cyteria.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import app.monitor.UploadManager;

/**
 * Callback for handling completion of zip file download and extraction
 */
public final class ZipDownloader implements UploadManager.UploadCallbackMarker {
    public final MarketingEvent event;
    /**
     * zipFileName is the full local path of the saved zip. storagePath is the child path inside
     * the bucket.
     */
    public final String zipFileName;
    public final File targetDir;
    public final String storagePath;

    /**
     * Constructor for ZipDownloader callback
     *
     * @param event          Reference to parent MarketingEvent
     * @param extractionPath Destination directory for extracted files
     * @param zipFileName    Name/path of downloaded zip file
     * @param storagePath    Original file path in remote storage
     */
    public ZipDownloader(MarketingEvent event, File extractionPath, String zipFileName, String storagePath) {
        this.event = event;
        this.zipFileName = zipFileName;
        this.targetDir = extractionPath;
        this.storagePath = storagePath;
    }

    /**
     * Callback executed when file has been saved locally
     * Handles unzipping and cleanup of downloaded file
     */
    @Override
    public void onFileSaved() {
        InputStream inputStream;
        try {
            // Prepare for unzipping
            File file = new File(zipFileName);
            // Opened before the old directory is removed. If the zip is missing, the IOException
            // is caught and the old content is kept.
            inputStream = new FileInputStream(file);

            // Clean extraction directory
            File legacy = targetDir;
            // The old extraction is removed first so stale files from an earlier zip do not
            // survive alongside the new ones.
            if (legacy.exists())
                MarketingEvent.deleteRecursive(legacy.getAbsolutePath());

            // Extract zip file contents
            Utils.unzip(inputStream, targetDir);

            // Delete original zip file after extraction
            file.delete();
            // Metadata is fetched only after unzip succeeds, so a metadata file implies complete
            // content. If unzip throws, no metadata is written and the next check downloads again.
            UploadManager fa = event.storageConfig;
            FirebaseStorage.getInstance().getReferenceFromUrl(fa.bucketUrl).child(storagePath)
                    .getMetadata().addOnCompleteListener(new DownloadMetadataListener(this));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
