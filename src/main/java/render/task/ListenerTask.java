/*
 * Installs a hardware-info listener on the controller's current renderer. The renderer is looked
 * up only when run executes and is dereferenced without a null check.
 */
package render.task;

import app.monitor.HardwareInfoStore;

public final class ListenerTask implements Runnable {

    public final RenderController              controller;
    public final HardwareInfoStore.Listener listener;

    public ListenerTask(RenderController controller, HardwareInfoStore.Listener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public void run() {
        this.controller.renderer.setListener(this.listener);
    }

}
