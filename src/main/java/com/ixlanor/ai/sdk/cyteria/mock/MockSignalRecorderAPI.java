/*
 * Records in a folder on the calling thread. Its state is the directory from the last
 * enableRecording, the stream being recorded and that stream's start time. Every catalog change
 * reads the JSON file fresh, edits it and writes it back, so the list of streams lives in the
 * file, not in memory. The expected order is enableRecording, then disableRecording, then any
 * rename or tag, and optionally discardLastRecording. Rename, tag and discard act on the last
 * stream in the catalog, and when no directory is set they only report. Discard and cleanup clear
 * the directory.
 */
package com.ixlanor.ai.sdk.cyteria.mock;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.ixlanor.ai.sdk.cyteria.ISignalRecorderAPI;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * Every call succeeds at once on the calling thread and reports the path given to the last
 * enableRecording. It writes what the native recorder writes in that folder: one stream folder
 * "Stream_N" per recording (renamed "Stream_N#name" by renameLastRecording) holding its signal
 * file, and the catalog "Phasors_&lt;folder&gt;.json", a JSON map of "Stream_N" entries each with
 * its "Tags" ("Recording" is "Done" once disabled; "rename" and the tags given). A null callback
 * is allowed everywhere.
 */
public class MockSignalRecorderAPI implements ISignalRecorderAPI
{
    /**
     * Set by enableRecording and kept after disableRecording. Once discardLastRecording or cleanup
     * clears it, rename, tag and discard skip their file work and report null.
     */
    private String _dirPath;
    /** The stream being recorded, or null. */
    private String _recording;
    /**
     * The start time in milliseconds, written as the start line of the signal file.
     */
    private long _startTime;

    @Override
    public void disableRecording(SignalRecordingCallback callback)
    {
        // Only an active stream is written; otherwise the call just reports.
        if (_recording != null)
        {
            String stream = _recording;
            // Cleared before writing, so a failed write still ends the recording. The catalog then
            // keeps "Started", and onError(1) is the only report.
            _recording = null;
            File folder = new File(_dirPath, stream);
            // The stream folder is first created here, when recording stops.
            folder.mkdirs();
            try (Writer out = new FileWriter(new File(folder, "Signals.txt")))
            {
                // For example "start=1000\nstop=4000\n", both in milliseconds.
                out.write("start=" + _startTime + "\nstop=" + System.currentTimeMillis() + "\n");
            }
            catch (IOException e)
            {
                if (callback != null)
                {
                    callback.onError(1);
                }
                return;
            }
            JsonObject catalog = readCatalog();
            tags(catalog, stream).addProperty("Recording", "Done");
            writeCatalog(catalog);
        }
        // The path stays for the rename, tag and discard of this recording, as in the SDK.
        if (callback != null)
        {
            callback.onSuccess(_dirPath);
        }
    }

    @Override
    public void discardLastRecording(SignalRecordingCallback callback)
    {
        if (_dirPath != null)
        {
            JsonObject catalog = readCatalog();
            String last = lastStream(catalog);
            if (last != null)
            {
                // streamFolder gives the renamed folder when there is one, for example Stream_2#A,
                // so a renamed stream is deleted too.
                deleteRecursively(new File(_dirPath, streamFolder(catalog, last)));
                catalog.remove(last);
                writeCatalog(catalog);
            }
        }
        if (callback != null)
        {
            callback.onSuccess(_dirPath);
        }
        // Cleared after the callback, so the callback still receives the directory of the
        // discarded recording.
        _dirPath = null;
    }

    @Override
    public void enableRecording(String dirPath, boolean createUniqueFolder, boolean hashMode, SignalRecordingCallback callback)
    {
        _dirPath = dirPath;
        new File(dirPath).mkdirs();
        JsonObject catalog = readCatalog();
        // Picks the lowest free index. With Stream_1 and Stream_3 in the catalog the new stream is
        // Stream_2, which JsonObject adds after Stream_3 in key order, so lastStream still picks
        // it.
        int index = 1;
        while (catalog.has("Stream_" + index))
        {
            index++;
        }
        _recording = "Stream_" + index;
        _startTime = System.currentTimeMillis();
        // The entry is written at once with "Started", so rename and tag can find the stream
        // before it is disabled.
        tags(catalog, _recording).addProperty("Recording", "Started");
        writeCatalog(catalog);
        if (callback != null)
        {
            callback.onSuccess(_dirPath);
        }
    }

