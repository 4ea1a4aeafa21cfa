/*
 * Holds a named list of recordings; only the int constructor returns normally.
 */
package app.recording;

import java.util.List;

public final class RecordingBatch {
    public String name;
    public List<Recording> recordings;

    public RecordingBatch() {
        throw null;
    }

    public RecordingBatch(int i) {
    }
}
