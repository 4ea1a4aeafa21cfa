/*
 * Adapts the Cyteria SDK singleton to the app's ICyteriaWrapper interface. init creates and keeps
 * the singleton, sends its events and log output to analytics, and registers this object as its
 * state listener. Each state callback from the SDK is passed on to the listeners held in a
 * concurrent map, and connection changes set a one-shot flag and an error slot that callers read
 * and reset. Scan configurations are built from the stored scan mode, wall type and intensity,
 * plus the USB descriptor when a device is connected. Many methods dereference _cyteria with no
 * null check, so they need init first and fail after onCyteriaDestroyed.
 */
package com.cyteria.ixlanor.ai.plumbing.cyteria;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import androidx.annotation.NonNull;

import com.ixlanor.ai.sdk.cyteria.ISignalRecorderAPI;
import com.ixlanor.ai.sdk.cyteria.ICyteriaAPI;
import com.ixlanor.ai.sdk.cyteria.ICyteriaDevice;
import com.ixlanor.ai.sdk.cyteria.ICyteriaScanner;
import com.ixlanor.ai.sdk.cyteria.DeviceDescriptor;
import com.ixlanor.ai.sdk.cyteria.SensorType;
import com.ixlanor.ai.sdk.cyteria.Cyteria;
import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.CyteriaDeviceTaskCallback;
import com.ixlanor.ai.sdk.cyteria.CyteriaEstimatedWallType;
import com.ixlanor.ai.sdk.cyteria.CyteriaStateListener;
import com.ixlanor.ai.sdk.cyteria.configuration.ScanConfig;
import com.ixlanor.ai.sdk.cyteria.configuration.ScanMode;
import com.ixlanor.ai.sdk.cyteria.configuration.WallTypes;
import com.ixlanor.ai.sdk.cyteria.events.EventHandler;
import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;
import com.ixlanor.ai.sdk.cyteria.scan.BenchmarkMonitor;
import com.cyteria.ixlanor.ai.plumbing.analytics.Analytics;
import com.cyteria.ixlanor.ai.plumbing.logic.items.ArenaDimensions;
import com.cyteria.ixlanor.ai.plumbing.logic.items.ScanTypes;
import com.cyteria.ixlanor.ai.plumbing.settings.DebugSettings;
import com.cyteria.ixlanor.ai.plumbing.settings.CyteriaSettings;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CyteriaWrapper implements CyteriaStateListener, ICyteriaWrapper {
    private final CyteriaSettings _cyteriaSettings;
    private Cyteria _cyteria;
    private final Analytics _analytics;
    /**
     * Keys are the listeners and values only hold each listener's class simple name. The
     * concurrent map's key-set iterator does not throw if a listener adds or removes itself while
     * a callback loop is running.
     */
    private ConcurrentHashMap<CyteriaStateListener, String> _cyteriaStateListeners;

    /**
     * Holds a connection failure only when no listener was registered to receive it;
     * resetLastError hands it out once and clears it.
     */
    private CyteriaConnectionError _lastError;

    public CyteriaWrapper(Analytics analytics, CyteriaSettings cyteriaSettings, @NonNull DebugSettings debugSettings) {
        _cyteriaSettings = cyteriaSettings;
        _analytics = analytics;
        _cyteriaStateListeners = new ConcurrentHashMap<>();
        _debugSettings = debugSettings;
        // Starts true, so a wasConnectionStateChangeHandled call made before any connection event
        // reports nothing pending.
        _wasCyteriaConnectionStateChangeHandled = true;
    }

    @Override
    public void init(Context context) {
        // This wrapper registers itself as the state listener and forwards each callback to its
        // own listeners. Call this before methods that use _cyteria without a null check.
        Cyteria.init(context, this, false);
        _cyteria = Cyteria.getInstance();
        // SDK events go straight to analytics; onCyteriaDestroyed detaches this listener again.
        _cyteria.getEventHandler().setEventListener(new EventHandler.ICyteriaEventListener() {
            @Override
            public void onEvent(CyteriaEvent event) {
                _analytics.onEvent(event);
            }
        });
        _cyteria.getLogger().setLogListener(_analytics);
    }

    @Override
    public ScanConfig getScanConfig() {
        // Delegates to the private overload with the stored scan mode and wall type.
        return getScanConfig(_cyteriaSettings.getScanMode(), _cyteriaSettings.getWallType());
    }

    @Override
    public ArenaDimensions getArenaDimensions() {
        ArenaDimensions arenaDimensions = new ArenaDimensions();
        arenaDimensions.setArenaXmin(DEFAULT_ARENA_X[0]);
        arenaDimensions.setArenaXmax(DEFAULT_ARENA_X[1]);
        arenaDimensions.setArenaYmin(DEFAULT_ARENA_Y[0]);
        arenaDimensions.setArenaYmax(DEFAULT_ARENA_Y[1]);

        // The knock-knock app profile (65538) does not report a valid arena
        if (isConnected() && getCurrentConfiguration() != null && getCurrentConfiguration().getAppProfile() != 65538) {
            // The native bounds are cached, so once a device has reported them they replace the
            // defaults and stay in use even after disconnect. Until then the result is X -4..4 and
            // Y -4..6.
            _lastValidArenaX = _cyteria.getCyteriaAPI().getArenaXNative();
            _lastValidArenaY = _cyteria.getCyteriaAPI().getArenaYNative();
        }
        // Each cached array is read as index 0 for the minimum and index 1 for the maximum.
        if (_lastValidArenaX != null && _lastValidArenaY != null) {
            arenaDimensions.setArenaXmin(_lastValidArenaX[0]);
            arenaDimensions.setArenaXmax(_lastValidArenaX[1]);
            arenaDimensions.setArenaYmin(_lastValidArenaY[0]);
            arenaDimensions.setArenaYmax(_lastValidArenaY[1]);
        }


        return arenaDimensions;
    }

    @Override
    public int getSupportedFeatures() {
        // With no null check, this throws NullPointerException before init or after
        // onCyteriaDestroyed.
        return _cyteria.getCyteriaDevice().getSupportedFeatures();
    }

    @Override
    public void setThreshold(int intensity) {
       // The slider value is inverted into a threshold, so an intensity of 30 sends 70. A missing
       // descriptor sends 0 for both product and vendor id.
       if (_cyteria.getStatus().isConnected()) {
            DeviceDescriptor descriptor = getUsbDeviceDescriptor();
            _cyteria.getCyteriaConfigurator().setThreshold(100 - intensity,
                    descriptor != null ? descriptor.getProductId() : 0, descriptor != null ? descriptor.getVendorId() : 0);
        }
    }

    @Override
    public boolean isConnected() {
        // Each part must be non-null and connected; any missing part gives false instead of an
        // exception.
        return (_cyteria != null && _cyteria.getCyteriaDevice() != null && _cyteria.getStatus().isConnected());
    }

    @Override
    public boolean isConnecting() {
        return (_cyteria != null && _cyteria.getCyteriaDevice() != null && _cyteria.getCyteriaDevice().isConnecting());
    }

    @Override
    public boolean isInitialized() {
        return _cyteria != null;
    }

    @Override
    public String getDeviceId() {
        // Returns null when not initialized, when there is no device, or when the device has no
        // descriptor.
        if (_cyteria == null) {
            return null;
        }

        final ICyteriaDevice iCyteriaDevice = _cyteria.getCyteriaDevice();

        if ((iCyteriaDevice == null) || (iCyteriaDevice.getDeviceDescriptor() == null)) {
            return null;
        }

        return _cyteria.getCyteriaDevice().getDeviceDescriptor().getSerialNumber();
    }

    @Override
    public void setWallType(WallTypes newWallType) {
        if (_analytics != null && newWallType != null) {
            // The event name is the enum constant's name with "Selected" appended, so a constant X
            // logs "XSelected". A null wall type is still stored, just not logged.
            _analytics.logEvent(new CyteriaEvent.Builder().setName(newWallType.name() + "Selected").build());
        }

        _cyteriaSettings.setWallType(newWallType);
    }

    @Override
    public Map<String, String> getDebugItems() {
        return _cyteria.getCyteriaAPI().getDebugItemsNative();
    }

    @Override
    public void enableBenchmark(boolean enabled) {
        _cyteria.getCyteriaScanner().enableBenchmark(enabled);
    }

    @Override
    public void setBenchmarkMonitor(BenchmarkMonitor benchmarkMonitor) {
        _cyteria.getCyteriaScanner().setBenchmarkMonitor(benchmarkMonitor);
    }

    @Override
    public ScanConfig getCurrentConfiguration() {
        return _cyteria.getCyteriaConfigurator().getCurrentConfiguration();
    }

    @Override
    public void setConfiguration(ScanConfig scanConfig, CyteriaDeviceTaskCallback cyteriaDeviceTaskCallback) {
        _cyteria.getCyteriaConfigurator().setConfiguration(scanConfig, cyteriaDeviceTaskCallback);
    }

    @Override
    public ICyteriaScanner getCyteriaScanner() {
        if (_cyteria != null) {
            return _cyteria.getCyteriaScanner();
        }
        return null;
    }

    @Override
    public void addCyteriaStateListener(CyteriaStateListener cyteriaStateListener) {
        // Adding the same listener again replaces its entry, so it is still notified once per
        // callback.
        _cyteriaStateListeners.put(cyteriaStateListener, cyteriaStateListener.getClass().getSimpleName());
    }

    @Override
    public void removeCyteriaStateListener(CyteriaStateListener cyteriaStateListener) {
        _cyteriaStateListeners.remove(cyteriaStateListener);
    }

    @Override
    public CyteriaConnectionError resetLastError() {
        // Read-and-clear: a second call returns null until another failure arrives while no
        // listener is registered.
        CyteriaConnectionError toRet = _lastError;
        _lastError = null;
        return toRet;
    }

    @Override
    public CyteriaEstimatedWallType getEstimatedWallType() {
        return _cyteria.getCyteriaAPI().getEstimatedWallTypeNative();
    }

    @Override
    public ICyteriaAPI getCyteriaAPI() {
        return _cyteria.getCyteriaAPI();
    }

    private boolean _wasCyteriaConnectionStateChangeHandled;
    @Override
    public boolean wasConnectionStateChangeHandled() {
        // One-shot read: the flag goes back to true, so a false is reported at most once per
        // unheard disconnect or failure.
        boolean toRet = _wasCyteriaConnectionStateChangeHandled;
        _wasCyteriaConnectionStateChangeHandled = true;
        return toRet;
    }

    @Override
    public void onCyteriaConnecting(SensorType sensorType) {
        // Connecting only forwards the callback and leaves the handled flag alone.
        for (CyteriaStateListener cyteriaStateListener : _cyteriaStateListeners.keySet()) {
            cyteriaStateListener.onCyteriaConnecting(sensorType);
        } 
    }

    @Override
    public void onCyteriaConnected() {
        // Connecting never sets the flag to false. If it is already true it stays true; if it is
        // false it becomes true only when a listener exists. After an unheard disconnect, a
        // connect with no listeners keeps it false until it is read.
        _wasCyteriaConnectionStateChangeHandled = _wasCyteriaConnectionStateChangeHandled || !_cyteriaStateListeners.isEmpty();
        for (CyteriaStateListener cyteriaStateListener : _cyteriaStateListeners.keySet()) {
            cyteriaStateListener.onCyteriaConnected();
        }
    }

    @Override
    public void onCyteriaDisconnected(SensorType sensorType) {
        // Overwrites the flag: it becomes false when no listener is registered to hear the
        // disconnect.
        _wasCyteriaConnectionStateChangeHandled = !_cyteriaStateListeners.isEmpty();
        for (CyteriaStateListener cyteriaStateListener : _cyteriaStateListeners.keySet()) {
            cyteriaStateListener.onCyteriaDisconnected(sensorType);
        }
    }

    @Override
    public void onCyteriaUsbInsertedWhileWifiConnected(UsbDevice device) {
        for (CyteriaStateListener cyteriaStateListener : _cyteriaStateListeners.keySet()) {
            cyteriaStateListener.onCyteriaUsbInsertedWhileWifiConnected(device);
        }
    }

    @Override
    public void onCyteriaUsbRemovedWhileWifiConnected() {
        for (CyteriaStateListener cyteriaStateListener : _cyteriaStateListeners.keySet()) {
            cyteriaStateListener.onCyteriaUsbRemovedWhileWifiConnected();
        }
    }

    @Override
    public void onCyteriaConnectionFailed(CyteriaConnectionError error) {
        _wasCyteriaConnectionStateChangeHandled = !_cyteriaStateListeners.isEmpty();
        for (CyteriaStateListener cyteriaStateListener : _cyteriaStateListeners.keySet()) {
            cyteriaStateListener.onCyteriaConnectionFailed(error);
        }
        // The error is stored only if nobody was told. A later failure that listeners did receive
        // leaves an older stored error in place.
        if (_cyteriaStateListeners.isEmpty())
            _lastError = error;
    }

    @Override
    public void onCyteriaDestroyed() {
        // The event listener is detached before listeners are told, and after this _cyteria is
        // null, so isInitialized returns false until init runs again.
        _cyteria.getEventHandler().setEventListener(null);
        for (CyteriaStateListener cyteriaStateListener : _cyteriaStateListeners.keySet()) {
            cyteriaStateListener.onCyteriaDestroyed();
        }

        // Listeners are dropped, so after a new init nothing receives callbacks until they
        // register again.
        _cyteriaStateListeners.clear();
        _cyteria = null;
    }

    @Override
    public String getCyteriaAndroidSdkVersionStr() {
        // Static call, usable before init.
        return Cyteria.getCyteriaAndroidSdkVersionStr();
    }

    @Override
    public String getCyteriaLibVersionStr() {
        return Cyteria.getCyteriaLibVersionStr();
    }

    @Override
    public void cleanup() {
        // With no instance, the listener map is cleared here; otherwise it is only cleared in
        // onCyteriaDestroyed.
        if (_cyteria != null) {
            _cyteria.cleanup();
        } else {
            _cyteriaStateListeners.clear();
        }
    }

    @Override
    public ISignalRecorderAPI getSignalRecorder() {
        return _cyteria.getSignalRecorder();
    }

    /**
     * The scan mode picks the SDK mode: JET and KNOCK_KNOCK use RAW2D, while MIXED and PIPES use
     * INWALL_TARGETS. JET, MIXED and PIPES set the initial threshold to 100 minus intensity, so an
     * intensity of 25 gives 75.0. KNOCK_KNOCK sets the app profile instead and keeps the default
     * threshold. When not connected, both ids are 0.
     */
    private ScanConfig getScanConfig(final ScanTypes scanObjectsType, final WallTypes wallType) {
        ScanConfig sc = null;
        DeviceDescriptor descriptor = isConnected() ? getUsbDeviceDescriptor() : null;
        int productId = descriptor != null ? descriptor.getProductId() : 0;
        int vendorId = descriptor != null ? descriptor.getVendorId() : 0;

        switch (scanObjectsType) {
            case JET:
                sc = ScanConfig.getDefaultScanConfig(wallType, ScanMode.RAW2D, productId, vendorId);
                sc.setInitalThreshold(100.0 - _cyteriaSettings.getIntensity());
                break;
            case MIXED:
            case PIPES:
                sc = ScanConfig.getDefaultScanConfig(wallType, ScanMode.INWALL_TARGETS, productId, vendorId);
                sc.setInitalThreshold(100.0 - _cyteriaSettings.getIntensity());
                break;
            case KNOCK_KNOCK: {
                sc = ScanConfig.getDefaultScanConfig(wallType, ScanMode.RAW2D, productId, vendorId);
                sc.setAppProfile(65538);
            }
            break;
        }

        // All nine arena fields for X, Y and Z are cleared, so the returned config carries no
        // arena bounds or resolutions taken from the default.
        sc.setArenaXMax(null);
        sc.setArenaXMin(null);
        sc.setArenaXRes(null);

        sc.setArenaYMax(null);
        sc.setArenaYMin(null);
        sc.setArenaYRes(null);

        sc.setArenaZStart(null);
        sc.setArenaZEnd(null);
        sc.setArenaZRes(null);

        // -1 means no dielectric constant override is set
        if (_debugSettings.getDiElectricConst() != -1.0F) {
            // Takes the advanced-parameter map, puts the debug value under the key shown, and sets
            // the map back on the config.
            HashMap<String, Double> advancedParams = sc.getAdvancedParams();
            advancedParams.put("StudPowerThDb", Double.valueOf(_debugSettings.getDiElectricConst()));
            sc.setAdvancedParams(advancedParams);
        }

        return sc;
    }

    @Override
    public DeviceDescriptor getUsbDeviceDescriptor() {
        // There are no null checks here. Callers such as getScanConfig and setThreshold check the
        // connection first.
        return _cyteria.getCyteriaDevice().getDeviceDescriptor();
    }

    /**
     * These stay null until the first connected read under a non-knock-knock profile. This class
     * never resets them, not even on destroy.
     */
    private double[] _lastValidArenaX;
    private double[] _lastValidArenaY;

    /**
     * {min, max} pairs used by getArenaDimensions when no device has reported bounds.
     */
    private static final double[] DEFAULT_ARENA_X = new double[]{-4,4};
    private static final double[] DEFAULT_ARENA_Y = new double[]{-4,6};

    @NonNull
    private final DebugSettings _debugSettings;

    @Override
    public void reconnect() {
        // Direct delegation, so init must have run and onCyteriaDestroyed must not have cleared
        // the instance.
        _cyteria.reconnect();

    }
}
