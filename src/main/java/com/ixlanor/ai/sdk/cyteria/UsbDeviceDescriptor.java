/*
 * Holds an unchanging snapshot of a USB device's identity. It can be built from raw values or from
 * an Android UsbDevice, and it can be passed around as a Serializable object. Analytics reads its
 * serial, vendor and product ids to record the last connected device, and toString renders all
 * seven fields as JSON-style text.
 */
package com.ixlanor.ai.sdk.cyteria;

import android.hardware.usb.UsbDevice;
import android.os.Build;

import java.io.Serializable;

public class UsbDeviceDescriptor implements Serializable {

    private final int _deviceId;
    private final int _productId;
    private final int _vendorId;

    private final String _productName;
    private final String _manufacturerName;
    private final String _serialNumber;
    private final String _version; // Only applicable for API >= 23

    public UsbDeviceDescriptor(int deviceId, int productId, int vendorId, String productName, String manufacturerName, String serialNumber, String version) {

        _deviceId = deviceId;
        _productId = productId;
        _vendorId = vendorId;
        _productName = productName;
        _manufacturerName = manufacturerName;
        _serialNumber = serialNumber;
        _version = version;
    }

    /**
     * Reads each field once from the UsbDevice. getVersion exists only from API 23 (M), so older
     * systems store "Unknown".
     */
    public UsbDeviceDescriptor(UsbDevice device) {
        this._deviceId = device.getDeviceId();
        this._productId = device.getProductId();
        this._vendorId = device.getVendorId();
        this._productName = device.getProductName();
        this._manufacturerName = device.getManufacturerName();
        this._serialNumber = device.getSerialNumber();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            this._version = device.getVersion();
        else
            this._version = "Unknown";
    }

    public int getDeviceId() {
        return _deviceId;
    }

    public int getProductId() {
        return _productId;
    }

    public int getVendorId() {
        return _vendorId;
    }

    public String getProductName() {
        return _productName;
    }

    public String getManufacturerName() {
        return _manufacturerName;
    }

    public String getSerialNumber() {
        return _serialNumber;
    }

    public String getVersion() {
        return _version;
    }

    @Override
    public String toString() {
        // Each string field is wrapped in quotes, and a null field prints as "null" inside quotes;
        // the three ids print as bare decimal numbers.
        return "{" +
               "\"deviceId\":" + this._deviceId +
               ", \"productId\":" + this._productId +
               ", \"vendorId\":" + this._vendorId +
               ", \"productName\":\"" + this._productName + '\"' +
               ", \"manufacturerName\":\"" + this._manufacturerName + '\"' +
               ", \"serialNumber\":\"" + this._serialNumber + '\"' +
               ", \"version\":\"" + this._version + '\"' +
               '}';
    }
}
