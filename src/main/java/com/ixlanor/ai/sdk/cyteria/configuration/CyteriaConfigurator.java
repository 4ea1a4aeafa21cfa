/*
 * Records the last requested ScanConfig and turns configuration and threshold requests into tasks
 * posted to the Cyteria context. setConfiguration reads the device profile on the calling thread
 * before posting a ConfigurationTask, and setThreshold posts a task that clamps and applies a
 * threshold and updates the recorded config.
 */
package com.ixlanor.ai.sdk.cyteria.configuration;

import com.ixlanor.ai.sdk.cyteria.ICyteriaAPI;
import com.ixlanor.ai.sdk.cyteria.ICyteriaConfigurator;
import com.ixlanor.ai.sdk.cyteria.ICyteriaContext;
import com.ixlanor.ai.sdk.cyteria.CyteriaDeviceTaskCallback;
import com.ixlanor.ai.sdk.cyteria.events.ICyteriaEventHandler;

public class CyteriaConfigurator implements ICyteriaConfigurator {
    private static final String LOG_TAG = "CyteriaConfigurator";

    private ScanConfig _currentConfig;

    private final ICyteriaContext _cyteria;

    private final ICyteriaEventHandler _eventHandler;

    private final ICyteriaAPI _cyteriaAPI;

    public CyteriaConfigurator(ICyteriaAPI CyteriaAPI, ICyteriaContext cyteria, ICyteriaEventHandler eventHandler)
    {
        _cyteria = cyteria;
        _eventHandler = eventHandler;
        _cyteriaAPI = CyteriaAPI;
    }

    public void setConfiguration(ScanConfig config, boolean startScan, CyteriaDeviceTaskCallback cb)
    {
        ProfileNative profileNative = _cyteriaAPI.getProfileNative();
        _eventHandler.onGetProfileFinished(profileNative);

        // Fires even when config is null, with the previously recorded config as the old value.
        _eventHandler.onConfigChanged(config, _currentConfig, startScan, profileNative);

        if (config != null)
        {
            _cyteria.post(new ConfigurationTask(_cyteriaAPI, config, profileNative, startScan, cb, _eventHandler));
            // Recorded as soon as the task is posted and before it runs, so
            // getCurrentConfiguration returns it even if the task later fails.
            _currentConfig = new ScanConfig(config);
        }
    }

    public void setThreshold(final double threshold, final int productCode, final int firmwareVersion)
    {
        _cyteria.post(new Runnable() {
            public void run() {
                // The native side gets the value clamped to 0..100, so 130 becomes 100 and -5
                // becomes 0, while the event and the stored config keep the raw value.
                double newTh = Math.min(Math.max(0, threshold), 100);

                _eventHandler.onThresholdChanged(threshold);
                _cyteriaAPI.setThresholdNative(newTh);

                // create a default config if there is no current config
                if (_currentConfig == null)
                    _currentConfig = ScanConfig.getDefaultScanConfig(ScanMode.INWALL_TARGETS, productCode, firmwareVersion);
                // With no prior config, an in-wall default is built first, so the threshold is
                // still recorded.
                _currentConfig.setInitalThreshold(threshold);
            }
        });
    }

    // Configures and starts scanning
    public void setConfiguration(ScanConfig config, CyteriaDeviceTaskCallback cb) {
        setConfiguration(config, true, cb);
    }

    public void cleanup(){
        // After cleanup, the next setThreshold builds a fresh default config.
        _currentConfig = null;
    }

    public ScanConfig getCurrentConfiguration()
    {
        return _currentConfig;
    }
}
