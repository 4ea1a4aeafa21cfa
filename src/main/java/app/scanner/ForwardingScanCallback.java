package app.scanner;

import app.monitor.HardwareInfoStore;

/**
 * Keeps the presenter it was created for.
 */
public final class ForwardingScanCallback implements HardwareInfoStore.ScanCallback {
    public final ScanPresenter _owner;

    public ForwardingScanCallback(ScanPresenter scanPresenter) {
        this._owner = scanPresenter;
    }
}
