/*
 * initializeForView builds the libGDX backends for the listener, stores them in fields, publishes
 * them through the Gdx statics and returns the view the activity embeds. When the cyteria.glHost
 * property is set, the named class runs the listener and only files and input are made here;
 * graphics, audio and net stay null, and the lifecycle methods and postRunnable then defer to the
 * host or do nothing. Otherwise natives are loaded and a GL surface view is built with audio and
 * net. initializeForView has to run before the other methods, since handler, files, input and the
 * Gdx statics are set only there.
 */
package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.android.surfaceview.FillResolutionStrategy;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Clipboard;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.SnapshotArray;

/**
 * The scanner's libGDX host: runs an ApplicationListener in a view of an existing activity, the
 * way AndroidFragmentApplication does for a fragment. The renderers reach the activity through
 * {@code ((GdxActivityAdapter) Gdx.app).getContext()}.
 * <p>
 * The setting (Java system property) {@code cyteria.glHost} names a class with a static
 * {@code start(ApplicationListener, Application, Files, View)}: where GL cannot be had, that host
 * runs the listener instead of the GLSurfaceView.
 */
public class GdxActivityAdapter implements AndroidApplicationBase {
    /**
     * The only Context the adapter has: assets, preferences, windows, the UI thread and finishing
     * all go through it.
     */
    public final Activity activity;
    protected AndroidGraphics graphics;
    protected AndroidInput input;
    protected AndroidAudio audio;
    protected AndroidFiles files;
    protected AndroidNet net;
    protected ApplicationListener listener;
    protected Application backend;
    protected Handler handler;
    /**
     * Runnables posted on the GL path wait here, guarded by synchronizing on this array; the
     * graphics loop moves them into executedRunnables and runs them on the render thread.
     */
    protected final Array<Runnable> runnables = new Array<>();
    protected final Array<Runnable> executedRunnables = new Array<>();
    /**
     * A SnapshotArray lets the listeners be iterated while others are added or removed; adds and
     * removes below lock on the array.
     */
    protected final SnapshotArray<LifecycleListener> lifecycleListeners = new SnapshotArray<>(LifecycleListener.class);
    protected ApplicationLogger applicationLogger = new AndroidApplicationLogger();
    /**
     * With the libGDX levels ERROR 1, INFO 2, DEBUG 3, the default 2 lets log (2 >= 2) and error
     * (2 >= 1) through and drops debug (2 >= 3 fails).
     */
    protected int logLevel = LOG_INFO;
    /**
     * The first onResume only clears this flag; graphics.resume runs from the second onResume on,
     * once the app has really been paused.
     */
    private boolean firstResume = true;

    public GdxActivityAdapter(Activity activity) {
        this.activity = activity;
    }

    public View initializeForView(ApplicationListener listener, AndroidApplicationConfiguration config) {
        this.listener = listener;
        // The no-argument Handler binds to the calling thread's Looper, so this method must run on
        // a thread that has one, normally the UI thread.
        handler = new Handler();
        // Made before the branch because both paths publish files.
        files = new DefaultAndroidFiles(activity.getAssets(), activity, true);
        String host = System.getProperty("cyteria.glHost");
        if (host != null) {
            // A plain View stands in for the surface: the host draws through it, input listens on
            // it, and it is what the activity embeds.
            View view = new View(activity);
            try {
                // Calls the host's static start with a null receiver; the Application it returns
                // becomes backend. Any reflective failure, including an exception thrown inside
                // start, is rethrown naming the host class, so no view is returned without a
                // runner.
                backend = (Application) Class.forName(host)
                        .getMethod("start", ApplicationListener.class, Application.class, Files.class, View.class)
                        .invoke(null, listener, this, files, view);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("GL host " + host, e);
            }
            // On this path only app, files and input are published; getGraphics then falls back to
            // whatever Gdx.graphics holds.
            input = createInput(this, activity, view, config);
            Gdx.app = this;
            Gdx.files = files;
            Gdx.input = input;
            return view;
        }
        GdxNativesLoader.load();
        // A FillResolutionStrategy is used when the configuration names none.
        graphics = new AndroidGraphics(this, config, config.resolutionStrategy == null
                ? new FillResolutionStrategy() : config.resolutionStrategy);
        input = createInput(this, activity, graphics.view, config);
        audio = createAudio(activity, config);
        net = new AndroidNet(this, config);
        // The statics are set only after every backend exists, so nothing reads a half-built Gdx.
        Gdx.app = this;
        Gdx.input = input;
        Gdx.audio = audio;
        Gdx.files = files;
        Gdx.graphics = graphics;
        Gdx.net = net;
        return graphics.getView();
    }

    public void onResume() {
        // App and files are published on both paths; on the host path the early return leaves
        // input, graphics and the surface to the host.
        Gdx.app = this;
        Gdx.files = files;
        if (graphics == null) return;
        Gdx.input = input;
        Gdx.audio = audio;
        Gdx.graphics = graphics;
        Gdx.net = net;
        input.onResume();
        graphics.onResumeGLSurfaceView();
        // First call: firstResume is true, so it becomes false and nothing resumes; every later
        // call resumes the listener's graphics.
        if (!firstResume) graphics.resume();
        else firstResume = false;
    }

