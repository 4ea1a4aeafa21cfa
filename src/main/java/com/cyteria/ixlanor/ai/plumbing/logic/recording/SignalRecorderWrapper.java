/*
 * Wraps one signal recorder and lets only the stream that last enabled recording control it.
 * enableRecording makes the given stream current. Disable, discard, tag and rename are forwarded
 * only for that same stream; any other stream gets onError(0) at once. The current stream is never
 * cleared, so it stays set after disabling.
 */
package com.cyteria.ixlanor.ai.plumbing.logic.recording;

import android.content.Context;

import com.ixlanor.ai.sdk.cyteria.ISignalRecorderAPI;

public class SignalRecorderWrapper {

    private final ISignalRecorderAPI _signalRecorder;
    private RecorderStream _currentStream;
    private Context _context;

    public SignalRecorderWrapper(Context context, ISignalRecorderAPI signalRecorder) {
        this._context = context;
        this._signalRecorder = signalRecorder;
    }

    /**
     * Builds a stream tied to this wrapper. It does not become current until its start is called.
     */
    public RecorderStream buildStream(String deviceId) {
        return new RecorderStream(_context, deviceId, this);
    }

    void enableRecording(RecorderStream stream, String deviceId, boolean saveCalibrationData, boolean saveRawData, final ISignalRecorderAPI.SignalRecordingCallback callback) {
        // Set before the recorder call, so the stream counts as current even if enabling fails.
        this._currentStream = stream;
        _signalRecorder.enableRecording(deviceId, saveCalibrationData, saveRawData, callback);
    }

    void disableRecording(RecorderStream stream, final ISignalRecorderAPI.SignalRecordingCallback callback) {
        if (isCurrentStream(stream)) {
            _signalRecorder.disableRecording(callback);
        } else {
            if (callback != null) {
                // Error code 0 here means the call came from a stream that is not current.
                callback.onError(0);
            }
        }
    }

    void discardLastRecording(RecorderStream stream, final ISignalRecorderAPI.SignalRecordingCallback callback) {
        if (isCurrentStream(stream)) {
            _signalRecorder.discardLastRecording(callback);
        } else {
            if (callback != null) {
                callback.onError(0);
            }
        }
    }

    void tagLastRecording(RecorderStream stream, String tagKey, String tagVal, final ISignalRecorderAPI.SignalRecordingCallback callback) {
        if (isCurrentStream(stream)) {
            _signalRecorder.tagLastRecording(tagKey, tagVal, callback);
        } else {
            if (callback != null) {
                callback.onError(0);
            }
        }
    }

    void renameLastRecording(RecorderStream stream, String tagKey, String tagVal, final ISignalRecorderAPI.SignalRecordingCallback callback) {
        if (isCurrentStream(stream)) {
            _signalRecorder.renameLastRecording(tagKey, tagVal, callback);
        } else {
            if (callback != null) {
                callback.onError(0);
            }
        }
    }

    public RecorderStream getCurrentStream() {
        return _currentStream;
    }

    private boolean isCurrentStream(RecorderStream stream) {
        // Compares by reference, so only the exact object passed to enableRecording passes.
        return _currentStream != null && _currentStream == stream;
    }
}
