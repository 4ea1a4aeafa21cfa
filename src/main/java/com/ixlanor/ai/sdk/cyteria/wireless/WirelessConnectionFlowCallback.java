package com.ixlanor.ai.sdk.cyteria.wireless;

import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.wireless.wifi.CyteriaAPNetwork;

/**
 * Progress steps of a wireless connection. The flow waits at onNewCyteriaFirmwareUpdateFound until
 * its continuation is called.
 */
public interface WirelessConnectionFlowCallback {
    void onConnectingToWifi();
    void onWifiConnected(CyteriaAPNetwork network);
    void onConnectingToWifiFailed(CyteriaConnectionError cyteriaDeviceConnectionError);
    void onConnectingToCyteria();
    void onUpdatingCyteriaFirmware();

    /**
     * Called when a new Cyteria firmware update is found.
     *
     * @param continuationCallback call the onContinue() method to continue the connection flow
     */
    void onNewCyteriaFirmwareUpdateFound(WirelessConnectionContinuationCallback continuationCallback);
}
