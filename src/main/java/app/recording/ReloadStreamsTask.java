/*
 * Rebuilds the recordings list shown by RecordingsFragment. It loads every session under the
 * manager's directory and keeps only streams whose folder or .zip still exists. Each kept stream
 * gets a sync state, and sessions left empty are dropped. The result is stored on the fragment;
 * then the activity's progress dialog is dismissed under a lock on the activity, and a
 * ConnectedDeviceExpander is posted to the list view. The callback must be a RecordingsFragment
 * and its activity a SettingsActivity, or the casts throw.
 */
package app.recording;

import android.app.Dialog;

import app.base.BaseFragmentActivity;
import app.debug.ConnectedDeviceExpander;
import app.debug.RecordingsFragment;
import com.cyteria.ixlanor.ai.plumbing.presentation.SettingsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ReloadStreamsTask implements Runnable {
    public final DeviceLinkManager.StreamLoadCallback fragment;
    public final DeviceLinkManager manager;

    public ReloadStreamsTask(DeviceLinkManager manager, DeviceLinkManager.StreamLoadCallback streamLoadCallback) {
        this.manager = manager;
        this.fragment = streamLoadCallback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        DeviceLinkManager deviceLinkManager = this.manager;
        List<RecordingBatch> batches = new ArrayList<>();
        for (PhasorSession session : RecordingFinder.listSessions(deviceLinkManager.directory)) {
            String sessionName = session.name;
            session.loadStreams();
            ArrayList<Recording> streams = session.streams;
            RecordingBatch batch = new RecordingBatch(0);
            batch.name = sessionName;
            batch.recordings = streams;
            batches.add(batch);
        }
        ArrayList<RecordingBatch> filtered = new ArrayList<>();
        // With no sessions, uploadedStreams.json is not read and the fragment receives an empty
        // list.
        if (!batches.isEmpty()) {
            List<String> uploadedPathsList = deviceLinkManager.readUploadedStreams();
            for (RecordingBatch batch : batches) {
                String name = batch.name;
                RecordingBatch newBatch = new RecordingBatch(0);
                newBatch.name = name;
                newBatch.recordings = new ArrayList<>();
                for (Recording streamData : batch.recordings) {
                    File file = new File(streamData.path);
                    // The zip name is the stream path plus .zip, the same name ZipAndUploadTask
                    // writes, e.g. .../Stream_1 becomes .../Stream_1.zip.
                    String zipPath = streamData.path + ".zip";
                    File zipFile = new File(zipPath);
                    if (!file.exists() && !zipFile.exists()) {
                        continue;
                    }
                    // When the zip exists it takes precedence over the raw folder, so the
                    // recording's path is switched to it in place.
                    if (zipFile.exists()) {
                        streamData.path = zipFile.getAbsolutePath();
                    }
                    // An upload still in progress shows as UPLOADING, whatever the uploaded list
                    // says.
                    if (deviceLinkManager.inProgress.get(streamData) == null) {
                        // zipPath is built from the path before the switch, so a zip whose
                        // absolute path was written to uploadedStreams.json on success matches
                        // here.
                        if (uploadedPathsList != null && uploadedPathsList.contains(zipPath)) {
                            streamData.syncState = DeviceLinkManager.SyncState.SYNCED;
                        } else {
                            streamData.syncState = DeviceLinkManager.SyncState.NOT_SYNCED;
                        }
                    } else {
                        streamData.syncState = DeviceLinkManager.SyncState.UPLOADING;
                    }
                    newBatch.recordings.add(streamData);
                }
                if (newBatch.recordings.size() > 0) {
                    filtered.add(newBatch);
                }
            }
        }
        RecordingsFragment recordingsFragment = (RecordingsFragment) this.fragment;
        recordingsFragment.recordings = filtered;
        BaseFragmentActivity activity = (SettingsActivity) recordingsFragment.getActivity();
        // A fragment detached from its activity gets the new list but no dismissal and no refresh.
        if (activity != null) {
            // The lock keeps the check, dismiss and clear together against other threads that lock
            // the same activity.
            synchronized (activity) {
                Dialog progressDialog = activity.progressDialog;
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    activity.progressDialog = null;
                }
            }
            recordingsFragment.recordingsList.post(new ConnectedDeviceExpander(recordingsFragment));
        }
    }
}
