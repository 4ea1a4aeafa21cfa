/*
 * Represents one device's recording session and sends start, stop, tag, rename and delete requests
 * through a shared SignalRecorderWrapper. The wrapper forwards them only while this stream is its
 * current one, so start must be called first. After a successful stop, tag or rename, the device's
 * catalog is reread from storage and its latest finished entry is cached as the stream record.
 * stop then tells a SignalRecorderCallback whether that record exists on disk.
 */
package com.cyteria.ixlanor.ai.plumbing.logic.recording;

import android.content.Context;

import com.ixlanor.ai.sdk.cyteria.ISignalRecorderAPI;

import java.io.File;

public class RecorderStream {
    private final Context _context;

    private final String _deviceId;

    private final SignalRecorderWrapper _signalRecorderWrapper;

    private final RecordingCatalogRetriever _catalogRetriever;

    private static final String MAT_FILE_SUFFIX = ".mat";
    private static final long MAT_FILE_MAX_SIZE = 200*1024; // 200KB

    /**
     * Error code passed to onRecordFailed when the record file exists but isValid rejects it. stop
     * passes 0 instead when no record file is found.
     */
    public static final int RECORDING_FAILED_INVALID_DATA = 2;

    /**
     * Cached from the catalog after each successful stop, tag or rename. It stays null until then,
     * or while no device catalog is found.
     */
    private RecorderStreamRecord _recorderStreamRecord;

    public RecorderStream(Context context, String deviceId, SignalRecorderWrapper signalRecorderWrapper) {
        this._context = context;
        this._deviceId= deviceId;
        this._signalRecorderWrapper = signalRecorderWrapper;
        this._catalogRetriever = new RecordingCatalogRetriever();
    }

    /**
     * This method will start a recording stream
     * @param callback the callback to be called when we finish to enable the recording
     */
    public void start(final ISignalRecorderAPI.SignalRecordingCallback callback) {
        // Calibration data off, raw data on. The wrapper marks this stream current before it calls
        // the recorder.
        _signalRecorderWrapper.enableRecording(this, _deviceId, false, true, callback);
    }

    /**
     * This method will stop a recording stream. If you want to know that recording has finished - use the callback
     * @param cb the callback to be called when we finished recording. Here we perform checks that the recording
     *           was valid after all.
     */
    public void stop(final SignalRecorderCallback cb) {
        _signalRecorderWrapper.disableRecording(this, new ISignalRecorderAPI.SignalRecordingCallback() {
            @Override
            public void onError(int i) {
                // Any error from the wrapper, including code 0 when this stream is not current,
                // goes straight to onRecordFailed.
                if (cb != null) {
                    cb.onRecordFailed(RecorderStream.this, i);
                }
            }

            @Override
            public void onSuccess(String path) {
                // The catalog is reread because the recorder has just finished writing. If no
                // catalog is found, the previously cached record stays.
                final RecordingCatalog recordingCatalog = _catalogRetriever.getCatalogFromDeviceId(_deviceId);
                if (recordingCatalog != null) {
                    _recorderStreamRecord = recordingCatalog.getLatestStreamRecord();
                }

                if (cb != null) {
                    // Fails with code 0 when no record was found or its path does not exist on
                    // disk. Otherwise isValid decides between stopped and invalid data.
                    if (!isStreamExists()) {
                        cb.onRecordFailed(RecorderStream.this, 0);
                    } else if (isValid()) {
                        cb.onRecordStopped(RecorderStream.this);
                    } else {
                        cb.onRecordFailed(RecorderStream.this, RECORDING_FAILED_INVALID_DATA);
                    }
                }
            }
        });
    }

    /**
     * A null tagVal does nothing, and the callback is not called in that case.
     */
    public void tag(String tagKey, String tagVal, final ISignalRecorderAPI.SignalRecordingCallback cb) {
        if (tagVal != null) {
            _signalRecorderWrapper.tagLastRecording(this, tagKey, tagVal, new ISignalRecorderAPI.SignalRecordingCallback() {
                @Override
                public void onError(int i) {
                    if (cb != null) {
                        cb.onError(i);
                    }
                }

                @Override
                public void onSuccess(String path) {
                    final RecordingCatalog recordingCatalog = _catalogRetriever.getCatalogFromDeviceId(_deviceId);
                    if (recordingCatalog != null) {
                        _recorderStreamRecord = recordingCatalog.getLatestStreamRecord();
                    }

                    if (cb != null) {
                        cb.onSuccess(path);
                    }
                }
            });
        }
    }

    public void rename(int patch_code, String folder, final ISignalRecorderAPI.SignalRecordingCallback cb) {
        // patch_code must be a string resource id. For example, a resource resolving to "A" with
        // folder "B" gives "A-B", which is sent under the key "rename".
        String folderName = _context.getString(patch_code) + "-" + folder;

        _signalRecorderWrapper.renameLastRecording(this, "rename", folderName, new ISignalRecorderAPI.SignalRecordingCallback() {
            @Override
            public void onError(int i) {
                if (cb != null) {
                    cb.onError(i);
                }
            }

            @Override
            public void onSuccess(String path) {
                final RecordingCatalog recordingCatalog = _catalogRetriever.getCatalogFromDeviceId(_deviceId);
                if (recordingCatalog != null) {
                    _recorderStreamRecord = recordingCatalog.getLatestStreamRecord();
                }

                if (cb != null) {
                    cb.onSuccess(path);
                }
            }
        });
    }

    /**
     * True only when a record is cached and a file or folder exists at its path.
     */
    private boolean isStreamExists() {
        if (_recorderStreamRecord != null) {
            final File file = new File(_recorderStreamRecord.getAbsolutePath());
            return file.exists();
        }

        return false;
    }

    /**
     * This method will delete the recording folder from device
     * @param callback the call back called after the delete is performed
     */
    public void delete(final ISignalRecorderAPI.SignalRecordingCallback callback) {
        // The recorder does the deletion. This object's cached record is left unchanged.
        _signalRecorderWrapper.discardLastRecording(this, callback);
    }

    public String getDeviceId() {
        return _deviceId;
    }

    public RecorderStreamRecord getRecorderStreamRecord() {
        return _recorderStreamRecord;
    }

    /**
     * Add checks here and return false if this stream is no good
     */
    private boolean isValid() {
        return true;
    }
}
