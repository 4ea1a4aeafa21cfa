package app.scanner;

import app.monitor.HardwareInfoStore;

/**
 * Keeps the presenter it was created for, and hands each tilt reading of the level on to the
 * presenter's view.
 */
public final class ForwardingScanCallback implements HardwareInfoStore.ScanCallback, HardwareInfoStore.Listener {
    public final ScanPresenter _owner;

    public ForwardingScanCallback(ScanPresenter scanPresenter) {
        this._owner = scanPresenter;
    }

    @Override
    public final void onTilt(float x, float y, float z) {
        _owner.view.onTilt(x, y, z);
    }
}
