/*
 * Drives the recorder SDK held by a shared RecorderSession for one named session. enableRecording
 * claims the holder by storing itself as pending and starts recording into a folder under
 * CyteriaRecordings. Discard, rename, disable and tag check that claim; when another recorder, or
 * none, holds it, they report onError(0) without calling the SDK. After a rename, disable or tag
 * succeeds, currentRecording is reloaded from the session's Phasors_ file through findSession and
 * findDoneStream.
 */
package app.recording;

import android.content.Context;

import com.ixlanor.ai.sdk.cyteria.ISignalRecorderAPI;
import com.ixlanor.ai.sdk.cyteria.ISignalRecorderAPI.SignalRecordingCallback;

import java.io.File;
import java.util.Objects;

/**
 * Responsible for managing recordings.
 * */
public final class SignalRecorder {

    public final Context context;
    public final String name;
    public final String folderPath;
    public final RecorderSession recorderHolder;
    public final RecordingFinder finder;
    public Recording currentRecording;

    public SignalRecorder(Context context, String name, RecorderSession user) {
        this.context = context;
        this.name = name;
        // Ends with a separator, as findSession requires of its container folder.
        folderPath = context.getExternalFilesDir(null) + File.separator;
        recorderHolder = user;
        finder = new RecordingFinder();
        Objects.toString(context.getExternalFilesDir(null));
    }

    public void discardLastRecording(SignalRecordingCallback passedCallback) {
        ISignalRecorderAPI sdk = recorderHolder.recorder;
        if (recorderHolder.pending == null || recorderHolder.pending != this) {
            // The callback may be null here; error 0 signals that this recorder does not hold the
            // SDK.
            if (passedCallback != null) passedCallback.onError(0);
            return;
        }
        sdk.discardLastRecording(passedCallback);
    }

    public void renameLastRecording(@SuppressWarnings("SameParameterValue") int nameRes, String fileName, SignalRecordingCallback callback) {
        // Example: a string resource Scan and fileName A1 give Scan-A1.
        String targetName = context.getString(nameRes) + '-' + fileName;
        SignalRecordingCallback passedCallback = new SignalRecordingCallback() {
            @Override
            public void onSuccess(String filePath) {
                /* Update reference to current recording */
                PhasorSession session = RecordingFinder.findSession(folderPath, filePath, name);
                // Refreshed before forwarding, so the caller's callback already sees the updated
                // currentRecording.
                if (session != null) currentRecording = session.findDoneStream();
                if (callback != null) callback.onSuccess(filePath);
            }
            @Override
            public void onError(int errorCode) {
                if (callback != null) callback.onError(errorCode);
            }
        };
        ISignalRecorderAPI sdk = recorderHolder.recorder;
        if (recorderHolder.pending == null || recorderHolder.pending != this) {
            passedCallback.onError(0);
            return;
        }
        sdk.renameLastRecording("rename", targetName, passedCallback);
    }

    public void enableRecording(SignalRecordingCallback callback) {
        // The claim comes first, so a recorder enabled later takes over, and this one's other
        // calls then fail with error 0.
        recorderHolder.pending = this;
        // <external dir>/CyteriaRecordings/<name>, the same layout findSession searches.
        String path = recorderHolder.context.getExternalFilesDir(null) + File.separator +
                "CyteriaRecordings" + File.separator + name;
        recorderHolder.recorder.enableRecording(path, false, true, callback);
    }

    public void disableRecording(StatusListener listener) {
        SignalRecordingCallback callback = new SignalRecordingCallback() {
            @Override
            public void onSuccess(String filePath) {
                /* Update reference to current recording */
                PhasorSession session = RecordingFinder.findSession(folderPath, filePath, name);
                if (session != null) currentRecording = session.findDoneStream();
                /* File validation */
                if (listener != null) {
                    // The path may carry a #rename suffix, so the check looks for that exact name;
                    // a missing session or Done stream also counts as a missing file.
                    boolean fileExists = currentRecording != null && new File(currentRecording.path).exists();
                    if (fileExists) listener.onComplete();
                    else listener.onStateChanged(0); // Missing file
                }
            }
            @Override
            public void onError(int errorCode) {
                if (listener != null) listener.onStateChanged(errorCode);
            }
        };
        ISignalRecorderAPI sdk = recorderHolder.recorder;
        if (recorderHolder.pending == null || recorderHolder.pending != this) {
            callback.onError(0);
            return;
        }
        sdk.disableRecording(callback);
    }

    public void tagRecording(String key, String value) {
        // A null value is dropped without any callback.
        if (value == null) return;
        RecordingRefreshCallback callback = new RecordingRefreshCallback(this);
        ISignalRecorderAPI sdk = recorderHolder.recorder;
        if (recorderHolder.pending == null || recorderHolder.pending != this) {
            callback.onError(0);
            return;
        }
        sdk.tagLastRecording(key, value, callback);
    }

}
