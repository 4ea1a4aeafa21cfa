/*
 * Represents one session folder and its Phasors_ JSON file. loadStreams parses that file, turns
 * each Stream_ entry's Tags into a ScanReport, and rebuilds the streams list as Recording objects
 * with paths under the session folder. findDoneStream reloads the list and then picks a stream by
 * its recording tag. deleteRecursively is a standalone helper that removes a file or folder tree.
 */
package app.recording;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Set;

import report.ScanReport;

public final class PhasorSession {

    public final String path, folder, name;
    public ArrayList<Recording> streams;

    public PhasorSession(String path, String name, String folder) {
        this.path = path;
        this.name = name;
        this.folder = folder;
    }

    public static void deleteRecursively(String path) {
        File fileOrDirectory = new File(path);
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isDirectory()) {
                String[] children = fileOrDirectory.list();
                if (children != null)
                    for (String child : children) {
                        // Children are removed first because a directory must be empty before
                        // File.delete can remove it.
                        deleteRecursively(fileOrDirectory.getPath() + File.separator + child);
                    }
                fileOrDirectory.delete();
            } else fileOrDirectory.delete();
        }
    }

    /* Reads the Phasors_ file as a JSON map; recordings are its "Stream_" entries,
     * each holding a "Tags" object. Returns null when the file cannot be read. */
    public LinkedTreeMap<String, Object> readTagMap() {
        // noinspection unchecked
        Gson gson = new Gson();
        LinkedTreeMap<String, Object> map = null;
        // Gson reads the whole document as nested maps; on any read or parse error the exception
        // is printed and the result stays null.
        try (FileReader fr = new FileReader(path)) {
            map = gson.fromJson(fr, LinkedTreeMap.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    public void loadStreams() {
        LinkedTreeMap<String, Object> map = readTagMap();
        // An unreadable file leaves streams unchanged, possibly still null.
        if (map == null) return;
        // The list is rebuilt on every call, so Recording objects from earlier calls are not
        // updated.
        streams = new ArrayList<>();
        Set<String> keySet = map.keySet();
        for (String key : keySet) {
            if (!key.startsWith("Stream_")) continue;
            Gson gson = new Gson();
            // Each Stream_ value must be a JSON object holding a Tags object; the tags are
            // serialized again and parsed to turn the generic map into a ScanReport.
            LinkedTreeMap<String, Object> treeMap = (LinkedTreeMap<String, Object>) map.get(key);
            String tagsString = gson.toJson(treeMap.get("Tags"));
            ScanReport tags = gson.fromJson(tagsString, ScanReport.class);
            // Recording path: <folder>/Stream_N, with "#<rename>" appended when renamed
            String path = folder + File.separator + key;
            String rename = tags.getRename();
            // For folder /s/Run, key Stream_2 and rename A, the path becomes /s/Run/Stream_2#A.
            if (rename != null) path += "#" + rename;
            Recording stream = new Recording();
            stream.path = path;
            stream.name = name;
            stream.tags = tags;
            stream.syncState = DeviceLinkManager.SyncState.NOT_SYNCED;
            streams.add(stream);
        }
    }

    public Recording findDoneStream() {
        loadStreams();
        if (streams != null)
            for (int i = streams.size() - 1; i >= 0; i--) {
                Recording stream = streams.get(i);
                String rec = stream.tags.getRecording();
                if (rec != null && rec.equals("Done")) return stream;
            }
        return null;
    }

}
