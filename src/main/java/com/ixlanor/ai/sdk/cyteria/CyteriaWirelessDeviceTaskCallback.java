/*
 * Extends the task callback with events for connecting to a device and for manually leaving its
 * Wi-Fi.
 */
package com.ixlanor.ai.sdk.cyteria;

public interface CyteriaWirelessDeviceTaskCallback extends CyteriaDeviceTaskCallback {
    void onConnectToDevice();

    void onManuallyDisconnectingFromWifi();
}
