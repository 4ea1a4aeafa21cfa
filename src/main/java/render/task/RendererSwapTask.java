/*
 * Installs a renderer of the class named by a scan mode, unless one of exactly that class is
 * already current. The old renderer is paused and released. A new instance is made reflectively
 * and given the controller's pending layout, units, active flag, asset manager, params, container,
 * mode and host. Resume is then posted.
 */
package render.task;

import app.overlay.BaseScreen;
import app.scan.ScanMode2;

public final class RendererSwapTask implements Runnable {

    public final RenderController controller;
    public final ScanMode2         info;

    public RendererSwapTask(RenderController controller, ScanMode2 info) {
        this.controller = controller;
        this.info = info;
    }

    @Override
    public void run() {
            // Exact class equality is used, so a current renderer that is a subclass of the
            // requested class still triggers a swap.
            if (this.controller.renderer == null || !this.controller.renderer.getClass().equals(this.info.rendererClass)) {
                if (this.controller.renderer != null) {
                    controller.renderer.state = BaseScreen.ViewState.PAUSED;
                    this.controller.renderer.releaseResources();
                }

                try {
                    // newInstance needs an accessible no-argument constructor. Any exception here
                    // or in the setup below is printed, and resume still runs afterwards.
                    controller.renderer = info.rendererClass.newInstance();
                    // Layout is applied only when both rectangles are known; otherwise it is
                    // skipped here.
                    if(controller.viewportRect != null && controller.clipRect != null) {
                        this.controller.renderer.layout(this.controller.viewportRect, this.controller.clipRect);
                    }

                    this.controller.renderer.setUnit(this.controller.pendingSettings);
                    this.controller.renderer.setActive(this.controller.rawDataRand);
                    this.controller.renderer.info = this.controller.pendingInfo;
                    this.controller.renderer.createResources();
                    this.controller.renderer.params = this.controller.params;
                    controller.renderer.setContainer(controller.pendingFilter);
                    controller.renderer.mode = this.controller.pendingMode;
                    controller.renderer.host = controller.host;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                this.controller.resume();
            }

    }

}
