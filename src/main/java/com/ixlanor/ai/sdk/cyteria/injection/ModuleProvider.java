/*
 * Builds and holds the production SDK modules: a logger, the native API wrapper, an event handler,
 * a configurator, a device, a scanner and a signal recorder. The constructor creates them in
 * dependency order. The configurator takes the API and event handler, the device takes the
 * configurator, and the scanner takes the device and the configurator. All of them share the one
 * API wrapper and the one event handler. The getters hand out these same instances. After cleanup,
 * the four torn-down modules come back as null, while the logger, API and event handler stay.
 */
package com.ixlanor.ai.sdk.cyteria.injection;

import android.content.Context;

import com.ixlanor.ai.sdk.cyteria.ILogger;
import com.ixlanor.ai.sdk.cyteria.IModuleProvider;
import com.ixlanor.ai.sdk.cyteria.ISignalRecorderAPI;
import com.ixlanor.ai.sdk.cyteria.ICyteriaAPI;
import com.ixlanor.ai.sdk.cyteria.ICyteriaConfigurator;
import com.ixlanor.ai.sdk.cyteria.ICyteriaContext;
import com.ixlanor.ai.sdk.cyteria.ICyteriaDevice;
import com.ixlanor.ai.sdk.cyteria.ICyteriaScanner;
import com.ixlanor.ai.sdk.cyteria.CyteriaAPIWrapper;
import com.ixlanor.ai.sdk.cyteria.CyteriaDevice;
import com.ixlanor.ai.sdk.cyteria.CyteriaDeviceTaskCallback;
import com.ixlanor.ai.sdk.cyteria.configuration.CyteriaConfigurator;
import com.ixlanor.ai.sdk.cyteria.events.EventHandler;
import com.ixlanor.ai.sdk.cyteria.events.ICyteriaEventHandler;
import com.ixlanor.ai.sdk.cyteria.events.Logger;
import com.ixlanor.ai.sdk.cyteria.scan.SignalRecorderAPI;
import com.ixlanor.ai.sdk.cyteria.scan.CyteriaScanner;

public class ModuleProvider implements IModuleProvider
{

    /**
     * _logger and _cyteriaAPI are final, and with _eventLogger they are left alone by cleanup, so
     * their getters keep returning live objects after it.
     */
    private final ILogger _logger;
    private final ICyteriaAPI _cyteriaAPI;
    private ICyteriaEventHandler _eventLogger;
    private ICyteriaConfigurator _cyteriaConfigurator;
    private ICyteriaDevice _cyteriaDevice;
    private ICyteriaScanner _cyteriaScanner;
    private ISignalRecorderAPI _signalRecorder;

    /**
     * Tears down in the reverse of the constructor's dependencies, the scanner before the device
     * it uses and the device before the configurator. Each module is cleaned and nulled only if
     * still set, so a second call does nothing. Only the device receives the callback.
     */
    @Override
    public void cleanup(CyteriaDeviceTaskCallback callback)
    {
        if (_cyteriaScanner != null)
        {
            _cyteriaScanner.cleanup();
            _cyteriaScanner = null;
        }
        if (_cyteriaDevice != null)
        {
            _cyteriaDevice.cleanup(callback);
            _cyteriaDevice = null;
        }
        if (_cyteriaConfigurator != null)
        {
            _cyteriaConfigurator.cleanup();
            _cyteriaConfigurator = null;
        }
        if (_signalRecorder != null)
        {
            _signalRecorder.cleanup();
            _signalRecorder = null;
        }
    }

    public int getDefaultAppProfile()
    {
        return 65536;
    }

    @Override
    public ICyteriaEventHandler getEventHandler()
    {
        return _eventLogger;
    }

    public ModuleProvider(Context context, ICyteriaContext cyteriaContext)
    {
        _logger = new Logger();
        _cyteriaAPI = new CyteriaAPIWrapper();
        // The native log severity is set right after the wrapper is created, before any module is
        // built on it.
        _cyteriaAPI.setLogSeverityNative(3);

        _eventLogger = new EventHandler(_logger);
        // Kept in a typed local because the device constructor takes the concrete
        // CyteriaConfigurator, not the interface.
        CyteriaConfigurator cyteriaConfigurator = new CyteriaConfigurator(_cyteriaAPI, cyteriaContext, _eventLogger);
        _cyteriaConfigurator = cyteriaConfigurator;
        // Same reason: CyteriaScanner takes the concrete CyteriaDevice.
        CyteriaDevice cyteriaDevice = new CyteriaDevice(_cyteriaAPI, cyteriaContext, cyteriaConfigurator, _eventLogger);
        _cyteriaDevice = cyteriaDevice;
        _cyteriaScanner = new CyteriaScanner(_cyteriaAPI, cyteriaContext, cyteriaDevice, _eventLogger, _cyteriaConfigurator);
        // The recorder shares the API wrapper and context but is not given the event handler.
        _signalRecorder = new SignalRecorderAPI(_cyteriaAPI, cyteriaContext);
    }

    @Override
    public ILogger getLogger()
    {
        return _logger;
    }

    @Override
    public ISignalRecorderAPI getSignalRecorder()
    {
        return _signalRecorder;
    }

    @Override
    public ICyteriaAPI getCyteriaAPI()
    {
        return _cyteriaAPI;
    }

    @Override
    public ICyteriaConfigurator getCyteriaConfigurator()
    {
        return _cyteriaConfigurator;
    }

    @Override
    public ICyteriaDevice getCyteriaDevice()
    {
        return _cyteriaDevice;
    }

    @Override
    public ICyteriaScanner getCyteriaScanner()
    {
        return _cyteriaScanner;
    }
}
