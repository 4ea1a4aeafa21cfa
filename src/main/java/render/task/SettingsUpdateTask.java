/*
 * Applies the captured units to the current renderer. controller.pendingSettings is left
 * unchanged, so a renderer installed later by the swap task gets pendingSettings instead of this
 * value.
 */
package render.task;

import com.cyteria.ixlanor.ai.plumbing.settings.Units;

public final class SettingsUpdateTask implements Runnable {

    public final RenderController controller;
    public final Units     settings;

    public SettingsUpdateTask(RenderController controller, Units settings) {
        this.controller = controller;
        this.settings = settings;
    }

    @Override
    public void run() {
        this.controller.renderer.setUnit(this.settings);
    }

}
