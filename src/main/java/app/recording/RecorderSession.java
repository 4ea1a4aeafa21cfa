/*
 * Holds the context and the recorder API given at construction. pending is the only field that can
 * change, and it starts as null.
 */
package app.recording;

import android.content.Context;

import com.ixlanor.ai.sdk.cyteria.ISignalRecorderAPI;

public final class RecorderSession {
    public final Context context;
    public SignalRecorder pending;
    public final ISignalRecorderAPI recorder;

    public RecorderSession(Context context, ISignalRecorderAPI iSignalRecorderAPI) {
        this.context = context;
        this.recorder = iSignalRecorderAPI;
    }
}
