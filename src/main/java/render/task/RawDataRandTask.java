/*
 * Switches the current renderer on or off with setActive. It uses the value captured at
 * construction, not controller.rawDataRand.
 */
package render.task;

public final class RawDataRandTask implements Runnable {

    public final RenderController controller;
    public final boolean          enabled;

    public RawDataRandTask(RenderController controller, boolean enabled) {
        this.controller = controller;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        controller.renderer.setActive(this.enabled);
    }

}
