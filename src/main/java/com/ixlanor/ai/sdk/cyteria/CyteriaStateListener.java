/*
 * Receives connection-state events for a device: connecting with its sensor type, connected,
 * failed with a non-null error, disconnected, USB inserted or removed while connected over Wi-Fi,
 * and destroyed.
 */
package com.ixlanor.ai.sdk.cyteria;

import android.hardware.usb.UsbDevice;

import org.jetbrains.annotations.NotNull;

public interface CyteriaStateListener {
    void onCyteriaConnecting(SensorType sensorType);
    void onCyteriaConnected();
    void onCyteriaConnectionFailed(@NotNull CyteriaConnectionError error);
    /**
     * Callback when Cyteria is disconnected.
     */
    void onCyteriaDisconnected(SensorType sensorType);
    void onCyteriaUsbInsertedWhileWifiConnected(UsbDevice cyteriaUsbDevice);
    void onCyteriaUsbRemovedWhileWifiConnected();
    void onCyteriaDestroyed();
}
