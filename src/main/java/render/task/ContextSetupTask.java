/*
 * Deferred call that hands a carrier info and an Android context to the controller's current
 * renderer through onScanResult. The renderer is read when run executes, not at construction, and
 * must be non-null then.
 */
package render.task;

import android.content.Context;

import app.info.CarrierInfo;

public final class ContextSetupTask implements Runnable {

    public final RenderController controller;
    public final CarrierInfo       config;
    public final Context           context;

    public ContextSetupTask(RenderController controller, CarrierInfo config, Context context) {
        this.controller = controller;
        this.config = config;
        this.context = context;
    }

    @Override
    public void run() {
        controller.renderer.onScanResult(config, this.context);
    }

}
