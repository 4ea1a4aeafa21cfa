/*
 * Applies a ScanConfig to the device through ICyteriaAPI as a single Runnable. It reports each
 * step to the event handler and the final outcome to the optional callback. With autoStart it
 * first stops the device, then sets the profile when needed, sends the arena axes, threshold,
 * advanced parameters and image filter, and finally starts the chosen algorithm. A failed profile
 * set or a failed start ends the run early with onFailed, and onSuccess is called only when the
 * run reaches its end. The decision to set the profile uses a profile snapshot taken before the
 * task was built.
 */
package com.ixlanor.ai.sdk.cyteria.configuration;

import com.ixlanor.ai.sdk.cyteria.ErrorApiName;
import com.ixlanor.ai.sdk.cyteria.ICyteriaAPI;
import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.CyteriaDeviceTaskCallback;
import com.ixlanor.ai.sdk.cyteria.CyteriaErrorSource;
import com.ixlanor.ai.sdk.cyteria.events.ICyteriaEventHandler;

import java.util.Map;

public class ConfigurationTask implements Runnable {
    private final ICyteriaAPI _cyteriaAPI;

    private final ScanConfig _scanConfig;

    /**
     * Profile read by the caller before posting; null forces a profile set.
     */
    private final ProfileNative _currentProfile;

    /**
     * When true, configuration is wrapped between stopNative and startNative.
     */
    private final boolean _autoStart;
    private final CyteriaDeviceTaskCallback _cb;

    private final ICyteriaEventHandler _eventHandler;

    /**
     * callback may be null, but cyteriaAPI and eventHandler are used without null checks.
     */
    public ConfigurationTask(ICyteriaAPI cyteriaAPI, ScanConfig scanConfig, ProfileNative profileNative, boolean autoStart, CyteriaDeviceTaskCallback callback, ICyteriaEventHandler eventHandler)
    {
        // Save and initialize
        _cyteriaAPI = cyteriaAPI;
        _scanConfig = scanConfig;
        _currentProfile = profileNative;
        _autoStart = autoStart;
        _cb = callback;
        _eventHandler = eventHandler;
    }

    public void run() {
        // Do auto stop if requested
        if (_autoStart)
        {
            // The stop result is only passed to the handler and does not affect the steps that
            // follow.
            int result = _cyteriaAPI.stopNative();
            _eventHandler.onAutoStartStopNative(result);
        }

        // Set profile conditionally (-1 means any profile is accepted)
        if (_currentProfile == null || !_currentProfile.isHasProfile() || (_currentProfile.getProfile() != _scanConfig.getAppProfile() && _scanConfig.getAppProfile() != -1))
        {
            // Reached when no profile is known, or when the device profile differs from a specific
            // requested one: device profile 3 with app profile 5 sets 5, while app profile -1 with
            // device profile 3 skips this block.
            _eventHandler.onSetProfileStart(_scanConfig, _currentProfile);

            int result = _cyteriaAPI.setProfileNative(_scanConfig.getAppProfile());

            // A non-zero result is a failure, and the error string is read again for both the
            // event and the callback.
            if(result != 0)
            {
                _eventHandler.onSetProfileFailed(result, _cyteriaAPI.getErrorStringNative());
                if(_cb != null)
                    _cb.onFailed(new CyteriaConnectionError(null,
                            ErrorApiName.SET_PROFILE_NATIVE,
                            CyteriaErrorSource.CONFIGURATION_TASK,
                            -9,
                            result,
                            _cyteriaAPI.getExtendedErrorNative(),
                            _cyteriaAPI.getErrorStringNative(),
                            new Exception("Failed setting profile")));
                // Returning here leaves the arena, threshold, parameters, filter and start
                // unapplied, and onSuccess is not called.
                return;
            }

            _eventHandler.onSetProfileSuccess();
        }

        // Apply arena settings
        if (_scanConfig.getArenaXMin() != null && _scanConfig.getArenaXMax() != null && _scanConfig.getArenaXRes() != null)
            _cyteriaAPI.setArenaXNative(_scanConfig.getArenaXMin(), _scanConfig.getArenaXMax(), _scanConfig.getArenaXRes());

        // Each axis is sent only when all three of its values are set, so a partly set axis is
        // skipped without notice; the native results of these calls are not checked.
        if (_scanConfig.getArenaYMin() != null && _scanConfig.getArenaYMax() != null && _scanConfig.getArenaYRes() != null)
            _cyteriaAPI.setArenaYNative(_scanConfig.getArenaYMin(), _scanConfig.getArenaYMax(), _scanConfig.getArenaYRes());

        if (_scanConfig.getArenaZStart() != null && _scanConfig.getArenaZEnd() != null && _scanConfig.getArenaZRes() != null)
            _cyteriaAPI.setArenaZNative(_scanConfig.getArenaZStart(), _scanConfig.getArenaZEnd(), _scanConfig.getArenaZRes());

        if (_scanConfig.getArenaRStart() != null && _scanConfig.getArenaREnd() != null && _scanConfig.getArenaRRes() != null)
            _cyteriaAPI.setArenaRNative(_scanConfig.getArenaRStart(), _scanConfig.getArenaREnd(), _scanConfig.getArenaRRes());

        if (_scanConfig.getArenaThethaMin() != null && _scanConfig.getArenaThethaMax() != null && _scanConfig.getArenaThethaRes() != null)
            _cyteriaAPI.setArenaThetaNative( _scanConfig.getArenaThethaMin(), _scanConfig.getArenaThethaMax(), _scanConfig.getArenaThethaRes());

        if (_scanConfig.getArenaPhiMin() != null && _scanConfig.getArenaPhiMax() != null && _scanConfig.getArenaPhiRes() != null)
            _cyteriaAPI.setArenaPhiNative(_scanConfig.getArenaPhiMin(), _scanConfig.getArenaPhiMax(), _scanConfig.getArenaPhiRes());

        // Apply threshold if exists
        if (_scanConfig.getInitalThreshold() != null)
            _cyteriaAPI.setThresholdNative(_scanConfig.getInitalThreshold());

        // Set all advanced parameters
        for (Map.Entry<String, Double> entry : _scanConfig.getAdvancedParams().entrySet())
            _cyteriaAPI.setAdvancedParameterNative(entry.getKey(), entry.getValue());

        // Set image filter
        if (_scanConfig.getFilterType() != null)
            _cyteriaAPI.setDynamicImageFilterNative(_scanConfig.getFilterType());

        // Do start scan
        if (_autoStart)
        {
            // Start device
            int result = _cyteriaAPI.startNative(_scanConfig.getAlgo());
            // Reported before the check, so the handler sees the start result on both success and
            // failure.
            _eventHandler.onAutoStartStartNative(result, _cyteriaAPI.getErrorStringNative());

            if(result != 0)
            {
                if(_cb != null)
                    _cb.onFailed(new CyteriaConnectionError(null,
                            ErrorApiName.START_NATIVE,
                            CyteriaErrorSource.CONFIGURATION_TASK,
                            -9,
                            result,
                            _cyteriaAPI.getExtendedErrorNative(),
                            _cyteriaAPI.getErrorStringNative(),
                            new Exception("Start Error")));
                // Ends before onSuccess, and the configuration applied above stays in place.
                return;
            }
        }

        // Success
        if(_cb != null)
            _cb.onSuccess();
    }
}
