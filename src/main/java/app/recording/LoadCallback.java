package app.recording;

/**
 * Hears that DeleteStreamTask is done with a recording; it is told on the main thread, with the
 * recording's path, whether or not the delete succeeded.
 */
public interface LoadCallback<T> {
    void onRecordingDeleted(T path);
}
