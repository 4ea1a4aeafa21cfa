package pl.droidsonroids.gif;

/**
 * Stand-in for android-gif-drawable's AnimationListener (the library's native decoder cannot load
 * under Robolectric): told each time the GIF has played through all its frames.
 */
public interface AnimationListener {
    void onAnimationCompleted(int loopNumber);
}
