/*
 * Drives a remote marketing popup whose content is an HTML bundle kept in Firebase Storage. On
 * construction it merges the saved RemoteEvent state with the current remote config keys.
 * Analytics events that match the criteria name raise the count, and once the criteria are met the
 * zip is downloaded, unzipped under the app's external "marketing" directory and stamped with the
 * remote file's update time in a metadata file. isTriggered lets a popup through only when the
 * extracted index.html exists. The getters give callers the HTML path, target URL, campaign id and
 * tracking query string.
 */
package com.cyteria.ixlanor.ai.plumbing.remoteconfig;

import android.content.Context;
import androidx.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.storage.StorageMetadata;
import com.ixlanor.ai.sdk.cyteria.util.Utils;
import com.cyteria.ixlanor.ai.plumbing.analytics.Analytics;
import com.cyteria.ixlanor.ai.plumbing.logic.RemoteStorage;
import com.cyteria.ixlanor.ai.plumbing.settings.AppSettings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class RemoteEventMarketing implements RemoteEventHandler {

    private final Context _context;
    private final FirebaseRemoteConfig _firebaseRemoteConfig;
    private final AppSettings _appSettings;
    private final RemoteEvent _remoteEventState;
    private final RemoteStorage _remoteStorage;
    private final Analytics _analytics;
    /**
     * Keeps downloads from overlapping. It is set when a download starts and cleared on download
     * failure, on an I/O error before unzipping, or once the metadata step has finished.
     */
    private final AtomicBoolean _downloadInProgress = new AtomicBoolean(false);

    private static final String KEY_MARKETING_CAMPAIGN_ID = "marketing_campaign_id";
    private static final String KEY_EVENT_NAME_CRITERIA = "marketing_event_name";
    private static final String KEY_EVENT_COUNT_CRITERIA = "marketing_event_count";
    private static final String KEY_MARKETING_TRIGGER = "marketing_trigger";
    private static final String KEY_MARKETING_MAX_APPEARANCES = "marketing_max_appearances";
    private static final String KEY_MARKETING_ZIP_FILE_PATH = "marketing_zip_file_path";
    private static final String KEY_URL = "marketing_url";

    private static final String UTM_ID_QUERY_NAME = "utm_ID";
    private static final String UTM_AD_QUERY_NAME = "utm_AD";
    private static final String UTM_TRIG_EVENT_QUERY_NAME = "utm_Trig_Event";
    private static final String UTM_MEDIUM_QUERY = "utm_source=APP";

    /**
     * Remote config values always overwrite the stored thresholds, while the counters survive
     * unless the campaign id or criteria name has changed. If the criteria are already met at
     * startup, the download starts now so the HTML can be ready before the next trigger.
     */
    public RemoteEventMarketing(Context context, FirebaseRemoteConfig firebaseRemoteConfig, AppSettings appSettings, RemoteStorage remoteStorage, Analytics analytics) {
        _context = context;
        _firebaseRemoteConfig = firebaseRemoteConfig;
        _appSettings = appSettings;
        _remoteStorage = remoteStorage;
        _analytics = analytics;
        RemoteEvent marketingRemoteEventState = _appSettings.getMarketingRemoteEventState();
        String tmpCampaign = _firebaseRemoteConfig.getString(KEY_MARKETING_CAMPAIGN_ID);
        String tmpName = _firebaseRemoteConfig.getString(KEY_EVENT_NAME_CRITERIA);
        long tmpCount = _firebaseRemoteConfig.getLong(KEY_EVENT_COUNT_CRITERIA);
        String tmpTrigger = _firebaseRemoteConfig.getString(KEY_MARKETING_TRIGGER);
        long tmpMaxApp = _firebaseRemoteConfig.getLong(KEY_MARKETING_MAX_APPEARANCES);
        if (marketingRemoteEventState == null) {
            marketingRemoteEventState = new RemoteEvent(tmpCampaign,tmpName,0,tmpTrigger,tmpMaxApp,tmpCount);
        }
        // The name and campaign setters may reset the counters. A fresh RemoteEvent built from
        // these same values is not reset by them.
        marketingRemoteEventState.setEventNameCriteria(tmpName);
        marketingRemoteEventState.setCampaignId(tmpCampaign);
        marketingRemoteEventState.setEventCountCriteria(tmpCount);
        marketingRemoteEventState.setTriggerEventName(tmpTrigger);
        marketingRemoteEventState.setMaxAppearances(tmpMaxApp);
        _remoteEventState = marketingRemoteEventState;
        if (_remoteEventState.isCriteriaMet()){
            downloadMarketingZipFromStorage();
        }
    }

    @Override
    public void onAnalyticsEvent(String eventName) {
        // Each matching event adds one, is saved at once and rechecks the criteria. A met check
        // reruns the download check, which downloads only when there is no local stamp, the stamp
        // cannot be read, the remote copy is newer, or the remote metadata cannot be fetched.
        if (eventName.equals(_remoteEventState.getEventNameCriteria())) {
            _remoteEventState.setEventCount(_remoteEventState.getEventCount() + 1);
            saveState();
            if (_remoteEventState.isCriteriaMet()){
                downloadMarketingZipFromStorage();
            }
        }
    }

    @Override
    public boolean isTriggered(@NonNull @RemoteEvent.RemoteEventTrigger String trigger) {
        boolean shouldPresentPopup = false;
        // Without the extracted index.html nothing can be shown, so the trigger is not counted as
        // an appearance.
        if (isMarketingFileAvailable()) {
            shouldPresentPopup = _remoteEventState.onGotTrigger(trigger);
            if (shouldPresentPopup) {
                saveState();
            }
        }
        return shouldPresentPopup;
    }

    @Override
    public void cleanup() {
        saveState();
    }

    private void saveState() {
        _appSettings.setMarketingRemoteEventState(_remoteEventState);
    }

    /**
     * Derives the bundle's entry page from the remote zip path. For "promo/spring.zip" it is
     * <external files>/marketing/promo/spring/index.html.
     */
    public String getHtmlFilePath() {
        String mZipFilePath = _firebaseRemoteConfig.getString(KEY_MARKETING_ZIP_FILE_PATH);
        File mZipFileDir = new File (_context.getExternalFilesDir("marketing").getAbsolutePath() + File.separator + mZipFilePath.replace(".zip",""));
        return mZipFileDir.getPath() + "/" + "index.html";
    }

    private boolean isMarketingFileAvailable(){
        String mZipDirPath = getHtmlFilePath();
        File mZipDir = new File(mZipDirPath);
        return (mZipDir.exists());
    }
    /**
     * Decides whether to download. With no local metadata file, or one whose first line can't be
     * read as a number, it downloads at once. Otherwise it compares the stored update time with
     * the remote file's metadata: a newer remote file, or a failure to get the remote metadata,
     * starts a download.
     */
    private void downloadMarketingZipFromStorage(){
        // get zip file name from remote config
        final String mZipFilePath = _firebaseRemoteConfig.getString(KEY_MARKETING_ZIP_FILE_PATH);
        final String mZipDowloadPath = _context.getExternalFilesDir("marketing").getAbsolutePath() + File.separator + mZipFilePath;

        // The zip is saved next to its extraction directory: "promo/spring.zip" downloads to
        // marketing/promo/spring.zip and unpacks into marketing/promo/spring.
        final File mZipDir = new File (_context.getExternalFilesDir("marketing").getAbsolutePath() + File.separator + mZipFilePath.replace(".zip",""));

        // check if there is a metadata file - if so compare its timestamp with the remote file's one
        File mMetadataFile = new File (mZipDir.getAbsolutePath() + File.separator + "metadata");
        if (mMetadataFile.exists()) {
            // need to read metadata and compare last updated field
            long timestamp = 0;
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(mMetadataFile));
                String line = br.readLine();
                // Long.parseLong throws on a null line (an empty file) or on non-numeric text, and
                // the catch turns that into a fresh download.
                timestamp = Long.parseLong(line);
                br.close();
            } catch (Exception e) {
                e.printStackTrace();
                download(mZipFilePath, mZipDowloadPath, mZipDir);
                return;
            } finally {
                try {
                    if (br != null) {
                        br.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            final long timestamp2 = timestamp;
            // A stored time of zero or less starts neither a remote check nor a download.
            if (timestamp2 > 0) {
                _remoteStorage.getFileMetadata(mZipFilePath).addOnCompleteListener(new OnCompleteListener<StorageMetadata>() {
                    @Override
                    public void onComplete(@NonNull Task<StorageMetadata> task) {
                        if (task.isSuccessful()) {
                            StorageMetadata storageMetadata = task.getResult();
                            // An equal or older remote time means the local copy is current, and
                            // nothing happens.
                            if (storageMetadata.getUpdatedTimeMillis() > timestamp2) {
                                Log.i("RemoteEventMarketing", "there is a new marketing file, downloading..");
                                // need to download the marketing zip
                                download(mZipFilePath, mZipDowloadPath, mZipDir);
                            }
                        } else {
                            // remote metadata is not available, lets trigger a download
                            download(mZipFilePath, mZipDowloadPath, mZipDir);
                        }
                    }
                });
            }
        } else {
            // download marketing zip file
            download(mZipFilePath, mZipDowloadPath, mZipDir);
        }
    }

    private void download(final String mZipFilePath, final String mZipDowloadPath, final File mZipDir) {
        // compareAndSet lets only one caller through until the flag is cleared. Calls made during
        // a download return without being queued.
        if (!_downloadInProgress.compareAndSet(false, true)) {
            return;
        }
        _remoteStorage.downloadFileFromFirebase(mZipFilePath, mZipDowloadPath, new RemoteStorage.FirebaseFileCallback(){
            @Override
            public void onSuccess(String downloadPath) {
                try {
                    File mZipFile = new File(mZipDowloadPath);
                    // The stream is opened before the old directory is deleted, so a missing
                    // download file throws here and leaves the previous extraction in place.
                    FileInputStream inputStream = new FileInputStream(mZipFile);

                    // clean the file target location to make sure we will copy a fresh marketing file
                    if (mZipDir.exists()){
                        // Deleting the directory also removes the old metadata file, so the only
                        // stamp left is the one written after this unzip.
                        deleteRecursive(mZipDir.getAbsolutePath());
                    }
                    Utils.unzip(inputStream, mZipDir);
                    mZipFile.delete();
                    // The stamp records the remote update time as reported by this metadata
                    // request, and later checks compare against it.
                    RemoteEventMarketing.this._remoteStorage.getFileMetadata(mZipFilePath).addOnCompleteListener(new OnCompleteListener<StorageMetadata>() {
                        @Override
                        public void onComplete(@NonNull Task<StorageMetadata> task) {
                            if (task.isSuccessful()) {
                                File mMetadataFile = new File (mZipDir.getAbsolutePath() + File.separator + "metadata");
                                StorageMetadata metadata = task.getResult();
                                if (mMetadataFile.exists()) {
                                    mMetadataFile.delete();
                                }
                                FileWriter writer = null;
                                try {
                                    writer = new FileWriter(mMetadataFile);
                                    BufferedWriter bufferedWriter = new BufferedWriter(writer);
                                    // Written as a decimal number and a newline, the format that
                                    // readLine and parseLong above expect.
                                    bufferedWriter.write(metadata.getUpdatedTimeMillis() + "\n");
                                    bufferedWriter.flush();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    try {
                                        if (writer != null) {
                                            writer.close();
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                            } else {
                                Log.e("download marketing zip", "Failed to get file's metadata");
                            }
                            // Cleared only after the metadata step, whether it succeeded or not,
                            // so no second download can start between the unzip and the stamp.
                            _downloadInProgress.set(false);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    _downloadInProgress.set(false);
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                _downloadInProgress.set(false);
            }
        });
    }

    @Override
    public void disable() {
        // Only sets the flag. It is stored at the next saveState, which comes from a matching
        // event, a shown popup or cleanup.
        _remoteEventState.setDisabled(true);
    }

    public String getUrl() {
        return _firebaseRemoteConfig.getString(KEY_URL);
    }


    /**
     * Removes all files within the path directory ( & including the path directory)
     * @param  fileOrDirectory Absolute path of a file or folder to be deleted
     */
    private boolean deleteRecursive(String fileOrDirectory) {
        // Returns false when the path does not exist. For a directory only the final delete
        // decides the result, and a child that could not be deleted makes that delete fail.
        boolean success = false;

        File fileStrut = new File(fileOrDirectory);
        if (fileStrut.exists()) {
            if (!fileStrut.isDirectory()) {
                success = fileStrut.delete();
            } else {
                // if there are files/directories within this directory, they need to
                // be deleted first.
                String[] fileNames = fileStrut.list();
                // list returns null on an I/O error, and the directory delete is still tried.
                if (fileNames != null) {
                    for (String child : fileNames) {
                        deleteRecursive(fileStrut.getPath() + File.separator + child);
                    }
                }
                // directory should be empty now
                success = fileStrut.delete();
            }
        }
        return success;
    }

    public String getRemoteZipFilPath() {
        return _firebaseRemoteConfig.getString(KEY_MARKETING_ZIP_FILE_PATH);
    }

    public String getCampaignId() {
        return _remoteEventState.getCampaignId();
    }

    /**
     * Example with zip path "promo/spring.zip", trigger onAppClose, count criteria 3 and criteria
     * name "scan_done": utm_source=APP&utm_AD=spring&utm_Trig_Event=onAppClose_3_scan_done&utm_ID=
     * followed by the analytics user id.
     */
    public String getUrlQueries() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(UTM_MEDIUM_QUERY);
        stringBuilder.append("&");
        stringBuilder.append(UTM_AD_QUERY_NAME);
        stringBuilder.append("=");
        stringBuilder.append(getAdFileName());
        stringBuilder.append("&");
        stringBuilder.append(UTM_TRIG_EVENT_QUERY_NAME);
        stringBuilder.append("=");
        stringBuilder.append(getUtmTrigEvent());
        stringBuilder.append("&");
        stringBuilder.append(UTM_ID_QUERY_NAME);
        stringBuilder.append("=");
        stringBuilder.append(getUserId());
        return stringBuilder.toString();
    }

    /**
     * Uses only the last path segment, so any folders in the remote path are dropped.
     */
    private String getAdFileName() {
        File  zipFile = new File(getRemoteZipFilPath());
        String zipFileName = zipFile.getName();
        return zipFileName.replace(".zip","");
    }

    private String getUserId() {
        return _analytics.getUserId();
    }

    private String getUtmTrigEvent() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(_remoteEventState.getTriggerEventName());
        stringBuilder.append("_");
        stringBuilder.append(_remoteEventState.getEventCountCriteria());
        stringBuilder.append("_");
        stringBuilder.append(_remoteEventState.getEventNameCriteria());
        return stringBuilder.toString();
    }
}