    @Override
    public void renameLastRecording(String newName, String grades, SignalRecordingCallback callback)
    {
        // The new name is the second argument (the first is the tag's key, "rename").
        if (_dirPath != null)
        {
            JsonObject catalog = readCatalog();
            String last = lastStream(catalog);
            if (last != null)
            {
                // The folder is taken before the rename tag is set; afterwards streamFolder gives
                // the new name. For example, Stream_1 with "A" moves to Stream_1#A, and a second
                // rename to "B" moves Stream_1#A to Stream_1#B.
                File folder = new File(_dirPath, streamFolder(catalog, last));
                tags(catalog, last).addProperty("rename", grades);
                folder.renameTo(new File(_dirPath, streamFolder(catalog, last)));
                writeCatalog(catalog);
            }
        }
        if (callback != null)
        {
            callback.onSuccess(_dirPath);
        }
    }

    @Override
    public void tagLastRecording(String tag, String cycleId, SignalRecordingCallback callback)
    {
        if (_dirPath != null)
        {
            JsonObject catalog = readCatalog();
            String last = lastStream(catalog);
            if (last != null)
            {
                // The tag becomes a key with cycleId as its value, so tagging the same key again
                // replaces the earlier value.
                tags(catalog, last).addProperty(tag, cycleId);
                writeCatalog(catalog);
            }
        }
        if (callback != null)
        {
            callback.onSuccess(_dirPath);
        }
    }

    @Override
    public void cleanup()
    {
        // No file is touched, so an active stream keeps "Started" in the catalog and gets no
        // signal file.
        _dirPath = null;
        _recording = null;
    }

    private File catalogFile()
    {
        // For example, directory /data/rec gives /data/rec/Phasors_rec.json.
        return new File(_dirPath, "Phasors_" + new File(_dirPath).getName() + ".json");
    }

    private JsonObject readCatalog()
    {
        File file = catalogFile();
        if (file.exists())
        {
            try (Reader in = new FileReader(file))
            {
                // An empty file parses to null and is treated like a missing one.
                JsonObject catalog = new Gson().fromJson(in, JsonObject.class);
                if (catalog != null)
                {
                    return catalog;
                }
            }
            catch (IOException | RuntimeException e)
            {
                // An unreadable catalog starts again empty.
            }
        }
        return new JsonObject();
    }

    private void writeCatalog(JsonObject catalog)
    {
        try (Writer out = new FileWriter(catalogFile()))
        {
            new GsonBuilder().setPrettyPrinting().create().toJson(catalog, out);
        }
        catch (IOException e)
        {
            // Wrapped as unchecked, so a write failure reaches the caller as an exception rather
            // than through the callback.
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject tags(JsonObject catalog, String stream)
    {
        // Creates an entry with empty Tags when missing. This changes the catalog, so even
        // streamFolder can add an entry.
        if (!catalog.has(stream))
        {
            JsonObject entry = new JsonObject();
            entry.add("Tags", new JsonObject());
            catalog.add(stream, entry);
        }
        return catalog.getAsJsonObject(stream).getAsJsonObject("Tags");
    }

    /** The last stream in the catalog, or null. */
    private static String lastStream(JsonObject catalog)
    {
        String last = null;
        // Follows the catalog's key order and keeps the last key starting with "Stream_"; any
        // other key is skipped.
        for (String key : catalog.keySet())
        {
            if (key.startsWith("Stream_"))
            {
                last = key;
            }
        }
        return last;
    }

    private static String streamFolder(JsonObject catalog, String stream)
    {
        JsonObject tags = tags(catalog, stream);
        // For example, Stream_3 with rename "A" maps to Stream_3#A; without a rename the folder is
        // plain Stream_3.
        return tags.has("rename") ? stream + "#" + tags.get("rename").getAsString() : stream;
    }

    private static void deleteRecursively(File file)
    {
        // listFiles gives null for a plain file or a missing path. Children are deleted first
        // because File.delete fails on a non-empty directory.
        File[] children = file.listFiles();
        if (children != null)
        {
            for (File child : children)
            {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
