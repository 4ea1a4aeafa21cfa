/*
 * Lays out the current renderer with two rectangles and asks libGDX to draw a frame, so the change
 * shows even when continuous rendering is off. controller.viewportRect and clipRect are not
 * updated.
 */
package render.task;

import android.graphics.Rect;

import com.badlogic.gdx.Gdx;

public final class ViewportUpdateTask implements Runnable {

    public final RenderController controller;
    public final Rect             fromRect;
    public final Rect             toRect;

    public ViewportUpdateTask(RenderController controller, Rect fromRect, Rect toRect) {
        this.controller = controller;
        this.fromRect = fromRect;
        this.toRect = toRect;
    }

    @Override
    public void run() {
        this.controller.renderer.layout(this.fromRect, this.toRect);
        Gdx.graphics.requestRendering();
    }

}
