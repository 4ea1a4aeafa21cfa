package com.ixlanor.ai.sdk.cyteria.usb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

/**
 * Listener interface for usb connection events
 *
 */
public interface UsbConnectionListener {
    /**
     * Called when error occurred during the connection
     * 
     * @param device device used in connection
     * @param throwable throwable occurred
     * @param errorType error code
     */
    void onUsbConnectionError(UsbDevice device, Throwable throwable, int errorType);

    /**
     * Called when USB connected
     * 
     * @param usbConnection Instance
     * @param device connected device
     */
    void onUsbDeviceConnected(UsbDeviceConnection usbConnection, UsbDevice device);

    /**
     * Called when USB connected while WLN connection is in used
     * 
     * @param device usb device connected
     */
    void onUsbInsertedWhileWifiConnected(UsbDevice device);

    /**
     * Called when USB permission denied
     * 
     * @param device connected USB device
     */
    void onUsbDevicePermissionDenied(UsbDevice device);
}
