/*
 * Keeps signal recordings in a folder on external storage, turns each stream folder into a zip,
 * uploads it through RemoteStorage and reports status to listeners. Uploads that are running live
 * in _sessionsUploads and their listeners in _callbackMaps; both are filled when an upload starts
 * and emptied when it succeeds or fails. Finished uploads are written to a JSON manifest in the
 * recordings folder, and listing reads that manifest back to set each stream's status. Listing,
 * cleanup and deletion run on the injected executor. Upload work runs on the caller's thread or in
 * the Firebase sign-in callback.
 */
package com.cyteria.ixlanor.ai.plumbing.logic.recording;

import android.os.Environment;
import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.cyteria.ixlanor.ai.plumbing.logic.RemoteStorage;
import com.cyteria.ixlanor.ai.plumbing.logic.RemoteStorage.UploadCallback;
import com.cyteria.ixlanor.ai.plumbing.logic.UploadTaskWrapper;
import com.cyteria.ixlanor.ai.plumbing.logic.recording.catalogentities.CatalogTag;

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
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SignalRecordingRepository {
    /**
     * Status stored on each RecorderStreamRecord. The upload path moves it NOT_SYNCED → SYNCING →
     * SYNCED, or back to NOT_SYNCED on failure, and listing recomputes it.
     */
    public enum SyncStatus {
        NOT_SYNCED,
        SYNCING,
        SYNCED,
        UNAVAILABLE
    }
    /**
     * Name of the manifest kept inside the recordings folder: a JSON array of the absolute paths
     * of zip files whose upload succeeded.
     */
    private static final String UPLOADED_STREAM_MANIFEST = "uploadedStreams.json";
    /**
     * Handle of each running upload, looked up by record. A present entry is what every
     * duplicate-upload check and getUploadProgress rely on; it is removed on success or failure.
     */
    private final Map<RecorderStreamRecord, UploadTaskWrapper> _sessionsUploads;
    /**
     * Listeners for each running upload. A fresh set is created when the upload starts, it can
     * grow through registerUploadCallback, and it is dropped when the upload ends.
     */
    private final Map<RecorderStreamRecord, Set<RemoteStorage.UploadCallback>> _callbackMaps;
    private final RemoteStorage _remoteStorage;
    private final String _recordingsDirPath;
    private final ExecutorService _executorService;

    /**
     * Builds the folder path under the external storage root, creates the folder when absent, then
     * queues catalog cleanup.
     */
    public SignalRecordingRepository(RemoteStorage remoteStorage, ExecutorService executorService) {
        _executorService = executorService;
        _callbackMaps = new HashMap<>();
        _sessionsUploads = new HashMap<>();
        _remoteStorage = remoteStorage;
        _recordingsDirPath = Environment.getExternalStorageDirectory() + File.separator + "CyteriaRecordings";
        // Create the folder.
        File folder = new File(_recordingsDirPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // Cleanup is only submitted to the executor, so the constructor returns before it has run.
        cleanInvalidStreams();
    }

    /**
     * Marks the record SYNCING, starts the storage upload and fans every progress, success and
     * failure event out to all listeners registered for the record. Each listener receives the
     * record's current path, not the path reported by storage.
     */
    private void uploadStream(final RecorderStreamRecord recorderStreamRecord, final File file, String containerPath, UploadCallback callback) {
        recorderStreamRecord.setSyncStatus(SyncStatus.SYNCING);
        Map<String, String> metaDataMap;

        // Replaces any earlier listener set for this record, so listeners from a previous upload
        // attempt are not carried over.
        _callbackMaps.put(recorderStreamRecord, new HashSet<UploadCallback>());

        if (callback != null) {
            _callbackMaps.get(recorderStreamRecord).add(callback);
        }

        metaDataMap = parseStreamMetaData(recorderStreamRecord);
        // The handle returned by uploadFile is what getUploadProgress and the guards in upload and
        // uploadStreamDataToStorageInternal look up.
        _sessionsUploads.put(recorderStreamRecord, _remoteStorage.uploadFile(file, metaDataMap, containerPath,
                new UploadCallback() {
                    @Override
                    public void onProgress(String absolutePath, int progress) {
                        if (_callbackMaps.get(recorderStreamRecord) != null) {
                            for (UploadCallback cb : _callbackMaps.get(recorderStreamRecord)) {
                                cb.onProgress(recorderStreamRecord.getAbsolutePath(), progress);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(String absolutePath) {
                        // The manifest is written before listeners are told, so a listener that
                        // lists recordings again already sees this zip as uploaded.
                        recorderStreamRecord.setSyncStatus(SyncStatus.SYNCED);
                        _sessionsUploads.remove(recorderStreamRecord);
                        markAsUploaded(file.getAbsolutePath());
                        if (_callbackMaps.get(recorderStreamRecord) != null) {
                            for (UploadCallback cb : _callbackMaps.get(recorderStreamRecord)) {
                                cb.onSuccess(recorderStreamRecord.getAbsolutePath());
                            }
                        }
                        _callbackMaps.remove(recorderStreamRecord);
                    }

                    @Override
                    public void onFailed(String absolutePath, Exception e) {
                        // Resetting to NOT_SYNCED lets uploadStreamDataToStorage accept a retry.
                        // The manifest is not touched.
                        recorderStreamRecord.setSyncStatus(SyncStatus.NOT_SYNCED);
                        _sessionsUploads.remove(recorderStreamRecord);
                        if (_callbackMaps.get(recorderStreamRecord) != null) {
                            for (UploadCallback cb : _callbackMaps.get(recorderStreamRecord)) {
                                cb.onFailed(recorderStreamRecord.getAbsolutePath(), e);
                            }
                        }
                        _callbackMaps.remove(recorderStreamRecord);
                    }
                }));
    }

    /**
     * Only the tag comment is sent, under the key "Comments". With no tags or no comment the map
     * is empty, not null.
     */
    private Map<String, String> parseStreamMetaData(RecorderStreamRecord recorderStreamRecord) {
        Map<String, String> metaDataMap = new HashMap<>();
        CatalogTag catalogTag = recorderStreamRecord.getTags();
        if (catalogTag != null) {
            String comment = catalogTag.getComments();
            if (comment != null) {
                metaDataMap.put("Comments", comment);
            }
        }
        return metaDataMap;
    }

    /**
     * Fire-and-forget upload with no metadata: the callbacks ignore all events, and no status,
     * handle or manifest entry is kept. Each stream upload therefore sends the catalog again.
     */
    private void uploadCatalogFile(final File file, String containerPath) {

        _remoteStorage.uploadFile(file, null, containerPath, new UploadCallback() {
                    @Override
                    public void onProgress(String absolutePath, int progress) {
                    }

                    @Override
                    public void onSuccess(String absolutePath) {
                    }

                    @Override
                    public void onFailed(String absolutePath, Exception e) {
                    }
                });
    }

    /**
     * Read-modify-write of the manifest. List.remove drops only the first matching entry; an
     * absent path leaves the list as it is, but the file is still rewritten.
     */
    private void markAsDeleted(String path) {
        List<String> list = getUploadedStreamsList();
        list.remove(path);
        writeToFile(_recordingsDirPath + File.separator + UPLOADED_STREAM_MANIFEST, list);
    }

    /**
     * No duplicate check: uploading the same zip twice lists it twice, and markAsDeleted removes
     * one entry per call.
     */
    private void markAsUploaded(String path) {
        List<String> uploadedStreamsList = getUploadedStreamsList();
        uploadedStreamsList.add(path);

        writeToFile(_recordingsDirPath + File.separator + UPLOADED_STREAM_MANIFEST, uploadedStreamsList);
    }

    @NonNull
    private List<String> getUploadedStreamsList() {
        List<String> uploadedStreamsList = new ArrayList<>();
        File f = new File(_recordingsDirPath + File.separator + UPLOADED_STREAM_MANIFEST);
        if (f.exists()) {
            try (InputStream is = new FileInputStream(f)) {
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                String uploadedStreamsJson = new String(buffer, "UTF-8");
                final Gson gson = new Gson();
                uploadedStreamsList = gson.fromJson(uploadedStreamsJson, List.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return uploadedStreamsList;
    }

    /**
     * One catalog record per catalog found by RecordingCatalogRetriever, carrying its device id
     * and stream list.
     */
    private List<RecordingCatalogRecord> getAllLocalRecordedStreams() {
        List<RecordingCatalogRecord> recordingCatalogRecords = new ArrayList<>();
        RecordingCatalogRetriever recordingCatalogRetriever= new RecordingCatalogRetriever();
        List<RecordingCatalog> recordingCatalogs = recordingCatalogRetriever.buildCatalogs();
        RecordingCatalogRecord recordingCatalogRecord;
        for(RecordingCatalog recordingCatalog:recordingCatalogs){
            recordingCatalogRecord = new RecordingCatalogRecord(recordingCatalog.getDeviceId(),recordingCatalog.getStreams());
            recordingCatalogRecords.add(recordingCatalogRecord);
        }
        return recordingCatalogRecords;
    }

    /**
     * Runs on the executor and lets each freshly built catalog drop its own invalid streams.
     */
    private void cleanInvalidStreams() {
        _executorService.submit(new Runnable() {
            @Override
            public void run() {
                RecordingCatalogRetriever recordingCatalogRetriever= new RecordingCatalogRetriever();
                List<RecordingCatalog> recordingCatalogs = recordingCatalogRetriever.buildCatalogs();
                for(RecordingCatalog recordingCatalog:recordingCatalogs){
                    recordingCatalog.cleanInvalidStreams();
                }
            }
        });

    }

    /**
     * The first argument is the full file path, not a folder. The object is serialised to JSON and
     * overwrites the file (append false). Returns the file name, or null on an IOException.
     */
    private String writeToFile(String recordingsDirPath, Object mapObj) {
        File uploadedRecroded;

        uploadedRecroded = new File(recordingsDirPath);
        final Gson gson = new Gson();
        String json = gson.toJson(mapObj);
        try (FileWriter fw = new FileWriter(uploadedRecroded, false)) {
            fw.write(json);
        } catch (IOException e) {
            uploadedRecroded = null;
            e.printStackTrace();
        }

        return uploadedRecroded == null ? null : uploadedRecroded.getName();
    }

    /**
     * Adds an entry named prefix plus file name and copies the file in 2156-byte chunks. The entry
     * is left open; ZipOutputStream closes it when the next entry is put.
     */
    private void zipFile(String targetPathInZip, File fileToZip, ZipOutputStream zipOutputStream) throws IOException {

        try (FileInputStream fileInputStream = new FileInputStream(fileToZip)) {
            ZipEntry zipEntry = new ZipEntry(targetPathInZip + fileToZip.getName());
            zipOutputStream.putNextEntry(zipEntry);

            byte[] bytes = new byte[2156];
            int length;
            while ((length = fileInputStream.read(bytes)) != -1) {
                zipOutputStream.write(bytes, 0, length);
            }
        }
    }

    /**
     * Walks srcFolder depth first, adding a "name/" entry before recursing into each subfolder.
     * Example: folder s1 holding a.bin and sub/b.bin yields s1/, s1/a.bin, s1/sub/, s1/sub/b.bin.
     * srcFolder must list as a directory, because files.length is read directly.
     */
    private void zipDir(String targetPathInZip, final String srcFolder, ZipOutputStream zip) throws IOException {
        //get a list of files from directory
        File globalDirectory = new File(srcFolder);
        String[] files = globalDirectory.list();

        for (int j = 0; j < files.length; j++) {
            //if it's a directory, call recursive; if it's just a file, add it to zip
            File current = new File(globalDirectory, files[j]);
            if (current.isDirectory()) {
                // For a plain child name from list(), new File(name).getName() is that same name.
                ZipEntry zd = new ZipEntry(targetPathInZip + new File(files[j]).getName() + "/");
                zip.putNextEntry(zd);
                zipDir(targetPathInZip + new File(files[j]).getName() + "/", current.getPath(), zip);
                zip.closeEntry();
            } else {
                zipFile(targetPathInZip, current, zip);
            }
        }
    }

    /**
     * Deletes children before their folder, since File.delete fails on a non-empty folder. Only
     * the result for the top path is returned: false if it was missing or could not be deleted.
     */
    private boolean deleteRecursive(final String path)  {
        //find the file at the path
        File file = new File(path);
        boolean isSuccess = false;
        if (file.exists()) {
            //if it is a plain file
            if (!file.isDirectory()) {
                //just delete the file
                isSuccess = file.delete();
            } else {
                //delete all children
                String[] children = file.list();
                if (children != null) {
                    for (final String childName : children) {
                        deleteRecursive(file.getPath() + File.separator + childName);
                    }
                }
                //then delete the dir itself
                isSuccess = file.delete();
            }
        }

        return isSuccess;
    }

    /**
     * Writes a zip whose root entry is the stream folder's name. If an IOException occurs, the
     * partial zip is deleted before rethrowing, so the caller never deletes the source folder.
     */
    private void zipStream(String streamFolderPath, String zipFilePath) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFilePath))) {
            ZipEntry zipEntry = new ZipEntry(new File(streamFolderPath).getName() + "/");
            zip.putNextEntry(zipEntry);
            zipDir(new File(streamFolderPath).getName() + "/", streamFolderPath + File.separator, zip);
            zip.closeEntry();
        } catch (IOException e) {
            new File(zipFilePath).delete();
            throw e;
        }
    }

    /**
     * Public entry point. A null record is reported to uploadCallback at once, so that callback
     * must be non-null in this case. Only NOT_SYNCED starts work; SYNCING, SYNCED or any other
     * status is reported as success immediately, without waiting for a running upload.
     */
    public void uploadStreamDataToStorage(final RecorderStreamRecord recorderStreamRecord, UploadCallback uploadCallback) {
        if (recorderStreamRecord == null) {
            uploadCallback.onFailed(null, new RuntimeException("recorderStreamRecord doesn't exist"));
            return;
        }
        final UploadCallback callback = uploadCallback;
        if (recorderStreamRecord.getSyncStatus() == SyncStatus.NOT_SYNCED) {
            final File streamFolder= new File(recorderStreamRecord.getAbsolutePath());
            // A missing stream path or one with no parent returns without invoking the callback.
            if(!streamFolder.exists() || streamFolder.getParentFile()==null){
                return;
            }
            // The catalog is a sibling file whose name starts with "Phasors_". It is used only
            // when exactly one matches; zero or several matches mean no catalog is uploaded.
            final File[] catalogFileResults = streamFolder.getParentFile().listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.startsWith("Phasors_");
                }
            });
            final File catalogFile = catalogFileResults!=null&&catalogFileResults.length==1 ? catalogFileResults[0] : null;

            // Storage needs a Firebase user. Without one, an anonymous sign-in runs first and the
            // upload continues in its completion listener; a sign-in failure goes to the callback.
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                uploadStreamDataToStorageInternal(recorderStreamRecord, callback);
                uploadCatalog(catalogFile, recorderStreamRecord.getDeviceId());
            } else {
                FirebaseAuth.getInstance().signInAnonymously()
                        .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                if (task.isSuccessful()) {
                                    uploadStreamDataToStorageInternal(recorderStreamRecord, callback);
                                    uploadCatalog(catalogFile, recorderStreamRecord.getDeviceId());
                                } else {
                                    if (callback != null) {
                                        callback.onFailed(recorderStreamRecord.getAbsolutePath(), task.getException());
                                    }
                                }
                            }
                        });
            }
        } else {
            if (callback != null) {
                callback.onSuccess(recorderStreamRecord.getAbsolutePath());
            }
        }
    }

    /**
     * A record that already points at a .zip is uploaded only if the manifest lacks its path and
     * nothing is running; otherwise success is reported. A folder record is zipped to path +
     * ".zip", the folder is deleted and the record is switched to the zip before upload.
     */
    private void uploadStreamDataToStorageInternal(RecorderStreamRecord recorderStreamRecord, UploadCallback callback) {
        //if already zipped, do not create another zip file
        if (recorderStreamRecord.getAbsolutePath().endsWith(".zip")) {
            if (!getUploadedStreamsList().contains(recorderStreamRecord.getAbsolutePath()) && _sessionsUploads.get(recorderStreamRecord) == null) {
                    upload(recorderStreamRecord, recorderStreamRecord.getAbsolutePath(), recorderStreamRecord.getDeviceId(), callback);
            } else {
                if (callback != null) {
                    callback.onSuccess(recorderStreamRecord.getAbsolutePath());
                }
            }

        } else {
            // When an upload is already running for a folder record, nothing happens and the
            // callback is not invoked.
            if (_sessionsUploads.get(recorderStreamRecord) == null) {//if not yet zipped
                try {
                    String zipFilePath = recorderStreamRecord.getAbsolutePath() + ".zip";
                    zipStream(recorderStreamRecord.getAbsolutePath(), zipFilePath);
                    // Reached only after zipStream succeeded, so a failed zip keeps the original
                    // folder.
                    deleteRecursive(recorderStreamRecord.getAbsolutePath());
                    // Example: /…/dev/s1 becomes /…/dev/s1.zip before the upload starts.
                    // Listeners, the manifest and later listings therefore all use the zip path.
                    recorderStreamRecord.setAbsolutePath(zipFilePath);
                    upload(recorderStreamRecord, zipFilePath, recorderStreamRecord.getDeviceId(), callback);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (callback != null) {
                        // If zipping threw, the path reported here is still the folder path,
                        // because setAbsolutePath was not reached.
                        callback.onFailed(recorderStreamRecord.getAbsolutePath(), ex);
                    }
                }
            }
        }
    }

    /**
     * The catalog goes to the same container as the stream: the device id.
     */
    private void uploadCatalog(File catalogFile, String deviceId) {
        if (catalogFile != null && catalogFile.exists()) {
            uploadCatalogFile(catalogFile, deviceId);
        }
    }

    /**
     * Repeats the running-upload check before starting. containerPath is the device id passed by
     * the caller.
     */
    private void upload(RecorderStreamRecord recorderStreamRecord, String filePath, String containerPath, UploadCallback callback) {
        if (_sessionsUploads.get(recorderStreamRecord) == null) {
            uploadStream(recorderStreamRecord, new File(filePath), containerPath, callback);
        }
    }

    /**
     * Builds the listing on the executor and calls the callback on that executor thread, not the
     * main thread.
     */
    public void getAllRecordedStreams(final FetchRecordsCallback callback) {
        _executorService.submit(new Runnable() {
            @Override
            public void run() {
                List<RecordingCatalogRecord> catalogs = getAllLocalRecordedStreams();
                List<RecordingCatalogRecord> albumList = null;

                albumList = buildAllRecordedSessions(catalogs);
                callback.onGotRecordings(albumList);
            }
        });
    }
    /**
     * Keeps a stream if its folder or its .zip sibling exists, preferring the zip path. Status
     * comes from a running upload first, then from the manifest. Example: only /x/dev/s1.zip
     * exists and the manifest lists it, so the stream gets that path and SYNCED. Devices left with
     * no streams are omitted.
     */
    private List<RecordingCatalogRecord> buildAllRecordedSessions(List<RecordingCatalogRecord> allRecordedSessions) {
        File recordPath;
        UploadTaskWrapper uploadTaskWrapper;
        List<RecordingCatalogRecord> albumList = new ArrayList<>();
        //keep only the streams that still exist on disk
        if (allRecordedSessions != null && !allRecordedSessions.isEmpty()) {
            List<String> uploadedStreamsList = getUploadedStreamsList();
            for (RecordingCatalogRecord sessionRecord : allRecordedSessions) {
                RecordingCatalogRecord recordingCatalogRecord = new RecordingCatalogRecord(sessionRecord.getDeviceId());
                for (RecorderStreamRecord stream : sessionRecord.getStreams()) {//go through zip files also
                    recordPath = new File(stream.getAbsolutePath());
                    String secondPathStr = stream.getAbsolutePath() + ".zip";
                    File secondPathFile = new File(secondPathStr);
                    if (!recordPath.exists() && !secondPathFile.exists()) {
                        continue;//skip stream
                    }
                    if (secondPathFile.exists()) {
                        // Mutates the incoming record, so callers holding it see the zip path too.
                        stream.setAbsolutePath(secondPathFile.getAbsolutePath());
                    }

                    uploadTaskWrapper = _sessionsUploads.get(stream);
                    if (uploadTaskWrapper == null) {//take status from the uploaded streams manifest
                        // Manifest entries come from File.getAbsolutePath, so this string match
                        // only hits when stream paths are absolute.
                        if (uploadedStreamsList != null && uploadedStreamsList.contains(secondPathStr)) {
                            stream.setSyncStatus(SyncStatus.SYNCED);
                        } else {
                            stream.setSyncStatus(SyncStatus.NOT_SYNCED);
                        }
                    } else {
                        stream.setSyncStatus(SyncStatus.SYNCING);
                    }
                    recordingCatalogRecord.addStream(stream);
                }
                if (recordingCatalogRecord.getStreams().size() > 0) {
                    albumList.add(recordingCatalogRecord);
                }
            }
        }
        return albumList;
    }

    /**
     * Returns 0 when no upload is running, so a finished upload and one never started read the
     * same.
     */
    public int getUploadProgress(RecorderStreamRecord recorderStreamRecord) {
        UploadTaskWrapper ref = _sessionsUploads.get(recorderStreamRecord);
        if (ref != null) {
            return ref.getProgress();
        }
        return 0;
    }


    /**
     * Runs on the executor. It deletes the stream's file or folder, drops its manifest entry, and
     * then deletes the session folder when at most one entry remains. Success and error are
     * delivered on the main thread through TaskExecutors.MAIN_THREAD. Running uploads and their
     * listeners are left untouched.
     */
    public void deleteRecordedStream(final RecorderStreamRecord recorderStreamRecord, final OperationCallback<String> callback){
        _executorService.submit(new Runnable() {
            @Override
            public void run(){
                try {
                    final File file=new File(recorderStreamRecord.getAbsolutePath());
                    // The parent is captured before deletion; it stays null when the path was
                    // already missing, which skips the session-folder check.
                    File parentSessionFolder=null;
                    if(file.exists()){
                        parentSessionFolder=file.getParentFile();
                    }
                    deleteRecursive(recorderStreamRecord.getAbsolutePath());
                    markAsDeleted(recorderStreamRecord.getAbsolutePath());
                    if(parentSessionFolder!=null&&parentSessionFolder.exists()&&parentSessionFolder.isDirectory()){
                        // remove the session folder once at most one file is left in it
                        File[] filesInDirectory=parentSessionFolder.listFiles();
                        // Example: the session folder holds a Phasors_ catalog and s1.zip.
                        // Deleting s1.zip leaves one file, so the folder is removed along with the
                        // catalog.
                        if(filesInDirectory!=null&&filesInDirectory.length<=1) {
                            deleteRecursive(parentSessionFolder.getPath());
                        }
                    }
                    if (callback != null){
                        TaskExecutors.MAIN_THREAD.execute(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(recorderStreamRecord.getAbsolutePath());
                            }
                        });

                    }

                } catch (final Exception e) {
                    TaskExecutors.MAIN_THREAD.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null){
                                callback.onError(e);
                            }
                        }
                    });

                }
            }
        });
    }

    /**
     * Attaches a listener only while an upload is running for the record. Otherwise the listener
     * is dropped and receives no event, not even the current status.
     */
    public void registerUploadCallback(RecorderStreamRecord recorderStreamRecord, UploadCallback callback) {
        UploadTaskWrapper ref = _sessionsUploads.get(recorderStreamRecord);
        if (ref != null) {
            Set<UploadCallback> callbacksSet = _callbackMaps.get(recorderStreamRecord);
            if (callbacksSet != null) {
                callbacksSet.add(callback);
            }
        }
    }

    /**
     * The same executor runs this repository's listing, cleanup and deletion, so work submitted
     * here queues alongside them.
     */
    public ExecutorService getExecutorService(){
        return _executorService;
    }

    /**
     * Invoked on the executor thread with the filtered listing, which may be empty but is never
     * null.
     */
    public interface FetchRecordsCallback {
        void onGotRecordings(List<RecordingCatalogRecord> recordingCatalogRecord);
    }
}
