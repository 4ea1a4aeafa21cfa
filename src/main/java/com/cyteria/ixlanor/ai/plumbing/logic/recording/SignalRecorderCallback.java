/*
 * Receives start, stop and failure events from a RecorderStream, with an error code on failure.
 */
package com.cyteria.ixlanor.ai.plumbing.logic.recording;

public interface SignalRecorderCallback {
    void onRecordStarted(RecorderStream recorderStream);

    void onRecordStopped(RecorderStream recorderStream);

    void onRecordFailed(RecorderStream recorderStream, int errorCode);
}
