/*
 * Copies controller.pendingFlag into the renderer's visible field. The flag is read when run
 * executes, so the latest value is the one applied.
 */
package render.task;

public final class FlagSyncTask implements Runnable {

    public final RenderController controller;

    public FlagSyncTask(RenderController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        this.controller.renderer.visible = controller.pendingFlag;
    }

}
