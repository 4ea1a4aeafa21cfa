package app.calibration2;

import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.CyteriaDeviceTaskCallback;

/**
 * A device task callback that ignores the result.
 */
public final class DeviceTaskCallback implements CyteriaDeviceTaskCallback {

    /**
     * Both outcomes are dropped, so callers never learn whether the configuration was applied.
     */
    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailed(CyteriaConnectionError aError) {
    }
}
