/*
 * Wraps the Cyteria SDK for the app. attach or register starts the SDK with this manager as its
 * state listener, and each state callback then goes out to every listener in stateListeners. On
 * connect it saves the device as the last connected sensor in app settings and sends two analytics
 * events keyed by serial number. Queries such as connection status, scanner, serial and battery
 * provider read through the current cyteria field and give null or false when it or its device is
 * missing. createScanConfig merges scan mode, stored intensity, device ids and debug settings, and
 * getArenaBounds reports the arena extent with fallbacks.
 */
package app.device;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.ixlanor.ai.sdk.cyteria.DeviceDescriptor;
import com.ixlanor.ai.sdk.cyteria.ICyteriaDevice;
import com.ixlanor.ai.sdk.cyteria.ICyteriaScanner;
import com.ixlanor.ai.sdk.cyteria.SensorType;
import com.ixlanor.ai.sdk.cyteria.Cyteria;
import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.CyteriaStateListener;
import com.ixlanor.ai.sdk.cyteria.configuration.ScanConfig;
import com.ixlanor.ai.sdk.cyteria.configuration.WallTypes;
import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;
import com.ixlanor.ai.sdk.cyteria.wireless.battery.BatteryInfoListener;
import com.ixlanor.ai.sdk.cyteria.wireless.battery.BatteryInfoProvider;
import com.cyteria.ixlanor.ai.plumbing.user.UserService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

import app.analytics.AnalyticsLogger;
import com.cyteria.ixlanor.ai.plumbing.logic.items.ArenaDimensions;
import app.scan.ScanMode2;
import app.settings.prefs.AppSettings;
import app.settings.prefs.DebugSettings;
import app.settings.prefs.ScanSettings;
import app.listeners.SensorSelection;

/**
 * Owns the current Cyteria, relays its state callbacks to registered listeners, records the last
 * connected device and reports connect events.
 */
public final class CyteriaManager2 implements CyteriaManager, CyteriaStateListener {
    /**
     * Current SDK instance. It is set by attach or lazily by the connect callbacks, and reset to
     * null by onCyteriaDestroyed.
     */
    public Cyteria cyteria;
    /**
     * Holds a connection error only when it arrived while no state listener was registered.
     */
    public CyteriaConnectionError connectionError;
    /**
     * Last arena extent read from a connected device, each as [min, max]. It is kept after
     * disconnect, so getArenaBounds keeps returning it.
     */
    public double[] arenaX, arenaY;
    public final ScanSettings scanSettingsStore;
    public final AnalyticsLogger eventBus;
    /**
     * Listeners are the keys and their simple class names are the values. The concurrent map lets
     * callbacks iterate while listeners are added or removed without
     * ConcurrentModificationException.
     */
    public final ConcurrentHashMap<CyteriaStateListener, String> stateListeners;
    public final ConcurrentHashMap<BatteryInfoListener, String> batteryListeners;
    public final DebugSettings sensorSettings;
    public final AppSettings scanSettings;
    /**
     * Starts true. A connect keeps it true, or sets it when listeners exist. Failure and
     * disconnect set it to whether any listener is registered.
     */
    public boolean wasConnected;
    /**
     * Fallback arena bounds, [min, max] per axis, used until a device arena has been read.
     */
    public static final double[] DEFAULT_X_RANGE = new double[]{-4.0D, 4.0D};
    public static final double[] DEFAULT_Y_RANGE = new double[]{-4.0D, 6.0D};
    public final UserService userService;

    public CyteriaManager2(AnalyticsLogger eventBus,
                           ScanSettings scanSettingsStore,
                           DebugSettings sensorSettings,
                           AppSettings scheduler,
                           UserService userService) {
        this.scanSettingsStore = scanSettingsStore;
        this.eventBus = eventBus;
        this.stateListeners = new ConcurrentHashMap<CyteriaStateListener, String>();
        this.batteryListeners = new ConcurrentHashMap<BatteryInfoListener, String>();
        this.sensorSettings = sensorSettings;
        this.scanSettings = scheduler;
        this.wasConnected = true;
        Integer[] integers = {4130};
        // The set is built but never kept
        new HashSet<>(Arrays.asList(integers));
        this.userService = userService;
    }

