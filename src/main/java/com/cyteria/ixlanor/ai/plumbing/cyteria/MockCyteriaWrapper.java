/*
 * Stands in for a real device wrapper by delegating to a mock SDK module provider and relaying
 * connection events to registered listeners. The constructor sends SDK events and log output to
 * analytics and starts a single connect attempt. That attempt's success or failure callback feeds
 * onCyteriaConnected or onCyteriaConnectionFailed. Those methods pass the event to every listener
 * in the set and update the flag that wasConnectionStateChangeHandled reads and resets. Scan
 * configurations come from SDK defaults chosen by scan type, with the arena fields cleared and the
 * threshold derived from the user intensity. cleanup tears down the provider and context, notifies
 * listeners of destruction, then empties the listener set.
 */
package com.cyteria.ixlanor.ai.plumbing.cyteria;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import androidx.annotation.Nullable;

import com.ixlanor.ai.sdk.cyteria.ISignalRecorderAPI;
import com.ixlanor.ai.sdk.cyteria.ICyteriaAPI;
import com.ixlanor.ai.sdk.cyteria.ICyteriaContext;
import com.ixlanor.ai.sdk.cyteria.ICyteriaScanner;
import com.ixlanor.ai.sdk.cyteria.DeviceDescriptor;
import com.ixlanor.ai.sdk.cyteria.SensorType;
import com.ixlanor.ai.sdk.cyteria.CyteriaAndroidContext;
import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.CyteriaDeviceTaskCallback;
import com.ixlanor.ai.sdk.cyteria.CyteriaEstimatedWallType;
import com.ixlanor.ai.sdk.cyteria.CyteriaStateListener;
import com.ixlanor.ai.sdk.cyteria.configuration.ScanConfig;
import com.ixlanor.ai.sdk.cyteria.configuration.ScanMode;
import com.ixlanor.ai.sdk.cyteria.configuration.WallTypes;
import com.ixlanor.ai.sdk.cyteria.events.EventHandler;
import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;
import com.ixlanor.ai.sdk.cyteria.mock.MockModuleProvider;
import com.ixlanor.ai.sdk.cyteria.scan.BenchmarkMonitor;
import com.cyteria.ixlanor.ai.plumbing.analytics.Analytics;
import com.cyteria.ixlanor.ai.plumbing.logic.items.ArenaDimensions;
import com.cyteria.ixlanor.ai.plumbing.logic.items.ScanTypes;
import com.cyteria.ixlanor.ai.plumbing.settings.DebugSettings;
import com.cyteria.ixlanor.ai.plumbing.settings.CyteriaSettings;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class MockCyteriaWrapper implements CyteriaStateListener,
                                            ICyteriaWrapper {
    /**
     * Supplies scan mode, wall type and intensity for scan configs; setWallType writes the wall
     * type back here.
     */
    private final CyteriaSettings _cyteriaSettings;
    private final Analytics _analytics;
    /**
     * A set, so adding the same listener twice registers it once and it is notified once per
     * event.
     */
    private HashSet<CyteriaStateListener> _cyteriaStateListeners;
    /**
     * Starts true, and becomes false only when a disconnect or connection failure arrives while no
     * listener is registered.
     */
    private boolean _wasCyteriaConnectionStateChangeHandled = true;
    private final DebugSettings _debugSettings;

    /**
     * Arena bounds as {min, max}, giving x from -4 to 4 and y from -4 to 6.
     */
    private static final double[] DEFAULT_ARENA_X = {-4., 4.};
    private static final double[] DEFAULT_ARENA_Y = {-4., 6.};

    private final CyteriaAndroidContext _cyteriaContext;


    private final MockModuleProvider _moduleProvider;


    public MockCyteriaWrapper(final Context context,
                              final Analytics analytics,
                              final CyteriaSettings cyteriaSettings,
                              @Nullable DebugSettings debugSettings) {
        _cyteriaSettings = cyteriaSettings;
        _analytics = analytics;
        _cyteriaStateListeners = new HashSet<>();
        _debugSettings = debugSettings;

        // Created first because the module provider below is built with it, and cleanup releases
        // it after the provider.
        _cyteriaContext = new CyteriaAndroidContext(context);

        // The override only calls the superclass, so module loading behaves exactly as in
        // MockModuleProvider.
        _moduleProvider = new MockModuleProvider(context, _cyteriaContext) {
            @Override
            public void loadModules(Context context, ICyteriaContext cyteriaContext) {
                super.loadModules(context, cyteriaContext);
            }
        };
        // Routes SDK events to analytics until onCyteriaDestroyed detaches the listener.
        _moduleProvider.getEventHandler().setEventListener(new EventHandler.ICyteriaEventListener() {
            @Override
            public void onEvent(CyteriaEvent event) {
                _analytics.onEvent(event);
            }
        });
        _moduleProvider.getLogger().setLogListener(analytics);

        // Result callbacks are routed to this object's own listener methods, so listeners
        // registered by the time the callback runs are notified; with none registered, a success
        // leaves the flag unchanged.
        _moduleProvider.getCyteriaDevice().connect(context, null, null, new CyteriaDeviceTaskCallback() {
            @Override
            public void onSuccess() {
                onCyteriaConnected();
            }

            @Override
            public void onFailed(CyteriaConnectionError error) {
                onCyteriaConnectionFailed(error);
            }
        });
    }

    /**
     * Does nothing; all setup happens in the constructor.
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public ScanConfig getScanConfig() {
        // Uses the scan mode and wall type currently stored in settings, so a later setWallType
        // changes the next config.
        return getScanConfig(_cyteriaSettings.getScanMode(),_cyteriaSettings.getWallType());
    }

    @Override
    public ArenaDimensions getArenaDimensions() {
        // Defaults are written first, and the connected branch reads the same arrays, so the
        // result is x -4..4 and y -4..6 either way.
        ArenaDimensions arenaDimensions = new ArenaDimensions();
        arenaDimensions.setArenaXmin(DEFAULT_ARENA_X[0]);
        arenaDimensions.setArenaXmax(DEFAULT_ARENA_X[1]);
        arenaDimensions.setArenaYmin(DEFAULT_ARENA_Y[0]);
        arenaDimensions.setArenaYmax(DEFAULT_ARENA_Y[1]);
         if (isConnected()) {
            double[] arenaX = DEFAULT_ARENA_X, arenaY = DEFAULT_ARENA_Y;
            if (arenaX == null || arenaY == null) return arenaDimensions;
            arenaDimensions.setArenaXmin(arenaX[0]);
            arenaDimensions.setArenaXmax(arenaX[1]);
            arenaDimensions.setArenaYmin(arenaY[0]);
            arenaDimensions.setArenaYmax(arenaY[1]);
        }

        return arenaDimensions;
    }

    @Override
    public int getSupportedFeatures() {
        return _moduleProvider.getCyteriaDevice().getSupportedFeatures();
    }

    @Override
    public void setThreshold(int intensity) {
        // Applied only while connected; the device gets 100 minus intensity, e.g. intensity 30
        // sends 70, and a missing descriptor sends 0 for both ids.
        if (_moduleProvider.getCyteriaDevice().getStatus().isConnected()) {
            DeviceDescriptor descriptor = getUsbDeviceDescriptor();
            _moduleProvider.getCyteriaConfigurator().setThreshold(100 - intensity,
                    descriptor != null ? descriptor.getProductId() : 0, descriptor != null ? descriptor.getVendorId() : 0);
        }

    }

    @Override
    public boolean isConnected() {
        // Each step is null-checked, so a missing provider or device reports false instead of
        // throwing.
        return _moduleProvider != null
               && _moduleProvider.getCyteriaDevice() != null
               && _moduleProvider.getCyteriaDevice().getStatus().isConnected();
    }

    @Override
    public boolean isConnecting() {
        return _moduleProvider != null
               && _moduleProvider.getCyteriaDevice() != null
               && _moduleProvider.getCyteriaDevice().isConnecting();
    }

    @Override
    public String getDeviceId() {
        String deviceId = null;

        // Returns null when the device has no descriptor.
        if(_moduleProvider.getCyteriaDevice().getDeviceDescriptor() != null){
            deviceId = _moduleProvider.getCyteriaDevice().getDeviceDescriptor().getSerialNumber();
        }
        return deviceId;
    }

    @Override
    public void setWallType(WallTypes wallType) {
        // Logs an event named after the wall type plus "Selected"; without analytics or with a
        // null type nothing is logged, but the type is still stored.
        if (_analytics != null && wallType != null) {
            _analytics.logEvent(new CyteriaEvent.Builder().setName(wallType.name() + "Selected").build());
        }
        _cyteriaSettings.setWallType(wallType);
    }

    @Override
    public Map<String, String> getDebugItems() {
        // A new empty map on each call.
        return new HashMap<String, String>();
    }

    @Override
    public CyteriaEstimatedWallType getEstimatedWallType() {
        // No estimate is available; always returns null.
        return null;
    }

    @Override
    public void enableBenchmark(boolean isCallbackRun) {
        // The flag is passed straight to the mock scanner.
        _moduleProvider.getCyteriaScanner().enableBenchmark(isCallbackRun);
    }

    @Override
    public void setBenchmarkMonitor(BenchmarkMonitor monitor) {
        _moduleProvider.getCyteriaScanner().setBenchmarkMonitor(monitor);
    }


    @Override
    public ScanConfig getCurrentConfiguration() {
        return _moduleProvider.getCyteriaConfigurator().getCurrentConfiguration();
    }

    @Override
    public void setConfiguration(ScanConfig newConfig, CyteriaDeviceTaskCallback callback) {
        _moduleProvider.getCyteriaConfigurator().setConfiguration(newConfig, callback);
    }

    @Override
    public ICyteriaScanner getCyteriaScanner() {
        return _moduleProvider.getCyteriaScanner();
    }

    @Override
    public void addCyteriaStateListener(CyteriaStateListener listener) {
        _cyteriaStateListeners.add(listener);
    }

    @Override
    public void removeCyteriaStateListener(CyteriaStateListener listener) {
        _cyteriaStateListeners.remove(listener);
    }

    @Override
    public boolean wasConnectionStateChangeHandled() {
        // Read-and-reset: a false value is returned once, and every later call returns true until
        // another unhandled event occurs.
        boolean ret = _wasCyteriaConnectionStateChangeHandled;
        _wasCyteriaConnectionStateChangeHandled = true;
        return ret;
    }

    /**
     * Does nothing; the only connect attempt is the one made in the constructor.
     */
    @Override
    public void reconnect() {

    }

    @Override
    public void onCyteriaConnecting(SensorType sensorType) {
        for (CyteriaStateListener listener : _cyteriaStateListeners) {
            listener.onCyteriaConnecting(sensorType);
        }
    }

    @Override
    public void onCyteriaConnected() {
        // OR keeps a true flag true; a false flag becomes true only if a listener is registered,
        // e.g. false with one listener gives true, and false with none stays false.
        _wasCyteriaConnectionStateChangeHandled = _wasCyteriaConnectionStateChangeHandled || !_cyteriaStateListeners.isEmpty();
        for (CyteriaStateListener listener : _cyteriaStateListeners) {
            listener.onCyteriaConnected();
        }
    }

    @Override
    public void onCyteriaDisconnected(SensorType sensorType) {
        // Overwrites the flag: false when no listener was registered to receive the disconnect.
        _wasCyteriaConnectionStateChangeHandled = !_cyteriaStateListeners.isEmpty();
        for (CyteriaStateListener listener : _cyteriaStateListeners) {
            listener.onCyteriaDisconnected(sensorType);
        }
    }

    @Override
    public void onCyteriaUsbInsertedWhileWifiConnected(UsbDevice device) {
        // Passes the inserted device to every listener without touching the flag.
        for (CyteriaStateListener listener : _cyteriaStateListeners) {
            listener.onCyteriaUsbInsertedWhileWifiConnected(device);
        }
    }

    @Override
    public void onCyteriaUsbRemovedWhileWifiConnected() {
        for (CyteriaStateListener listener : _cyteriaStateListeners) {
            listener.onCyteriaUsbRemovedWhileWifiConnected();
        }
    }

    @Override
    public void onCyteriaConnectionFailed(CyteriaConnectionError error) {
        // Same rule as disconnect: false only when no listener received the failure.
        _wasCyteriaConnectionStateChangeHandled = !_cyteriaStateListeners.isEmpty();
        for (CyteriaStateListener listener : _cyteriaStateListeners) {
            listener.onCyteriaConnectionFailed(error);
        }
    }

    @Override
    public void onCyteriaDestroyed() {
        // Detaches the event listener first, so SDK events stop reaching analytics before
        // listeners hear of destruction.
        _moduleProvider.getEventHandler().setEventListener(null);
        for (CyteriaStateListener listener : _cyteriaStateListeners) {
            listener.onCyteriaDestroyed();
        }
    }

    @Override
    public void cleanup() {
        // The result of provider cleanup is ignored on both success and failure.
        _moduleProvider.cleanup(new CyteriaDeviceTaskCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailed(CyteriaConnectionError error) {

            }
        });
        _cyteriaContext.cleanup();
        // Listeners are notified before the set is cleared, so they still receive
        // onCyteriaDestroyed.
        onCyteriaDestroyed();
        // Cleared after notification, so any listener that wants further events must be added
        // again.
        _cyteriaStateListeners.clear();
    }

    @Override
    public ISignalRecorderAPI getSignalRecorder() {
        return _moduleProvider.getSignalRecorder();
    }

    /**
     * Builds the scan config; product and vendor ids fall back to 0 when no descriptor is present.
     */
    private ScanConfig getScanConfig(ScanTypes scanType, WallTypes wallType) {
        ScanConfig defaultConfig = null;
        DeviceDescriptor descriptor = getUsbDeviceDescriptor();
        int productId = descriptor != null ? descriptor.getProductId() : 0;
        int vendorId = descriptor != null ? descriptor.getVendorId() : 0;
        // JET and KNOCK_KNOCK use the raw 2D mode, while PIPES and MIXED use in-wall targets; a
        // null scan type makes the switch throw NullPointerException.
        switch (scanType) {
            case JET:
                defaultConfig = ScanConfig.getDefaultScanConfig(wallType, ScanMode.RAW2D, productId, vendorId);

		// assign values from settings
                defaultConfig.setInitalThreshold(100.0 - _cyteriaSettings.getIntensity());

                break;
            case PIPES:
            case MIXED:
                // Uses wallType param.
                defaultConfig = ScanConfig.getDefaultScanConfig(wallType, ScanMode.INWALL_TARGETS, productId, vendorId);
                defaultConfig.setInitalThreshold(100.0 - _cyteriaSettings.getIntensity());
                break;
            case KNOCK_KNOCK:
		// Knock-Knock needs different default config.
                defaultConfig = ScanConfig.getDefaultScanConfig(wallType, ScanMode.RAW2D, productId, vendorId);
		// Knock-Knock profile.
                defaultConfig.setAppProfile(0x10002);
                defaultConfig.setArenaXMax(null);
                defaultConfig.setArenaXMin(null);
                defaultConfig.setArenaXRes(null);
                defaultConfig.setArenaYMax(null);
                defaultConfig.setArenaYMin(null);
                defaultConfig.setArenaYRes(null);
                defaultConfig.setArenaZStart(null);
                defaultConfig.setArenaZEnd(null);
                defaultConfig.setArenaZRes(null);
                break;
        }
        // All nine arena fields are nulled for every scan type after the switch.
        defaultConfig.setArenaXMax(null);
        defaultConfig.setArenaXMin(null);
        defaultConfig.setArenaXRes(null);
        defaultConfig.setArenaYMax(null);
        defaultConfig.setArenaYMin(null);
        defaultConfig.setArenaYRes(null);
        defaultConfig.setArenaZStart(null);
        defaultConfig.setArenaZEnd(null);
        defaultConfig.setArenaZRes(null);
        // Only with debug settings present, the dielectric constant is stored as the
        // "StudPowerThDb" advanced parameter.
        if (_debugSettings != null) {
            HashMap<String, Double> advancedParams = defaultConfig.getAdvancedParams();
            advancedParams.put("StudPowerThDb", (double) _debugSettings.getDiElectricConst());
            defaultConfig.setAdvancedParams(advancedParams);
        }
        return defaultConfig;
    }

	@Override
	public DeviceDescriptor getUsbDeviceDescriptor() {
		// May return null; callers in this class check before reading ids.
		return _moduleProvider.getCyteriaDevice().getDeviceDescriptor();
	}

    @Override
    public ICyteriaAPI getCyteriaAPI() {
        // Returns null, so this wrapper provides no API object for callers that need one.
        return null;
    }


    @Override
    public String getCyteriaAndroidSdkVersionStr() {
        // Both version strings are fixed values, not read from the device or library.
        return "631.master.#7953bf0";
    }

    @Override
    public String getCyteriaLibVersionStr() {
        return "Mock_Lib_Version";
    }


    @Override
    public boolean isInitialized() {
        // Reports true regardless of connection state.
        return true;
    }

    @Override
    public CyteriaConnectionError resetLastError() {
        // No error is kept, so there is nothing to return or reset.
        return null;
    }

}
