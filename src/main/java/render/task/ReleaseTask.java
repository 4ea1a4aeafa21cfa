/*
 * Calls reset on the controller's current renderer; the renderer reference itself stays in place.
 */
package render.task;

public final class ReleaseTask implements Runnable {

    public final RenderController controller;

    public ReleaseTask(RenderController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        this.controller.renderer.reset();
    }

}