    /**
     * Adds the host as a state listener and starts the SDK with the application context.
     */
    public final <T extends Context & CyteriaStateListener> void register(T host) {
        // The host is added before attach, so a connect callback fired during Cyteria.init already
        // reaches it.
        addStateListener(host);
        attach(host);
    }

    /**
     * Starts the Cyteria SDK with the application context, or takes over the running instance:
     * its state callbacks come to this manager, its events (through CyteriaEventForwarder) and log
     * lines to the analytics logger.
     * Release logging is on for users with the recorder claim.
     */
    public final void attach(Context context) {
        Cyteria.init(context.getApplicationContext(), this, userService.refreshRecorderFlag());
        this.cyteria = Cyteria.getInstance();
        this.cyteria.getEventHandler().setEventListener(new CyteriaEventForwarder(this));
        this.cyteria.getLogger().setLogListener(eventBus);
    }

    public final void addStateListener(CyteriaStateListener listener) {
        // Adding the same listener again keeps a single entry, so it is notified once per
        // callback.
        this.stateListeners.put(listener, listener.getClass().getSimpleName());
    }

    public final ArenaDimensions getArenaBounds() {
        ArenaDimensions result = new ArenaDimensions();
        result.setArenaXmin(DEFAULT_X_RANGE[0]);
        result.setArenaXmax(DEFAULT_X_RANGE[1]);
        result.setArenaYmin(DEFAULT_Y_RANGE[0]);
        result.setArenaYmax(DEFAULT_Y_RANGE[1]);
        // The native arena is read only when a device is connected and has a current
        // configuration; otherwise any cached arrays are used.
        if (this.isDeviceConnected() && cyteria.getCyteriaConfigurator().getCurrentConfiguration() != null) {
                this.arenaX = this.cyteria.getCyteriaAPI().getArenaXNative();
                this.arenaY = this.cyteria.getCyteriaAPI().getArenaYNative();
        }

        // Example: with nothing cached the result is x from -4 to 4 and y from -4 to 6. Once a
        // device has reported, its values replace these, even after it disconnects.
        if (this.arenaX != null && this.arenaY != null) {
            result.setArenaXmin(this.arenaX[0]);
            result.setArenaXmax(this.arenaX[1]);
            result.setArenaYmin(this.arenaY[0]);
            result.setArenaYmax(this.arenaY[1]);
        }

        return result;
    }

    public final BatteryInfoProvider getBatteryInfoProvider2() {
        // Null if the cyteria, its device or its battery provider is missing.
        return cyteria != null && cyteria.getCyteriaDevice() != null && cyteria.getCyteriaDevice().getBatteryInfoProvider() != null ?
                cyteria.getCyteriaDevice().getBatteryInfoProvider() :  null;
    }

    public final String getSerialNumber2() {
        // Null if the cyteria, its device or its descriptor is missing.
        return cyteria != null && cyteria.getCyteriaDevice() != null && cyteria.getCyteriaDevice().getDeviceDescriptor() != null ?
                cyteria.getCyteriaDevice().getDeviceDescriptor().getSerialNumber() :  null;
    }

