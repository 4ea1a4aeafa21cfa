package app.recording;

import android.content.Context;

import app.monitor.UploadItem;
import app.monitor.UploadManager;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Keeps the local signal recordings (CyteriaRecordings under the app's external files folder) and
 * uploads them, zipped, through the UploadManager. The list of uploaded zips is kept in
 * uploadedStreams.json in the same folder.
 */
public final class DeviceLinkManager {

    public enum SyncState {
        NOT_SYNCED,
        UPLOADING,
        SYNCED,
        NO_NETWORK
    }

    /**
     * Marks the receiver of a ReloadStreamsTask.
     */
    public interface StreamLoadCallback {
    }

    public static final class PhasorFileFilter implements FilenameFilter {
        @Override
        public final boolean accept(File file, String str) {
            // The prefix test is case-sensitive, so "phasors_1" is rejected.
            return str.startsWith("Phasors_");
        }
    }

    public final ExecutorService executor;
    /**
     * The same root SignalRecorder records into.
     */
    public final String directory;
    public final UploadManager uploadManager;
    /**
     * Running uploads by recording; a recording is here from the start of its upload until it
     * succeeds or fails.
     */
    public final HashMap<Recording, UploadItem> inProgress;
    /**
     * Listeners of each running upload; they can be added only while the recording is in inProgress.
     */
    public final HashMap<Recording, Set<UploadManager.UploadProgressCallback>> callbacks;

    public DeviceLinkManager(Context context, UploadManager uploadManager, ExecutorService executor) {
        this.executor = executor;
        this.uploadManager = uploadManager;
        callbacks = new HashMap<>();
        inProgress = new HashMap<>();
        directory = context.getExternalFilesDir(null) + File.separator + "CyteriaRecordings";
        File folder = new File(directory);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // Cleanup runs on the executor, so the constructor returns before invalid streams are
        // removed.
        executor.submit(new InvalidStreamCleaner(this));
    }

    /**
     * Reads uploadedStreams.json; on any read or parse failure the list is empty.
     */
    public final List<String> readUploadedStreams() {
        List<String> uploadedStreamsList = new ArrayList<>();
        File f = new File(directory + File.separator + "uploadedStreams.json");
        if (f.exists()) {
            try {
                byte[] buffer;
                try (InputStream is = new FileInputStream(f)) {
                    int size = is.available();
                    buffer = new byte[size];
                    is.read(buffer);
                }
                String uploadedStreamsJson = new String(buffer, "UTF-8");
                List<String> read = new Gson().fromJson(uploadedStreamsJson, List.class);
                if (read != null) {
                    uploadedStreamsList = read;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return uploadedStreamsList;
    }

    /**
     * Rewrites the whole file at path with the list as JSON.
     */
    public static void saveUploadedStreams(List<String> list, String path) {
        String json = new Gson().toJson(list);
        try (FileWriter fw = new FileWriter(new File(path), false)) {
            fw.write(json);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void deleteFiles(String path) {
        PhasorSession.deleteRecursively(path);
    }

    /**
     * A folder "S1" holding a.bin and d/b.bin yields the entries "S1/", "S1/a.bin", "S1/d/" and
     * "S1/d/b.bin".
     */
    public static void zipStream(DeviceLinkManager manager, String streamFolderPath, String zipFilePath) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFilePath))) {
            zip.putNextEntry(new ZipEntry(new File(streamFolderPath).getName() + "/"));
            zipDir(new File(streamFolderPath).getName() + "/", streamFolderPath + File.separator, zip);
            zip.closeEntry();
        } catch (IOException e) {
            // A partial zip is deleted, since on reload it would be taken over the raw files.
            new File(zipFilePath).delete();
            throw e;
        }
    }

    private static void zipDir(String targetPathInZip, String srcFolder, ZipOutputStream zip) throws IOException {
        File globalDirectory = new File(srcFolder);
        String[] files = globalDirectory.list();
        for (String name : files) {
            File current = new File(globalDirectory, name);
            if (current.isDirectory()) {
                // Directory entries need the trailing "/".
                zip.putNextEntry(new ZipEntry(targetPathInZip + name + "/"));
                zipDir(targetPathInZip + name + "/", current.getPath(), zip);
                zip.closeEntry();
            } else {
                zipFile(targetPathInZip, current, zip);
            }
        }
    }

    private static void zipFile(String targetPathInZip, File fileToZip, ZipOutputStream zip) throws IOException {
        try (FileInputStream fileInputStream = new FileInputStream(fileToZip)) {
            // putNextEntry closes any entry still open, so this method leaves its entry open.
            zip.putNextEntry(new ZipEntry(targetPathInZip + fileToZip.getName()));
            byte[] bytes = new byte[2156];
            int length;
            while ((length = fileInputStream.read(bytes)) != -1) {
                zip.write(bytes, 0, length);
            }
        }
    }

    /**
     * Only NOT_SYNCED starts an upload; any other state is reported to the callback as success. A
     * stream folder is zipped (on the executor) before it goes up; the session's Phasors_ catalog
     * goes up beside it, its result ignored.
     */
    public final void upload(Recording recording, UploadManager.UploadProgressCallback callback) {
        if (recording == null) {
            callback.onFailure(null, new RuntimeException("recording doesn't exist"));
            return;
        }
        if (recording.syncState == SyncState.NOT_SYNCED) {
            File streamFolder = new File(recording.path);
            // A missing stream returns without calling the callback.
            if (!streamFolder.exists() || streamFolder.getParentFile() == null) {
                return;
            }
            // The catalog is a sibling of the stream; with zero matches or several it is skipped.
            File[] catalogFiles = streamFolder.getParentFile().listFiles(new PhasorFileFilter());
            File catalogFile = catalogFiles != null && catalogFiles.length == 1 ? catalogFiles[0] : null;

            if (recording.path.endsWith(".zip")) {
                // Already zipped: upload unless it is uploaded or uploading.
                if (!readUploadedStreams().contains(recording.path) && inProgress.get(recording) == null) {
                    upload(recording, recording.path, recording.name, callback);
                } else if (callback != null) {
                    callback.onSuccess(recording.path);
                }
            } else if (inProgress.get(recording) == null) {
                executor.submit(new ZipAndUploadTask(this, recording, callback));
            }
            if (catalogFile != null && catalogFile.exists()) {
                uploadManager.enqueue(catalogFile, null, recording.name, new NoOpUploadCallback());
            }
        } else if (callback != null) {
            callback.onSuccess(recording.path);
        }
    }

    /**
     * Starts the upload of the file at path into folder unless one is running for the recording.
     * Each upload starts with a fresh listener set holding callback.
     */
    public final void upload(Recording recording, String path, String folder, UploadManager.UploadProgressCallback callback) {
        if (inProgress.get(recording) != null) {
            return;
        }
        recording.syncState = SyncState.UPLOADING;
        Set<UploadManager.UploadProgressCallback> set = new HashSet<>();
        if (callback != null) {
            set.add(callback);
        }
        callbacks.put(recording, set);
        // Only the tag comment becomes metadata, under the key "Comments".
        HashMap<String, String> meta = new HashMap<>();
        if (recording.tags != null && recording.tags.getComments() != null) {
            meta.put("Comments", recording.tags.getComments());
        }
        File file = new File(path);
        inProgress.put(recording, uploadManager.enqueue(file, meta, folder, new UploadCallback(this, recording, file)));
    }
}
