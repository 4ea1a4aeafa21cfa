/*
 * No-op callback passed to discardLastRecording; its success string and error code are both
 * ignored.
 */
package app.calibration;

import com.ixlanor.ai.sdk.cyteria.ISignalRecorderAPI;

public final class RecordingCallback implements ISignalRecorderAPI.SignalRecordingCallback {
    @Override
    public final void onSuccess(String str) {
    }

    @Override
    public final void onError(int i) {
    }
}
