package app.promo;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import app.analytics.AnalyticsLogger;
import app.monitor.FailureLogger;
import app.monitor.FileSaver;
import app.monitor.UploadManager;
import app.settings.prefs.AppSettings;

/**
 * Handles marketing campaign event tracking and resource management
 */
public final class MarketingEvent implements EventTrigger {

    // Configuration dependencies
    public final UploadManager storageConfig;
    public final AnalyticsLogger eventHub;
    public final EventState state;
    public final Context context;
    public final FirebaseRemoteConfig remoteConfig;
    public final AppSettings prefsStore;

    /**
     * Constructor initializes marketing event state and checks for content updates
     */
    public MarketingEvent(Context context, FirebaseRemoteConfig remoteConfig,
                   AppSettings prefStore, UploadManager storageConfig,
                   AnalyticsLogger eventHub) {
        this.context = context;
        this.remoteConfig = remoteConfig;
        this.prefsStore = prefStore;
        this.storageConfig = storageConfig;
        this.eventHub = eventHub;

        // Load existing state from preferences
        String json = prefStore.preferences.getString("REMOTE_MARKETING_EVENT_STATE", null);
        // Saved state from an earlier run. Fields missing from the JSON keep their Java defaults.
        EventState state = null;
        if (json != null) {
            // A malformed stored string makes fromJson throw, and the exception propagates out of
            // this constructor.
            state = new Gson().fromJson(json, EventState.class);
        }

        // Get current config values
        String campaignId = remoteConfig.getString("marketing_campaign_id");
        String eventName = remoteConfig.getString("marketing_event_name");
        long count = remoteConfig.getLong("marketing_event_count");
        String trigger = remoteConfig.getString("marketing_trigger");
        long appearancesAmount = remoteConfig.getLong("marketing_max_appearances");

        // Create new state if none exists
        if (state == null) {
            // A new state takes its values straight from config, so the reset checks below find no
            // change.
            state = new EventState(campaignId, eventName, trigger, appearancesAmount, count);
        }

        // Reset state if tracked event changes
        if (!eventName.equals(state.eventName)) {
            state.done = false;
            state.count = 0;
            state.appearances = 0;
        }
        state.eventName = eventName;

        // Reset state if campaign ID changes
        if (!campaignId.equals(state.campaignId)) {
            state.done = false;
            state.count = 0;
            state.appearances = 0;
        }
        state.campaignId = campaignId;

        // Update other state values
        state.requiredCount = count;
        state.trigger = trigger;
        state.maxAppearances = appearancesAmount;

        // Nothing is saved here. State is written only on a successful tryShow or on recordEvent.
        this.state = state;

        // Check for content updates if event should be shown
        if (this.state.canShow()) {
            // Resources are checked only when the event could be shown now, so events that are not
            // yet eligible download nothing.
            checkForUpdate();
        }
    }

