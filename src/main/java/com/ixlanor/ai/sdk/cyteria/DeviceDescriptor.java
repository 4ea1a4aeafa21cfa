/*
 * Holds a serializable snapshot of a sensor's identity and capabilities, set through one of three
 * constructors and read back through getters. The short constructor takes an explicit sensor type.
 * The long one describes a wireless unit and forces WIRELESS. The UsbDevice one copies the Android
 * USB fields and forces USB. Fields a constructor does not assign keep Java defaults, except board
 * revision, which starts as "N/A". toString builds a one-line summary of the main identity and
 * status fields.
 */
package com.ixlanor.ai.sdk.cyteria;

import android.hardware.usb.UsbDevice;
import android.text.TextUtils;

import java.io.Serializable;

public class DeviceDescriptor implements Serializable {
    private final int _deviceId;
    private final int _productId;
    private final int _vendorId;
    private final String _productName;
    private final String _manufacturerName;
    private final String _serialNumber;
    private final String _version;
    private boolean _isFactory;
    private int _factoryLevel;
    private SensorType _sensorType;
    private boolean _isMainClient;
    private boolean _valid;
    private String _macAddress;
    private int _wifiChannel;
    private String _fccId;
    private String _ic;
    private String _idVoltage;
    /**
     * These two are package-private, unlike the other fields. Only the wireless constructor
     * assigns them, so both stay null for the other two constructors.
     */
    String _batterySerial, _chargerIc;
    /**
     * The short and USB constructors keep this default. The wireless constructor replaces it only
     * with a non-empty value.
     */
    private String _boardRevision = "N/A";

    /**
     * MAC, Wi-Fi, certification, factory, main-client and validity fields stay false, 0 or null
     * here, so isValid returns false for such descriptors.
     */
    public DeviceDescriptor(int deviceId, int productId, int vendorId, String productName, String manufacturerName, String serialNumber, String version, SensorType sensorType) {
        _deviceId = deviceId;
        _productId = productId;
        _vendorId = vendorId;
        _productName = productName;
        _manufacturerName = manufacturerName;
        _serialNumber = serialNumber;
        _version = version;
        _sensorType = sensorType;
    }

    @Override
    public String toString() {
        // Device ID, manufacturer, sensor type, ID voltage, charger IC, battery serial and board
        // revision are left out, and a null string field prints as null.
        return " valid: " + _valid +
                ", FW Version: '" + _version + '\'' +
                ", cyteria_serial: '" + _serialNumber + '\'' +
                ", PID: " + _productId +
                ", VID: " + _vendorId +
                ", Main Client: " + _isMainClient +
                ", Model: '" + _productName + '\'' +
                ", Factory: " + _isFactory +
                ", Factory Level: " + _factoryLevel +
                ", Wifi Channel: " + _wifiChannel +
                ", MAC Address: '" + _macAddress + '\'' +
                ", FCC ID: '" + _fccId + '\'' +
                ", IC: '" + _ic;
    }

    /**
     * The sensor type is set to WIRELESS whatever the other arguments are, and this is the only
     * constructor that fills the MAC, Wi-Fi, certification, voltage, charger and battery fields.
     */
    public DeviceDescriptor(int deviceId, int productId, int vendorId, String productName, String manufacturerName,
                            String serialNumber, String version, String mac, boolean isMainClient, boolean valid,
                            boolean isFactory, int factoryLevel,
                            int wifiChannel, String fccId, String ic, String idVoltage, String chargerIc, String batterySerialNumber, String boardRevision) {
        _deviceId = deviceId;
        _productId = productId;
        _vendorId = vendorId;
        _productName = productName;
        _manufacturerName = manufacturerName;
        _serialNumber = serialNumber;
        _version = version;
        _isMainClient = isMainClient;
        _valid = valid;
        _isFactory = isFactory;
        _factoryLevel = factoryLevel;
        _sensorType = SensorType.WIRELESS;
        _macAddress = mac;
        _wifiChannel = wifiChannel;
        _fccId = fccId;
        _ic = ic;
        _idVoltage = idVoltage;
        _chargerIc = chargerIc;
        _batterySerial = batterySerialNumber;
        // TextUtils.isEmpty is true for both null and "", so both fall back to "N/A". For example,
        // "B2" is kept as is, while "" becomes "N/A".
        if (!TextUtils.isEmpty(boardRevision)) _boardRevision = boardRevision;
        else _boardRevision = "N/A";
    }

    /**
     * Validity, main-client, factory and the other wireless-only fields stay false, 0 or null
     * here.
     */
    public DeviceDescriptor(UsbDevice usbDevice) {
        _boardRevision = "N/A";
        _deviceId = usbDevice.getDeviceId();
        _productId = usbDevice.getProductId();
        _vendorId = usbDevice.getVendorId();
        _productName = usbDevice.getProductName();
        _manufacturerName = usbDevice.getManufacturerName();
        String serialNumber;
        // Any exception from getSerialNumber is caught and stored as the literal serial "N/A", so
        // the descriptor is still built.
        try {
            serialNumber = usbDevice.getSerialNumber();
        } catch (Exception e) {
            serialNumber = "N/A";
        }
        _serialNumber = serialNumber;
        _version = usbDevice.getVersion();
        _sensorType = SensorType.USB;
    }

    public String getBatterySerial() {
        return _batterySerial;
    }

    public String getBoardRevision() {
        return _boardRevision;
    }

    public String getChargerIc() {
        return _chargerIc;
    }

    public int getDeviceId() {
        return _deviceId;
    }

    public int getFactoryLevel() {
        return _factoryLevel;
    }

    public String getFccId() {
        return _fccId;
    }

    public String getIc() {
        return _ic;
    }

    public String getIdVoltage() {
        return _idVoltage;
    }

    public String getMacAddress() {
        return _macAddress;
    }

    public String getManufacturerName() {
        return _manufacturerName;
    }

    public int getProductId() {
        return _productId;
    }

    public String getProductName() {
        return _productName;
    }

    public SensorType getSensorType() {
        return _sensorType;
    }

    public String getSerialNumber() {
        return _serialNumber;
    }

    public int getVendorId() {
        return _vendorId;
    }

    public String getVersion() {
        return _version;
    }

    public boolean isFactory() {
        return _isFactory;
    }

    public boolean isMainClient() {
        return _isMainClient;
    }

    public boolean isValid() {
        return _valid;
    }
}
