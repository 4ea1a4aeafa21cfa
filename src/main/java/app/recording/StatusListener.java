package app.recording;

/**
 * Callback for state-code changes and for completion.
 */
public interface StatusListener {
    void onComplete();

    void onStateChanged(int i);
}