    /**
     * Recursively deletes a directory and its contents
     */
    public static boolean deleteRecursive(String path) {
        // Depth-first. The return value reflects only the top path, so if any child cannot be
        // deleted, the directory stays and false is returned. list returns null on an I/O error.
        File fileOrDirectory = new File(path);
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isDirectory()) {
                // Recursively delete directory contents
                final String[] list = fileOrDirectory.list();
                if (list != null) {
                    for (final String s : list) {
                        final String currentPath = fileOrDirectory.getPath() + File.separator + s;
                        deleteRecursive(currentPath);
                    }
                }
            }
            return fileOrDirectory.delete(); // Delete directory or file
        }
        return false; // File doesn't exist
    }

    /**
     * Downloads marketing resource zip from Firebase Storage
     */
    public void downloadZip(String filePath, final File extractPath, final String zipDestinationPath) {
        // Create callback for download completion
        final ZipDownloader callback = new ZipDownloader(this, extractPath, zipDestinationPath, filePath);

        // Reference to Firebase Storage file
        UploadManager fa = storageConfig;
        // getReferenceFromUrl throws IllegalArgumentException for a URL that is not a storage URL.
        // getBytes fails, calling the failure listener, if the file is larger than 5,242,880
        // bytes.
        StorageReference fileReference =FirebaseStorage.getInstance().getReferenceFromUrl(fa.bucketUrl).child(filePath);

        // Set maximum file size (5MB)
        final long ONE_MEGABYTE = 1024 * 1024 * 5;

        // Download file bytes and save to local storage
        fileReference.getBytes(ONE_MEGABYTE)
                .addOnSuccessListener(new FileSaver(zipDestinationPath, callback))
                .addOnFailureListener(new FailureLogger(callback));
    }


    /**
     * Checks if marketing resources need to be updated or downloaded
     */
    public void checkForUpdate() {
        // Get external storage directory for marketing files
        File destinationDir = context.getExternalFilesDir("marketing");
        // Null when shared storage is unavailable. In that case nothing is checked or downloaded.
        if (destinationDir != null) {

            // Get configuration values
            String storageFile = remoteConfig.getString("marketing_zip_file_path");
            // Example: path "promo/a.zip" gives the zip at <dir>/promo/a.zip, extraction into
            // <dir>/promo/a, and metadata at <dir>/promo/a/metadata.
            String zipDestinationPath = destinationDir.getAbsolutePath()+File.separator+storageFile;
            // Removes every ".zip" in the path, not only a trailing one.
            String extractLocation = storageFile.replace(".zip","");
            final File extractPath = new File(destinationDir.getAbsolutePath()+File.separator+extractLocation);
            File metadata = new File(extractPath.getAbsolutePath()+File.separator+"metadata");
            final String storagePath = storageFile;

            // Metadata is written only after download and extraction both succeed, so a missing
            // file means there is no usable local copy.
            if (!metadata.exists()) {
                // Download if metadata doesn't exist
                downloadZip(storagePath, extractPath, zipDestinationPath);
            } else {
                // Check if content needs update
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new FileReader(metadata));
                    // The first line holds the remote update time in milliseconds. An empty file
                    // makes readLine return null, parseLong throws, and the catch below downloads
                    // afresh.
                    final long localTime = Long.parseLong(reader.readLine());
                    // Closed again in finally, where a second close has no effect.
                    reader.close();

                    // A stored time of 0 or less skips the remote check and keeps the local copy.
                    if (localTime > 0) {
                        // Get remote file metadata
                        final String finalZipDestinationPath = zipDestinationPath;
                        final String finalStoragePath = storagePath;

                        UploadManager fa = storageConfig;
                        FirebaseStorage.getInstance()
                                .getReferenceFromUrl(fa.bucketUrl)
                                .child(storagePath)
                                .getMetadata()
                                .addOnCompleteListener(new OnCompleteListener<StorageMetadata>() {
                                    @Override
                                    public void onComplete(Task<StorageMetadata> task) {
                                        // If the metadata request fails, the content is downloaded
                                        // anyway. If the remote time is equal or older, the local
                                        // files are kept.
                                        if (task.isSuccessful()) {
                                            // Compare timestamps to see if update needed
                                            if (task.getResult().getUpdatedTimeMillis() > localTime) {
                                                downloadZip(finalStoragePath, extractPath, finalZipDestinationPath);
                                            }

                                        } else {
                                            // Error getting metadata, try downloading anyway
                                            downloadZip(finalStoragePath, extractPath, finalZipDestinationPath);
                                        }
                                    }
                                });
                    }

                } catch (Exception e) {
                    // Error reading metadata, try downloading fresh copy
                    e.printStackTrace();
                    downloadZip(storagePath, extractPath, zipDestinationPath);
                } finally {
                    if ( reader != null ) {
                        try {
                            reader.close();
                        } catch ( IOException ex ) {
                            ex.printStackTrace();
                        }
                    }
                }
            }

        }
    }

    /**
     * Gets path to index.html in extracted marketing content
     */
    public String getIndexPath(){
        File destinationDir = context.getExternalFilesDir("marketing");
        if (destinationDir!=null) {
            String storageFile = remoteConfig.getString("marketing_zip_file_path");
            String extractLocation = storageFile.replace(".zip","");
            final File extractPath = new  File(destinationDir.getAbsolutePath()+File
                    .separator+extractLocation);

            // Uses "/" as the separator. Returns null when shared storage is unavailable.
            return extractPath.getPath() + "/index.html";
        }
        return null;
    }

    /**
     * Checks if this marketing event should be shown based on trigger
     */
    @Override
    public boolean tryShow(String trigger) {
        // Shows only once extracted content has an index.html. Each getIndexPath call rereads the
        // config.
        if (getIndexPath() != null && new File(getIndexPath()).exists()){
            // find state and if it can be shown and then show it.
            if (state.tryShow(trigger)){
                // Saved only on success, because state.tryShow has just changed count and
                // appearances.
                prefsStore.preferences.edit().putString("REMOTE_MARKETING_EVENT_STATE",new
                        Gson().toJson(state)).apply();
                return true;
            }
        }
        return false;
    }

    /**
     * Records an occurrence of this event
     */
    @Override
    public void recordEvent(String trigger) {
        // Counting uses eventName while showing uses trigger, so the two are keyed by different
        // strings.
        if (trigger.equals(state.eventName)){
            state.count++;
            //update in shared pref.
            prefsStore.preferences.edit().putString("REMOTE_MARKETING_EVENT_STATE",new Gson().toJson(state)).apply();
            // Once eligible, each further occurrence checks storage again and may start another
            // metadata request.
            if (state.canShow()){
                checkForUpdate();
            }
        }
    }

    /**
     * Generates UTM parameters for tracking campaign attribution
     */
    public String getUtmParams() {
        // Example: path "promo/a.zip", trigger "open", requiredCount 3, eventName "scan" gives
        // utm_AD=a&utm_Trig_Event=open_3_scan. Values are not URL-encoded.
        String fileName = new File(remoteConfig.getString("marketing_zip_file_path")).getName().replace(".zip", "");
        String trigger_event = state.trigger +"_"+state.requiredCount +"_" + state.eventName;
        return "utm_source=APP&"
                +"utm_AD=" + fileName +"&"
                +"utm_Trig_Event=" + trigger_event + "&"
                +"utm_ID=" + eventHub.userId;
    }
}
