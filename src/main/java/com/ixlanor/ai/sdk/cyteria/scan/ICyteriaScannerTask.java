/*
 * Extends ICyteriaTask with access to its ICyteriaAPI, a benchmark monitor setter and a start call
 * taking a context, an event handler and a calibration flag.
 */
package com.ixlanor.ai.sdk.cyteria.scan;

import com.ixlanor.ai.sdk.cyteria.ICyteriaAPI;
import com.ixlanor.ai.sdk.cyteria.ICyteriaContext;
import com.ixlanor.ai.sdk.cyteria.ICyteriaTask;
import com.ixlanor.ai.sdk.cyteria.events.ICyteriaEventHandler;

public interface ICyteriaScannerTask extends ICyteriaTask {

    ICyteriaAPI getCyteriaAPI();

    void setBenchmarkMonitor(IBenchmarkMonitor benchmarkMonitor);

    void start(ICyteriaContext context, ICyteriaEventHandler eventHandler, boolean isCalib);

}
