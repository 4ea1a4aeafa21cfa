/*
 * Forwards the captured value to the current renderer's setOpacity, so this scale acts as an
 * opacity. The renderer must be non-null when run executes.
 */
package render.task;

public final class ScaleTask implements Runnable {

    public final RenderController controller;
    public final float            scale;

    public ScaleTask(RenderController controller, float scale) {
        this.controller = controller;
        this.scale = scale;
    }

    @Override
    public void run() {
        controller.renderer.setOpacity(this.scale);
    }

}
