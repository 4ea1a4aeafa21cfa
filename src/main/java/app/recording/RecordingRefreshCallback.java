/*
 * Relays the SDK's result for an operation on the last recording. On success it refreshes the
 * owner's currentRecording from disk, then forwards the result to the callback field when that
 * field is set.
 */
package app.recording;

import com.ixlanor.ai.sdk.cyteria.ISignalRecorderAPI.SignalRecordingCallback;

public final class RecordingRefreshCallback implements SignalRecordingCallback {
        public final SignalRecorder owner;
        public final SignalRecordingCallback callback;

        public RecordingRefreshCallback(SignalRecorder owner) {
            this.owner = owner;
            callback = null;
        }

        @Override
        public void onError(int errorCode) {
            if (callback != null) callback.onError(errorCode);
        }

        @Override
        public void onSuccess(String filePath) {
            /* Update reference to current recording */
            SignalRecorder srec = owner;
            // If no session matches, the previous currentRecording stays; a session without a Done
            // stream sets it to null.
            PhasorSession session = RecordingFinder.findSession(srec.folderPath, filePath, srec.name);
            if (session != null) srec.currentRecording = session.findDoneStream();
            if (callback != null) {
                callback.onSuccess(filePath);
            }
        }
    }
