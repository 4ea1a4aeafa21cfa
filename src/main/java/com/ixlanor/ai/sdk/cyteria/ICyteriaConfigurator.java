/*
 * Applies and reads back a scan configuration and sets thresholds. Both setConfiguration overloads
 * report completion through a CyteriaDeviceTaskCallback.
 */
package com.ixlanor.ai.sdk.cyteria;

import com.ixlanor.ai.sdk.cyteria.configuration.ScanConfig;

public interface ICyteriaConfigurator {
    void cleanup();

    void setConfiguration(ScanConfig scanConfig, boolean progressive, CyteriaDeviceTaskCallback changeProfileCompleteCallback);

    void setConfiguration(ScanConfig scanConfig, CyteriaDeviceTaskCallback changeProfileCompleteCallback);

    ScanConfig getCurrentConfiguration();

    /**
     * The threshold is a double, paired with a scan period in seconds and an int upper SNR
     * threshold.
     */
    void setThreshold(double threshold, int scanPeriodInSec, int snrThresholdHigh);
}