    /**
     * Product and vendor ids are found through cyteria, then device, then descriptor, and any of
     * these may be null.
     */
    public final ScanConfig createScanConfig(ScanMode2 scanMode, WallTypes walls, boolean onCalibration) {
        // Product and vendor ids stay 0 when there is no cyteria, device or descriptor.
        int parsedProductId = 0;
        int parsedVendorId = 0;
        DeviceDescriptor parsedDeviceDescriptor;
        if (cyteria != null) {
            ICyteriaDevice device = cyteria.getCyteriaDevice();
            parsedDeviceDescriptor = device != null ? device.getDeviceDescriptor() :  null;
        } else {
            parsedDeviceDescriptor = null;
        }

        if (parsedDeviceDescriptor != null) {
            parsedProductId = parsedDeviceDescriptor.getProductId();
            parsedVendorId = parsedDeviceDescriptor.getVendorId();
        }

        ScanConfig result;
        // Calibration scans take their config from the SDK with the mode's raw value and no
        // intensity. Other scans let the scan mode build the config with the stored intensity,
        // which falls back to 80 when none is saved.
        if (onCalibration) {
            result = ScanConfig.getCalibrationConfig(walls, scanMode.mode, parsedProductId, parsedVendorId);
        } else{
            int intensity = this.scanSettingsStore.preferences.getInt("INTENSITY", 80);
            result = scanMode.createConfig(walls, intensity, parsedProductId, parsedVendorId);
        }
        // Clear the arena so the device's own arena is used
        result.setArenaXMax(null);
        result.setArenaXMin(null);
        result.setArenaXRes(null);
        result.setArenaYMax(null);
        result.setArenaYMin(null);
        result.setArenaYRes(null);
        result.setArenaZStart(null);
        result.setArenaZEnd(null);
        result.setArenaZRes(null);
        // A value of exactly -1 leaves the advanced params untouched. Any other value is widened
        // to double and stored under StudPowerThDb.
        float dielectricConstant = this.sensorSettings.getDiElectricConst();
        if (dielectricConstant != -1.0F) {
            // The map is read, changed and written back through setAdvancedParams.
            HashMap<String, Double> paramMap = result.getAdvancedParams();
            paramMap.put("StudPowerThDb", (double) this.sensorSettings.getDiElectricConst());
            result.setAdvancedParams(paramMap);
        }

        return result;
    }

    public final DeviceDescriptor getDeviceDescriptor2() {
        return this.cyteria == null || this.cyteria.getCyteriaDevice() == null ?  null : this.cyteria.getCyteriaDevice().getDeviceDescriptor();
    }

    public final ICyteriaScanner getScanner() {
        return this.cyteria != null ? cyteria.getCyteriaScanner() :  null;
    }

    /**
     * Connected means an instance, a device and a connected status are all present.
     */
    public final boolean isDeviceConnected() {
        return this.cyteria != null && cyteria.getCyteriaDevice() != null && cyteria.getStatus().isConnected();
    }

    public final boolean isDeviceConnecting() {
        return this.cyteria != null && cyteria.getCyteriaDevice() != null && cyteria.getCyteriaDevice().isConnecting();
    }

    public final void removeStateListener(CyteriaStateListener listener) {
        this.stateListeners.remove(listener);
    }

