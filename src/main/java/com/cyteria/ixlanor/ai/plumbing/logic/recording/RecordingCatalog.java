/*
 * Reads a device's JSON catalog file with Gson and turns its entries into stream records. Each key
 * starting with Stream_ becomes a record whose path is the device folder plus the key, with '#'
 * and the rename tag appended when present. The FILE_VERSION and Folder-type keys fill two string
 * fields. The file is parsed again on every getStreams or getLatestStreamRecord call, so results
 * follow its current content.
 */
package com.cyteria.ixlanor.ai.plumbing.logic.recording;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.cyteria.ixlanor.ai.plumbing.logic.recording.catalogentities.CatalogTag;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class RecordingCatalog {
    public static final String CATALOG_FILE_NAME_PREFIX = "Phasors_";

    private static final String STREAM_KEY_NAME_PREFIX = "Stream_";
    private static final String FOLDER_TYPE_KEY_NAME = "Folder-type";
    private static final String FILE_VERSION_KEY_NAME = "FILE_VERSION";
    public static final char STREAM_RENAME_SEPARATOR = '#';

    private String _fileVersion;
    private String _folderType;

    private final String _deviceId;

    private final String _absolutePath;
    private final String _deviceFilePath;

    /**
     * Null until a parse succeeds. An unreadable or missing catalog leaves the previous list in
     * place.
     */
    private List<RecorderStreamRecord> _streams;

    public RecordingCatalog(String catalogAbsolutePath, String deviceId, String deviceFilePath) {
        this._absolutePath = catalogAbsolutePath;
        this._deviceId = deviceId;
        this._deviceFilePath = deviceFilePath;
    }

    private LinkedTreeMap<String, Object> readCatalogData() {
        final Gson gson = new Gson();

        LinkedTreeMap<String, Object> map = null;

        // Any failure, such as a missing file or malformed JSON, is printed and yields null.
        try (FileReader fileReader = new FileReader(_absolutePath)) {
            map = gson.fromJson(fileReader, LinkedTreeMap.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return map;
    }

    private void parseCatalog() {
        LinkedTreeMap<String, Object> map = readCatalogData();

        if (map != null) {
            // A fresh list for each parse, so repeated calls do not duplicate entries.
            _streams = new ArrayList<RecorderStreamRecord>();

            Set<String> keys = map.keySet();
            for (String key : keys) {
                if (key.startsWith(STREAM_KEY_NAME_PREFIX)) {
                    CatalogTag tags = getStreamTagsFromMap(map, key);
                    String absoluteFilePath = getStreamAbsoluteFilePathFromMapKey(key);

                    String rename = tags.getRename();
                    if (rename != null) {
                        // Example: folder /d, key Stream_3 and rename X give /d/Stream_3#X.
                        absoluteFilePath += STREAM_RENAME_SEPARATOR + rename;
                    }

                    RecorderStreamRecord streamRecord = new RecorderStreamRecord(absoluteFilePath, _deviceId, tags);
                    _streams.add(streamRecord);
                } else if (key.equals(FILE_VERSION_KEY_NAME)) {
                    // These casts assume the values are JSON strings; a number or object here
                    // throws ClassCastException.
                    _fileVersion = (String) map.get(key);
                } else if (key.equals(FOLDER_TYPE_KEY_NAME)) {
                    _folderType = (String) map.get(key);
                }
            }
        }
    }

    public void cleanInvalidStreams() {
        LinkedTreeMap<String, Object> map = readCatalogData();

        if (map != null) {
            Set<String> keys = map.keySet();
            for (String key : keys) {
                if (key.startsWith(STREAM_KEY_NAME_PREFIX)) {
                    CatalogTag tags = getStreamTagsFromMap(map, key);
                    String absoluteFilePath = getStreamAbsoluteFilePathFromMapKey(key);

                    String rename = tags.getRename();
                    // Only entries without a rename tag are deleted, at the plain path built from
                    // the key. Renamed entries are kept.
                    if (rename == null) {
                        deleteRecursive(absoluteFilePath);
                    }
                }
            }
        }
    }

    /**
     * Depth-first: children are removed before the folder itself, because a non-empty directory
     * cannot be deleted. Returns the result of the last delete, or false if the path did not
     * exist.
     */
    private boolean deleteRecursive(String path) {
        File fileOrDirectory = new File(path);
        boolean result = false;
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isDirectory()) {
                String[] children = fileOrDirectory.list();
                if (children != null) {
                    for (String child : children) {
                        deleteRecursive(fileOrDirectory.getPath() + File.separator + child);
                    }
                }
                result = fileOrDirectory.delete();
            } else {
                result = fileOrDirectory.delete();
            }
        }

        return result;
    }

    private CatalogTag getStreamTagsFromMap(LinkedTreeMap<String, Object> map, String key){
        final Gson gson = new Gson();

        // Gson first read the entry as a generic map, so its Tags value is turned back into JSON
        // and parsed as CatalogTag. This assumes each stream entry is a JSON object.
        LinkedTreeMap<String, Object> streamData = (LinkedTreeMap<String, Object>) map.get(key);

        Object tagsObject = streamData.get("Tags");
        String tagsJsonObject = gson.toJson(tagsObject);

        return gson.fromJson(tagsJsonObject, CatalogTag.class);
    }

    private String getStreamAbsoluteFilePathFromMapKey(String key) {
        return _deviceFilePath + File.separator + key;
    }

    public List<RecorderStreamRecord> getStreams() {
        parseCatalog();

        return _streams;
    }

    public String getDeviceId() {
        return _deviceId;
    }

    public RecorderStreamRecord getLatestStreamRecord() {
        parseCatalog();

        if (_streams != null) {
            // Walks from the end, so the last entry in file order whose Recording tag is "Done"
            // wins. Gson's LinkedTreeMap keeps the file's key order.
            for (int i=_streams.size()-1; i>=0; i--) {
                RecorderStreamRecord streamRecord = _streams.get(i);
                String recording = streamRecord.getTags().getRecording();
                if (recording != null && recording.equals("Done")) {
                    return streamRecord;
                }
            }
        }

        return null;
    }

    public String getAbsolutePath() {
        return _absolutePath;
    }
}
