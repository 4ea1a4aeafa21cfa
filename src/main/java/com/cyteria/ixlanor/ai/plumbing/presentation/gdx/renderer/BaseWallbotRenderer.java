/*
 * Base for libGDX renderers of scan data. It tracks a lifecycle state that create, pause and
 * resume move between NOT_INITED, PLAYING and PAUSED, and it keeps the screen area the drawing
 * should use. Subclasses override the data setters, which do nothing here. They call super.render
 * first so each frame starts cleared to white. Setting a new active area asks libGDX for one more
 * frame, so the change shows even when continuous rendering is off.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.gdx.renderer;

import android.graphics.Rect;
import androidx.annotation.CallSuper;
import android.util.Log;
import android.view.MotionEvent;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.ixlanor.ai.sdk.cyteria.scan.ExtendedRawImageResult;
import com.ixlanor.ai.sdk.cyteria.scan.MovementData;
import com.ixlanor.ai.sdk.cyteria.scan.rawdata.RawImageResult;
import com.ixlanor.ai.sdk.cyteria.scan.targets.InwallImagingTarget;
import com.cyteria.ixlanor.ai.plumbing.settings.DebugSettings;
import com.cyteria.ixlanor.ai.plumbing.settings.Units;
import com.cyteria.ixlanor.ai.plumbing.cyteria.HybridTargetResult;

import java.util.List;

public abstract class BaseWallbotRenderer implements ApplicationListener {

    /**
     * Stays NOT_INITED until create runs; MixedDataRenderer drops target data unless this is
     * PLAYING.
     */
    protected STATE _state = STATE.NOT_INITED;
    /**
     * Screen region for the scan view, in pixels. create fills the whole surface into it only when
     * nothing set it first.
     */
    protected Rect _activeAreaRect;
    protected DebugSettings _debugSettings;

    @Override
    public void create() {
        // Keeps a rect passed to setActiveAreaRect before create, so callers may set the area
        // early.
        if (_activeAreaRect == null){
            _activeAreaRect = new Rect(0, 0, Gdx.graphics.getWidth(),
                    Gdx.graphics.getHeight());
        }
        _state = STATE.PLAYING;
    }

    /**
     * Subclasses must call this first. It resets the viewport to the full surface and clears color
     * and depth to opaque white, so anything drawn after it starts from a blank frame.
     */
    @Override
    @CallSuper
    public void render() {
        Gdx.gl.glClearColor(1, 1, 1, 1);
        Log.i(this.getClass().getName(), "WIDTH = "+ Gdx.graphics.getWidth() + ", HEIGHT = "+ Gdx.graphics.getHeight());
        Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        Gdx.gl.glClearColor(1, 1, 1, 1);
    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void pause() {
        _state = STATE.PAUSED;
    }

    @Override
    public void resume() {
        _state = STATE.PLAYING;
    }

    @Override
    public void dispose() {

    }

    public void moveBackground(double speedX, double speedY) {
    }

    public void setOpacity(float updateOpacity) {}

    /**
     * Returns false, so touch events are not consumed unless a subclass overrides this.
     */
    public boolean onTouch(MotionEvent motionEvent) {return false;}

    public void setRawData(RawImageResult rawData) {}

    public void setMixedData(HybridTargetResult mixedData) {}

    public void setSweepData(ExtendedRawImageResult sweepData) {}

    public void setTargets(List<InwallImagingTarget> list) {}

    public void setMovementData(MovementData movementEvent) {}

    public void setRotation(boolean b) {}

    public void clear() {}

    public void setDebugSettings(DebugSettings debugSettings) {
        _debugSettings = debugSettings;
    }

    public void setUnits(Units units) {
    }

    public void setStudsEnabled(boolean enabled){
    }

    /**
     * Stores the caller's rect object itself, not a copy.
     */
    public void setActiveAreaRect(Rect rect){
        _activeAreaRect = rect;
        // Queues one frame so the new area is drawn at once.
        Gdx.graphics.requestRendering();
    }

    protected enum STATE {
        NOT_INITED,
        PAUSED,
        PLAYING
    }
}
