/*
 * Wraps the native signal recording calls: each operation posts a Runnable to the context's
 * handler and runs the native call there. When a callback is given, a result of 0 goes to
 * onSuccess with the current recordings directory, and any other result goes to onError with that
 * code. The directory path is the only state shared between operations: enableRecording sets it,
 * while discardLastRecording and cleanup clear it.
 */
package com.ixlanor.ai.sdk.cyteria.scan;

import com.ixlanor.ai.sdk.cyteria.ISignalRecorderAPI;
import com.ixlanor.ai.sdk.cyteria.ICyteriaAPI;
import com.ixlanor.ai.sdk.cyteria.ICyteriaContext;

import java.io.File;

public class SignalRecorderAPI implements ISignalRecorderAPI {

    /**
     * Written by posted tasks and by cleanup on the caller's thread; it is null before
     * enableRecording runs, and success callbacks then receive null.
     */
    public String _recordingsDirPath;
    private final ICyteriaContext _handler;
    private final ICyteriaAPI _cyteriaAPI;

    public SignalRecorderAPI(ICyteriaAPI cyteriaAPI, ICyteriaContext handler) {
        _cyteriaAPI = cyteriaAPI;
        _handler = handler;
    }

    @Override
    public void disableRecording(final SignalRecordingCallback cb) {
        _handler.post(new Runnable() {
            @Override
            public void run() {
                // Disabling keeps the directory path, so a later success callback still reports
                // it.
                int result = _cyteriaAPI.disableRecordingNative();
                if (cb != null) {
                    if (result == 0) {
                        cb.onSuccess(_recordingsDirPath);

                    } else {
                        cb.onError(result);
                    }
                }
            }
        });
    }

    @Override
    public void discardLastRecording(final SignalRecordingCallback cb) {
        _handler.post(new Runnable() {
            @Override
            public void run() {
                int result = _cyteriaAPI.discardLastRecordingNative();
                if (cb != null) {
                    if (result == 0) {
                        cb.onSuccess(_recordingsDirPath);

                    } else {
                        cb.onError(result);
                    }
                }
                // Cleared after the callback, whatever the result, so this callback still gets the
                // path while later ones get null until enableRecording runs again.
                _recordingsDirPath = null;
            }
        });
    }

    @Override
    public void enableRecording(final String recordingsDirPath, final boolean isEnabled, final boolean doRecordPhasors, final SignalRecordingCallback cb) {
        _handler.post(new Runnable() {
            @Override
            public void run() {
                // The path is stored before the native call, so it stays set even when enabling
                // fails; it must be non-null, because new File(null) throws NullPointerException
                // inside the posted task.
                _recordingsDirPath = recordingsDirPath;

                // need to make sure dir exists
                File dir = new File(_recordingsDirPath);
                // mkdirs also creates missing parent directories and leaves an existing directory
                // as it is.
                dir.mkdirs();
                int result = _cyteriaAPI.enableRecordingNative(_recordingsDirPath, isEnabled, doRecordPhasors);
                if (cb != null) {
                    if (result == 0) {
                        cb.onSuccess(_recordingsDirPath);

                    } else {
                        cb.onError(result);
                    }
                }
            }
        });
    }

    @Override
    public void renameLastRecording(final String recordingFilename, final String newRecordingName, final SignalRecordingCallback cb) {
        _handler.post(new Runnable() {
            @Override
            public void run() {
                int result = _cyteriaAPI.renameLastRecordingNative(recordingFilename, newRecordingName);
                if (cb != null) {
                    if (result == 0) {
                        // Success reports the recordings directory, not the new recording name.
                        cb.onSuccess(_recordingsDirPath);

                    } else {
                        cb.onError(result);
                    }
                }
            }
        });
    }

    @Override
    public void tagLastRecording(final String recordingFilename, final String userTag, final SignalRecordingCallback cb) {
        _handler.post(new Runnable() {
            @Override
            public void run() {
                int result = _cyteriaAPI.tagLastRecordingNative(recordingFilename, userTag);
                if (cb != null) {
                    if (result == 0) {
                        cb.onSuccess(_recordingsDirPath);

                    } else {
                        cb.onError(result);
                    }
                }
            }
        });

    }

    @Override
    public void cleanup(){
        // Runs directly instead of being posted, so an enableRecording task still pending on the
        // handler sets the path again when it runs.
        _recordingsDirPath = null;
    }
}
