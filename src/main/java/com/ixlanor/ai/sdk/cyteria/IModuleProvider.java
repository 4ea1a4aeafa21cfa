/*
 * Hands out the SDK's device, configurator, scanner, native API, event, recorder and logger
 * modules, and offers a cleanup that reports completion through a callback.
 */
package com.ixlanor.ai.sdk.cyteria;

import com.ixlanor.ai.sdk.cyteria.events.ICyteriaEventHandler;

public interface IModuleProvider {
    ICyteriaDevice getCyteriaDevice();
    ICyteriaConfigurator getCyteriaConfigurator();
    ICyteriaScanner getCyteriaScanner();
    ICyteriaAPI getCyteriaAPI();
    ICyteriaEventHandler getEventHandler();
    ISignalRecorderAPI getSignalRecorder();
    ILogger getLogger();
    void cleanup(CyteriaDeviceTaskCallback cleanupCompleteCallback);
}
