/*
 * Assembles the same module set as the production provider, but on MockCyteriaAPIWrapper, with a
 * MockCyteriaDevice and a MockSignalRecorderAPI. The logger, event handler, configurator and
 * scanner are the real classes. The constructor hands off to loadModules, which builds the modules
 * in dependency order and also creates a UDP client on the event handler. The getters return the
 * shared instances. cleanup tears down the scanner, device, configurator and recorder, leaving the
 * logger, API, event handler and UDP client in place.
 */
package com.ixlanor.ai.sdk.cyteria.mock;

import android.content.Context;

import com.ixlanor.ai.sdk.cyteria.ILogger;
import com.ixlanor.ai.sdk.cyteria.IModuleProvider;
import com.ixlanor.ai.sdk.cyteria.ISignalRecorderAPI;
import com.ixlanor.ai.sdk.cyteria.ICyteriaAPI;
import com.ixlanor.ai.sdk.cyteria.ICyteriaConfigurator;
import com.ixlanor.ai.sdk.cyteria.ICyteriaContext;
import com.ixlanor.ai.sdk.cyteria.ICyteriaDevice;
import com.ixlanor.ai.sdk.cyteria.ICyteriaScanner;
import com.ixlanor.ai.sdk.cyteria.CyteriaDeviceTaskCallback;
import com.ixlanor.ai.sdk.cyteria.configuration.CyteriaConfigurator;
import com.ixlanor.ai.sdk.cyteria.events.EventHandler;
import com.ixlanor.ai.sdk.cyteria.events.ICyteriaEventHandler;
import com.ixlanor.ai.sdk.cyteria.events.Logger;
import com.ixlanor.ai.sdk.cyteria.scan.CyteriaScanner;
import com.ixlanor.ai.sdk.cyteria.wireless.IUDPClient;
import com.ixlanor.ai.sdk.cyteria.wireless.UDPClientImpl;

public class MockModuleProvider implements IModuleProvider
{

    /**
     * Most fields are protected, so a subclass can swap modules after loadModules. The API wrapper
     * and UDP client are private, and no getter here exposes the UDP client.
     */
    protected ILogger _logger;
    private ICyteriaAPI _cyteriaAPI;
    protected ICyteriaDevice _cyteriaDevice;
    protected ICyteriaScanner _cyteriaScanner;
    protected ICyteriaConfigurator _cyteriaConfigurator;
    protected ICyteriaEventHandler _eventLogger;
    protected ISignalRecorderAPI _signalRecorder;
    private IUDPClient _udpClient;

    public MockModuleProvider(Context context, ICyteriaContext cyteriaContext)
    {
        loadModules(context, cyteriaContext);
    }

    /**
     * Same order and null-guarding as the production provider. The callback is handed to
     * MockCyteriaDevice.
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

    /**
     * Calling this again builds a fresh set and overwrites every field; the earlier modules are
     * not cleaned up here.
     */
    public void loadModules(Context context, ICyteriaContext cyteriaContext)
    {
        _logger = new Logger();
        _cyteriaAPI = new MockCyteriaAPIWrapper();
        EventHandler eventHandler = new EventHandler(_logger);
        _eventLogger = eventHandler;
        _cyteriaConfigurator = new CyteriaConfigurator(_cyteriaAPI, cyteriaContext, eventHandler);
        // The mock device gets only the event handler, so the configurator built above is not
        // wired into it, unlike the production device.
        MockCyteriaDevice mockCyteriaDevice = new MockCyteriaDevice(_eventLogger);
        _cyteriaDevice = mockCyteriaDevice;
        // The scanner takes the concrete MockCyteriaDevice, hence the typed local above.
        _cyteriaScanner = new CyteriaScanner(_cyteriaAPI, cyteriaContext, mockCyteriaDevice, _eventLogger, _cyteriaConfigurator);
        _signalRecorder = new MockSignalRecorderAPI();
        // getEventHandler returns _eventLogger, assigned earlier in this method, so the UDP client
        // gets the same handler; this line must stay after that assignment.
        _udpClient = new UDPClientImpl(getEventHandler(), false);
    }

    /**
     * The library build version the mock reports; the native library is not loaded.
     */
    public static String getBuildVersion()
    {
        return "Mock_Lib_Version";
    }

    @Override
    public ICyteriaEventHandler getEventHandler()
    {
        return _eventLogger;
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
