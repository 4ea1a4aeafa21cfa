/*
 * Controls signal recording: enable, rename, tag, discard and disable each report their result
 * through a callback, and cleanup stands apart.
 */
package com.ixlanor.ai.sdk.cyteria;

public interface ISignalRecorderAPI {
    void enableRecording(String name, boolean append, boolean splitByRecordings, SignalRecordingCallback callback);

    void renameLastRecording(String newName, String previousRecordingId, SignalRecordingCallback callback);

    void tagLastRecording(String tag, String recordingId, SignalRecordingCallback callback);

    void discardLastRecording(SignalRecordingCallback callback);

    void disableRecording(SignalRecordingCallback callback);

    void cleanup();

    /**
     * Success carries a recording ID, and failure carries an int error code.
     */
    interface SignalRecordingCallback {
        void onSuccess(String recordingId);

        void onError(int errorCode);
    }
}
