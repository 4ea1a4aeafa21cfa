/*
 * Holds the current renderer and the pending settings that the swap task applies to a new one. The
 * tasks in this package read these fields when they run. Lifecycle calls are forwarded only when a
 * renderer exists. Resume and pause are posted to the libGDX application thread through
 * Gdx.app.postRunnable.
 */
package render.task;

import android.graphics.Rect;


import com.badlogic.gdx.Gdx;
import app.overlay.BaseScreen;
import com.badlogic.gdx.assets.AssetManager;
import com.cyteria.ixlanor.ai.plumbing.settings.Units;
import app.settings.prefs.TutorialSettings;

public final class RenderController extends RenderDelegate {

    public BaseScreen         renderer;
    public RendererParams     params;
    public boolean            rawDataRand;
    public BaseScreen.Mode    pendingMode;
    public Rect               clipRect;
    public Rect               viewportRect;
    public boolean            pendingFlag;
    public Units       pendingSettings;
    public TutorialSettings   pendingFilter;
    public AssetManager        pendingInfo;
    public Object             host;

    @Override
    public void createResources() {
        if (null != renderer) {
            renderer.createResources();
            // Params are assigned after createResources, the same order the swap and reset tasks
            // use. When params is null the assignment is skipped, so any value the renderer
            // already holds is kept.
            if (params != null) {
                renderer.params = params;
            }

        }
    }

    @Override
    public void releaseResources() {
        if(null != renderer) {
            renderer.releaseResources();
            // Clearing the field turns later draw, resume and pause calls into no-ops until a task
            // installs a new renderer.
            renderer = null;
        }
    }

    @Override
    public void draw() {
        if (null != renderer) renderer.draw();
    }

    @Override
    public void resume() {
        if (null != renderer) Gdx.app.postRunnable(new Runnable() {
            @Override
            public final void run() {
                // Checked again here because the renderer may have been released between posting
                // and running.
                if (null != renderer) renderer.resume();
            }
        });
    }

    @Override
    public void pause() {
        if (null != renderer) Gdx.app.postRunnable(new Runnable() {
            @Override
            public final void run() {
                // Pausing only sets the renderer's state to PAUSED; no method is called on the
                // renderer.
                if (null != renderer) renderer.state = BaseScreen.ViewState.PAUSED;
            }
        });
    }

    public RenderController() {
        super(0);
    }
}
