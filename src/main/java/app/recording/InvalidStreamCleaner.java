/*
 * Walks every session under the manager's directory once, on the executor DeviceLinkManager's
 * constructor submits it to.
 */
package app.recording;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import report.ScanReport;

import java.io.File;

/**
 * Deletes from disk every stream whose stored Tags carry no rename (never saved under a name).
 */
public final class InvalidStreamCleaner implements Runnable {
    public final DeviceLinkManager manager;

    public InvalidStreamCleaner(DeviceLinkManager manager) {
        this.manager = manager;
    }

    @Override // java.lang.Runnable
    public final void run() {
        for (PhasorSession phasorsSession : RecordingFinder.listSessions(this.manager.directory)) {
            // A session with no readable tag map is skipped whole.
            LinkedTreeMap<String, Object> tagsMap = phasorsSession.readTagMap();
            if (tagsMap != null) {
                for (String key : tagsMap.keySet()) {
                    if (key.startsWith("Stream_")) {
                        Gson gson = new Gson();
                        // Writes the Stream_ entry's "Tags" value to JSON and reads it back,
                        // turning Gson's generic map into a ScanReport.
                        ScanReport tags = gson.fromJson(gson.toJson(((LinkedTreeMap) tagsMap.get(key)).get("Tags")), ScanReport.class);
                        // The map key also serves as the stream's folder name inside the session,
                        // e.g. key Stream_1 gives folder/Stream_1.
                        String streamPath = phasorsSession.folder + File.separator + key;
                        if (tags.getRename() == null) {
                            PhasorSession.deleteRecursively(streamPath);
                        }
                    }
                }
            }
        }
    }
}
