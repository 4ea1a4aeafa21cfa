/*
 * Wraps a device task callback for a ScanPresenter. On success it stores the arena bounds and
 * pushes the config to the view before notifying the delegate. On failure it handles the error
 * only for wireless sensors and always passes it on.
 */
package app.scanner;

import com.ixlanor.ai.sdk.cyteria.SensorType;
import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.CyteriaDeviceTaskCallback;

import app.device.CyteriaManager2;

public final class WirelessSetupCallback implements CyteriaDeviceTaskCallback {

    public final ScanPresenter presenter;
    public final CyteriaDeviceTaskCallback delegate;

    public WirelessSetupCallback(ScanPresenter presenter, CyteriaDeviceTaskCallback delegate) {
        this.presenter = presenter;
        this.delegate = delegate;
    }

    @Override
    public final void onSuccess() {
        ScanPresenter presenter = this.presenter;
        // The arena is stored before onConfigLoaded so the view receives it with the config.
        presenter.scanState.arena = ((CyteriaManager2) presenter.cyteriaHolder).getArenaBounds();
        presenter.view.onConfigLoaded(presenter.scanState);
        this.delegate.onSuccess();
    }

    @Override
    public final void onFailed(CyteriaConnectionError error) {
        ScanPresenter presenter = this.presenter;
        SensorType sensorType = presenter.getSensorType();
        // Other sensor types skip the presenter's handler and leave the error to the delegate
        // alone. The delegate must be non-null, since both methods call it without a check.
        if (sensorType == SensorType.WIRELESS) {
            ScanPresenter.handleConnectionError(presenter, error);
        }

        this.delegate.onFailed(error);
    }

}
