package com.ixlanor.ai.sdk.cyteria.mock;

import com.ixlanor.ai.sdk.cyteria.ISignalRecorderAPI;

/**
 * Every call succeeds at once on the calling thread and reports the path given to the last
 * enableRecording. Nothing is written. A null callback is allowed everywhere.
 */
public class MockSignalRecorderAPI implements ISignalRecorderAPI
{
    private String _dirPath;


    @Override
    public void disableRecording(SignalRecordingCallback callback)
    {
        // The callback receives the path before it is cleared. Later callbacks get null until
        // enableRecording is called again.
        if (callback != null)
        {
            callback.onSuccess(_dirPath);
        }
        _dirPath = null;
    }

    @Override
    public void discardLastRecording(SignalRecordingCallback callback)
    {
        if (callback != null)
        {
            callback.onSuccess(_dirPath);
        }
        _dirPath = null;
    }

    @Override
    public void enableRecording(String dirPath, boolean createUniqueFolder, boolean hashMode, SignalRecordingCallback callback)
    {
        // createUniqueFolder and hashMode are ignored; the path is reported exactly as given.
        _dirPath = dirPath;
        if (callback != null)
        {
            callback.onSuccess(_dirPath);
        }
    }

    @Override
    public void renameLastRecording(String newName, String grades, SignalRecordingCallback callback)
    {
        // newName and grades are ignored; the current path is reported unchanged.
        if (callback != null)
        {
            callback.onSuccess(_dirPath);
        }

    }


    @Override
    public void tagLastRecording(String tag, String cycleId, SignalRecordingCallback callback)
    {

        if (callback != null)
        {
            callback.onSuccess(_dirPath);
        }

    }

    @Override
    public void cleanup()
    {

    }
}
