package app.overlay;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.GL20;
import com.cyteria.ixlanor.ai.plumbing.settings.Units;
import com.ixlanor.ai.sdk.cyteria.scan.ExtendedRawImageResult;
import com.ixlanor.ai.sdk.cyteria.scan.MovementData;
import com.ixlanor.ai.sdk.cyteria.scan.rawdata.RawImageResult;

import java.util.List;

import app.info.CarrierInfo;
import app.monitor.HardwareInfoStore;
import app.settings.prefs.TutorialSettings;
import render.task.RendererParams;

/**
 * The common base of the scanner's screens, which RenderController drives on the GL thread: it
 * keeps the layout rectangles, the play state and the settings the render tasks hand on. A screen
 * overrides what it draws; the rest answers as "not handled".
 */
public abstract class BaseScreen {

    public enum ViewState { PLAYING, PAUSED }

    public enum Mode { }

    public ViewState state = ViewState.PAUSED;
    public Mode mode;
    public RendererParams params;
    public AssetManager info;
    public TutorialSettings settings;
    /** Whether the stud centre overlay is shown (FlagSyncTask). */
    public boolean visible;
    /** The whole drawing surface and the part of it the results use. */
    public Rect viewport;
    public Rect bounds;
    public Rect initialBounds;
    /** The fragment that shows the screen; taps on the pan sweep go to it. */
    public Object host;

    public void createResources() {
        if (bounds == null) {
            viewport = new Rect(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            bounds = initialBounds = new Rect(viewport);
        }
    }

    public void releaseResources() {
    }

    public void draw() {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
    }

    public void resume() {
        state = ViewState.PLAYING;
    }

    public void update() {
    }

    public void reset() {
    }

    public void layout(Rect viewport, Rect bounds) {
        onLayout(viewport, bounds);
    }

    public void onLayout(Rect viewport, Rect bounds) {
        this.viewport = viewport;
        this.bounds = bounds;
        this.initialBounds = bounds;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public void setContainer(TutorialSettings settings) {
        this.settings = settings;
    }

    public void setUnit(Units unit) {
    }

    public void setActive(boolean active) {
    }

    public void setOpacity(float opacity) {
    }

    public void onScanResult(CarrierInfo result, Context context) {
    }

    public void processRawImage(RawImageResult rawImage) {
    }

    public void onImage(ExtendedRawImageResult image) {
    }

    public void onMovement(MovementData movement) {
    }

    public void updateTargets(Context context, List targets) {
    }

    /** The level's tilt source: a screen that shows the tilt reads it from here. */
    public void setListener(HardwareInfoStore.Listener listener) {
        setOrientation((HardwareInfoStore.Tilt) listener);
    }

    public void setOrientation(HardwareInfoStore.Tilt tilt) {
    }
}
