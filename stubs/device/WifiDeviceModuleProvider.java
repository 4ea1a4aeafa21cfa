/*
 * Module provider for runs against the wireless device stand-in (WifiDeviceStandIn): the SDK's
 * mock provider, with its native API stand-in (MockCyteriaAPIWrapper), and the SDK's real
 * CyteriaDevice swapped in, so the SDK's own Wi-Fi code (identity, battery, firmware update,
 * device logs) runs and the scan after it runs over the mock API. Named by the setting
 * cyteria.moduleProvider.
 */
package device;

import android.content.Context;

import com.ixlanor.ai.sdk.cyteria.CyteriaDevice;
import com.ixlanor.ai.sdk.cyteria.ICyteriaContext;
import com.ixlanor.ai.sdk.cyteria.mock.MockModuleProvider;
import com.ixlanor.ai.sdk.cyteria.scan.CyteriaScanner;

public class WifiDeviceModuleProvider extends MockModuleProvider {

    public WifiDeviceModuleProvider(Context context, ICyteriaContext cyteriaContext) {
        super(context, cyteriaContext);
    }

    @Override
    public void loadModules(Context context, ICyteriaContext cyteriaContext) {
        super.loadModules(context, cyteriaContext);
        _cyteriaDevice = new CyteriaDevice(getCyteriaAPI(), cyteriaContext, _cyteriaConfigurator, _eventLogger);
        _cyteriaScanner = new CyteriaScanner(getCyteriaAPI(), cyteriaContext, _cyteriaDevice, _eventLogger, _cyteriaConfigurator);
    }
}
