/*
 * No-op result callback for the device configuration call in startCalibration; success and failure
 * are both ignored.
 */
package app.calibration;

import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.CyteriaDeviceTaskCallback;

public final class ConfigCallback implements CyteriaDeviceTaskCallback {
    @Override
    public final void onSuccess() {
    }

    @Override
    public final void onFailed(CyteriaConnectionError cyteriaConnectionError) {
    }
}
