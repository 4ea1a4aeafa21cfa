package render.task;

import com.badlogic.gdx.ApplicationListener;

/**
 * RenderController's base: the libGDX application listener in the renderers' words. create builds
 * the renderer's resources, render draws a frame and dispose releases them.
 */
public abstract class RenderDelegate implements ApplicationListener {

    protected RenderDelegate(int flags) {
    }

    public abstract void createResources();

    public abstract void releaseResources();

    public abstract void draw();

    @Override
    public final void create() {
        createResources();
    }

    @Override
    public final void render() {
        draw();
    }

    @Override
    public final void dispose() {
        releaseResources();
    }

    @Override
    public void resize(int width, int height) {
    }
}