    public void onPause() {
        // On the host path there is no graphics, so pausing is left to the host.
        if (graphics == null) return;
        graphics.pause();
        input.onPause();
        // When the activity is finishing, managed caches are cleared and graphics and audio are
        // disposed before the GL view pauses; otherwise everything is only paused.
        if (activity.isFinishing()) {
            graphics.clearManagedCaches();
            graphics.destroy();
            audio.dispose();
        }
        graphics.onPauseGLSurfaceView();
    }

    public void onConfigurationChanged(Configuration config) {
        // The keyboard counts as available only when hardKeyboardHidden is NO; before
        // initializeForView, input is null and the change is ignored.
        if (input != null) input.setKeyboardAvailable(config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override public Context getContext() { return activity; }
    @Override public Array<Runnable> getRunnables() { return runnables; }
    @Override public Array<Runnable> getExecutedRunnables() { return executedRunnables; }
    /**
     * Activity.runOnUiThread runs the task at once on the UI thread and posts it from any other
     * thread.
     */
    @Override public void runOnUiThread(Runnable runnable) { activity.runOnUiThread(runnable); }
    @Override public void startActivity(Intent intent) { activity.startActivity(intent); }
    @Override public AndroidInput getInput() { return input; }
    @Override public SnapshotArray<LifecycleListener> getLifecycleListeners() { return lifecycleListeners; }
    @Override public Window getApplicationWindow() { return activity.getWindow(); }
    @Override public WindowManager getWindowManager() { return activity.getWindowManager(); }
    @Override public void useImmersiveMode(boolean use) { }
    @Override public Handler getHandler() { return handler; }

    @Override public AndroidAudio createAudio(Context context, AndroidApplicationConfiguration config) {
        return new DefaultAndroidAudio(context, config);
    }

    @Override public AndroidInput createInput(Application app, Context context, Object view, AndroidApplicationConfiguration config) {
        return new DefaultAndroidInput(this, activity, view, config);
    }

    @Override public ApplicationListener getApplicationListener() { return listener; }
    /**
     * Null graphics means the host path, where Gdx.graphics is whatever the host put there.
     */
    @Override public Graphics getGraphics() { return graphics != null ? graphics : Gdx.graphics; }
    @Override public Audio getAudio() { return audio; }
    @Override public Files getFiles() { return files; }
    @Override public Net getNet() { return net; }
    @Override public ApplicationType getType() { return ApplicationType.Android; }
    @Override public int getVersion() { return android.os.Build.VERSION.SDK_INT; }
    /**
     * Used heap is total minus free: with 64 MB total and 24 MB free it reports 40 MB.
     */
    @Override public long getJavaHeap() { return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory(); }
    @Override public long getNativeHeap() { return android.os.Debug.getNativeHeapAllocatedSize(); }
    @Override public Preferences getPreferences(String name) {
        return new AndroidPreferences(activity.getSharedPreferences(name, Context.MODE_PRIVATE));
    }
    @Override public Clipboard getClipboard() { return new AndroidClipboard(activity); }

    /**
     * On the host path the runnable goes to the host's own queue; otherwise it is queued here and
     * a frame is requested, so it runs on the next frame even when rendering is not continuous.
     */
    @Override public void postRunnable(Runnable runnable) {
        if (backend != null) {
            backend.postRunnable(runnable);
            return;
        }
        synchronized (runnables) {
            runnables.add(runnable);
            Gdx.graphics.requestRendering();
        }
    }

    /**
     * finish runs later, from the handler created in initializeForView, not during this call.
     */
    @Override public void exit() { handler.post(activity::finish); }
    @Override public void addLifecycleListener(LifecycleListener l) { synchronized (lifecycleListeners) { lifecycleListeners.add(l); } }
    /**
     * Removal matches by identity (true), so only that exact listener object is taken out.
     */
    @Override public void removeLifecycleListener(LifecycleListener l) { synchronized (lifecycleListeners) { lifecycleListeners.removeValue(l, true); } }

    @Override public void log(String tag, String message) { if (logLevel >= LOG_INFO) applicationLogger.log(tag, message); }
    @Override public void log(String tag, String message, Throwable t) { if (logLevel >= LOG_INFO) applicationLogger.log(tag, message, t); }
    @Override public void error(String tag, String message) { if (logLevel >= LOG_ERROR) applicationLogger.error(tag, message); }
    @Override public void error(String tag, String message, Throwable t) { if (logLevel >= LOG_ERROR) applicationLogger.error(tag, message, t); }
    @Override public void debug(String tag, String message) { if (logLevel >= LOG_DEBUG) applicationLogger.debug(tag, message); }
    @Override public void debug(String tag, String message, Throwable t) { if (logLevel >= LOG_DEBUG) applicationLogger.debug(tag, message, t); }
    @Override public void setLogLevel(int level) { logLevel = level; }
    @Override public int getLogLevel() { return logLevel; }
    @Override public void setApplicationLogger(ApplicationLogger logger) { applicationLogger = logger; }
    @Override public ApplicationLogger getApplicationLogger() { return applicationLogger; }
}
