/*
 * Replaces the current renderer with a new BackgroundGrid. The old renderer is released first,
 * then the new one creates its resources and receives controller.params. Layout, units, mode and
 * host are not applied here.
 */
package render.task;

import app.overlay.BackgroundGrid;

public final class RendererResetTask implements Runnable {

    public final RenderController controller;

    public RendererResetTask(RenderController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.renderer.releaseResources();
        controller.renderer = new BackgroundGrid();
        controller.renderer.createResources();
        controller.renderer.params = controller.params;
    }

}