    @Override
    public final void onCyteriaConnected() {
        // A Cyteria attached at start connects while Cyteria.init still runs in attach.
        if (cyteria == null) {
            cyteria = Cyteria.getInstance();
        }
        // Once true, wasConnected stays true here. From false it turns true only if some listener
        // is registered.
        this.wasConnected = this.wasConnected || !stateListeners.isEmpty();

        // Listeners are told before the device is recorded and before the analytics events are
        // sent.
        for (CyteriaStateListener listener : stateListeners.keySet()) {
            listener.onCyteriaConnected();
        }

        if (cyteria != null) {
            ICyteriaDevice device = cyteria.getCyteriaDevice();
            if (device != null) {
                DeviceDescriptor deviceDescription = device.getDeviceDescriptor();
                if (deviceDescription != null) {
                    String deviceName;
                    if (deviceDescription.getSensorType() == SensorType.WIRELESS) {
                        deviceName = deviceDescription.getSerialNumber();
                        try {
                            // Wireless names keep only the last nine serial characters, e.g.
                            // "XY_123456789" gives "Cyteria_123456789". A serial shorter than nine
                            // characters throws, and the name becomes empty.
                            deviceName = "Cyteria_" + deviceName.substring(deviceName.length() - 9);
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                            deviceName = "";
                        }
                    } else {
                        // Non-wireless sensors keep the full serial number as their name.
                        deviceName = deviceDescription.getSerialNumber();
                    }
                    SensorType sensorType = deviceDescription.getSensorType();
                    deviceDescription.getMacAddress();
                    SensorSelection sensorSelection = new SensorSelection(deviceName, sensorType);
                    // The name and sensor type are saved as the last connected device in app
                    // settings.
                    scanSettings.setLastConnectedDevice(sensorSelection);
                }
            }
        }

        Cyteria currentCyteria = cyteria;
        DeviceDescriptor deviceDescriptor = null;
        if (currentCyteria != null) {
            ICyteriaDevice device = currentCyteria.getCyteriaDevice();
            if (device != null) {
                deviceDescriptor = device.getDeviceDescriptor();
            }
        }

        // The serial is read again through getSerialNumber2, so events are sent only when a
        // descriptor with a serial is present.
        String serialNumber = getSerialNumber2();
        if (serialNumber != null) {
            String cyteriaType;
            try {
                // The text before the first underscore names the type: "AB_1234" gives "AB" and
                // the event "AB_onConnect". With no underscore, indexOf gives -1, substring
                // throws, and the type becomes "Unknown".
                cyteriaType = serialNumber.substring(0, serialNumber.indexOf("_"));
            } catch (IndexOutOfBoundsException ignored) {
                cyteriaType = "Unknown";
            }
            // Two events go to the analytics logger. The first is a per-type connect event with
            // the descriptor, a value of 1 and the board revision; the second is a serial-number
            // event.
            CyteriaEvent event = new CyteriaEvent.Builder()
                    .setName(cyteriaType + "_onConnect")
                    .addExtra("device", deviceDescriptor)
                    .addExtra("value", 1)
                    .addExtra("Board_revision", deviceDescriptor.getBoardRevision()).build();
            eventBus.handleEvent(event);
            event = new CyteriaEvent.Builder()
                    .setName("serialNumberConnected")
                    .addExtra("serial_number", serialNumber)
                    .addExtra("Board_revision", deviceDescriptor.getBoardRevision()).build();
            eventBus.handleEvent(event);
        }
    }

    @Override
    public final void onCyteriaConnecting(SensorType sensorType){
        // As in onCyteriaConnected, the instance is fetched if this callback arrives before attach
        // has stored it.
        if (cyteria == null) {
            cyteria = Cyteria.getInstance();
        }
        for (CyteriaStateListener listener : stateListeners.keySet()) {
            listener.onCyteriaConnecting(sensorType);
        }
    }

    @Override
    public final void onCyteriaConnectionFailed(CyteriaConnectionError error) {
        // With no listeners, the error is kept in connectionError for later reading and
        // wasConnected becomes false.
        this.wasConnected = !this.stateListeners.isEmpty();
        for (CyteriaStateListener listener : this.stateListeners.keySet()) {
            listener.onCyteriaConnectionFailed(error);
        }
        if (this.stateListeners.isEmpty())
            this.connectionError = error;
    }

    @Override
    public final void onCyteriaDestroyed() {
        // The event listener is detached before the listeners are told, so this Cyteria stops
        // forwarding events through it.
        if (cyteria != null)
            cyteria.getEventHandler().setEventListener(null);
        for (CyteriaStateListener listener : stateListeners.keySet())
            listener.onCyteriaDestroyed();
        // All listeners are dropped, so any that want later callbacks must register again. With
        // cyteria null, status checks return false and getters return null.
        stateListeners.clear();
        cyteria = null;
    }

    @Override
    public final void onCyteriaDisconnected(SensorType sensorType) {
        // Same rule as on failure: wasConnected reflects only whether listeners are registered.
        this.wasConnected = !this.stateListeners.isEmpty();
        for (CyteriaStateListener listener : stateListeners.keySet())
            listener.onCyteriaDisconnected(sensorType);
    }

    @Override
    public final void onCyteriaUsbInsertedWhileWifiConnected(UsbDevice device) {
        // USB plug events while on Wi-Fi are only relayed; the manager keeps no state for them.
        for (CyteriaStateListener listener : stateListeners.keySet())
            listener.onCyteriaUsbInsertedWhileWifiConnected(device);
    }

    @Override
    public final void onCyteriaUsbRemovedWhileWifiConnected() {
        for (CyteriaStateListener listener : stateListeners.keySet())
            listener.onCyteriaUsbRemovedWhileWifiConnected();
    }
}
