package render.task;

import app.settings.prefs.DistanceUnit;

public final class SettingsUpdateTask implements Runnable {

    public final RenderController controller;
    public final DistanceUnit     settings;

    public SettingsUpdateTask(RenderController controller, DistanceUnit settings) {
        this.controller = controller;
        this.settings = settings;
    }

    @Override
    public void run() {
        // Uses the unit captured at construction. Later changes to pendingSettings are not seen.
        this.controller.renderer.setUnit(this.settings);
    }

}
