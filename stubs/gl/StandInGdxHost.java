package gl;

import android.view.View;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.backends.android.AndroidInput;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;

/**
 * Stand-in for the GLSurfaceView that hosts the scanner's libGDX renderers on a device: under
 * Robolectric, where GL cannot be had, libGDX's headless backend runs the listener on its own
 * thread with {@link StandInGL20} as GL. The scene takes the size of the given view, files come
 * from the app's assets, and {@code Gdx.app} stays the app's own host. Chosen by the setting
 * {@code cyteria.glHost} (see GdxActivityAdapter).
 */
public final class StandInGdxHost extends HeadlessApplication {

    private StandInGdxHost(ApplicationListener listener) {
        super(listener, new HeadlessApplicationConfiguration());
    }

    public static Application start(final ApplicationListener listener, final Application app, final Files files, final View view) {
        final StandInGL20 gl = new StandInGL20();
        final StandInGdxHost[] host = new StandInGdxHost[1];
        host[0] = new StandInGdxHost(new ApplicationListener() {
            private void install() {
                Gdx.app = app;
                Gdx.files = files;
                Gdx.gl = Gdx.gl20 = gl;
                if (app.getInput() != null) Gdx.input = app.getInput();
                if (!(Gdx.graphics instanceof ViewGraphics)) Gdx.graphics = new ViewGraphics(view, Gdx.graphics);
            }
            @Override public void create() { install(); listener.create(); }
            @Override public void resize(int width, int height) { listener.resize(width, height); }
            @Override public void render() {
                if (Gdx.input instanceof AndroidInput) ((AndroidInput) Gdx.input).processEvents();
                listener.render();
            }
            @Override public void pause() { listener.pause(); }
            @Override public void resume() { listener.resume(); }
            @Override public void dispose() { listener.dispose(); }
        });
        Gdx.graphics = new ViewGraphics(view, host[0].getGraphics());
        return host[0];
    }

    /** The headless backend's graphics, sized as the view the renderer would draw in. */
    static final class ViewGraphics extends MockGraphics {
        final View view;
        final Graphics frames;

        ViewGraphics(View view, Graphics frames) {
            this.view = view;
            this.frames = frames;
        }

        @Override public int getWidth() { return view.getWidth(); }
        @Override public int getHeight() { return view.getHeight(); }
        @Override public int getBackBufferWidth() { return view.getWidth(); }
        @Override public int getBackBufferHeight() { return view.getHeight(); }
        @Override public long getFrameId() { return frames.getFrameId(); }
        @Override public DisplayMode getDisplayMode() { return new DisplayMode(getWidth(), getHeight(), 60, 32) { }; }
        @Override public float getDeltaTime() { return frames.getDeltaTime(); }
    }
}
