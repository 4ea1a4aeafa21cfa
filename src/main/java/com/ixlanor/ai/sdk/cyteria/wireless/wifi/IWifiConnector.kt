/*
 * Contract that WifiConnector delegates to: connect with a result callback, report whether it is
 * connected, drop the network, and set or clear a disconnect listener.
 */
package com.ixlanor.ai.sdk.cyteria.wireless.wifi

internal interface IWifiConnector {
    fun connectToWifi(
        ssid: String, bssid: String? = null, passKey: String,
        callback: (WifiResult<CyteriaAPNetwork>) -> (Unit)
    )

    /**
     * Utility function to remove the previous connected WiFi network.
     */
    fun disconnect()
    fun isConnectedToCyteria(): Boolean
    fun removeDisconnectDetectionListener()
    fun setDisconnectDetectionListener(callback: WifiDisconnectionCallback)
}
