package com.ixlanor.ai.sdk.cyteria.usb;

import android.hardware.usb.UsbDevice;

/**
 * Provides callbacks for Cyteria USB device insertion and removal.
 *
 */
public interface UsbDeviceListener {
    /**
     * Called when the Cyteria USB is removed from the device.
     * 
     * @param device the USB device that was removed
     */
    void onUsbDeviceRemoved(UsbDevice device);

    /**
     * Called when the Cyteria USB is inserted into the device.
     * 
     * @param device the USB device that was connected
     */
    void onUsbDeviceInserted(UsbDevice device);
}
