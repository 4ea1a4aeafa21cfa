/*
 * Recording callback that ignores the result, for calls such as discarding a recording where
 * nothing follows.
 */
package app.calibration2;

import com.ixlanor.ai.sdk.cyteria.ISignalRecorderAPI;

/**
 * Recording callback that ignores the result.
 */
public final class EmptyRecordingCallback implements ISignalRecorderAPI.SignalRecordingCallback {


    @Override
    public void onSuccess(String successMessage) {
    }

    @Override
    public void onError(int errorCode) {
    }

}
