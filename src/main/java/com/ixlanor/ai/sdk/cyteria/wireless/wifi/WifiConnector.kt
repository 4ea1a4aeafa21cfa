/*
 * Picks a platform-specific IWifiConnector by Android version and forwards calls to it, adding
 * retries and error wrapping to connection attempts. Each failed attempt reruns the same request
 * until retryCount is spent, and then the last WiFiException becomes a CyteriaConnectionError.
 * Both cleanup and disconnect notify the event handler before dropping the network.
 */
package com.ixlanor.ai.sdk.cyteria.wireless.wifi

import android.content.Context
import android.os.Build
import android.util.Log
import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError
import com.ixlanor.ai.sdk.cyteria.CyteriaErrorSource
import com.ixlanor.ai.sdk.cyteria.events.ICyteriaEventHandler

// This class will be responsible between the connectivity to cyteria
class WifiConnector(
    private val context: Context,
    private val eventHandler: ICyteriaEventHandler,
) {

    private val wifiConnector: IWifiConnector =
        when {
            // Devices below Android Q get WifiConnectorCompat, and Q or later get WifiConnectorQ.
            Build.VERSION.SDK_INT < Build.VERSION_CODES.Q -> WifiConnectorCompat(
                context
            )
            else -> WifiConnectorQ(context)
        }


    fun isConnectedToCyteria() = wifiConnector.isConnectedToCyteria()

    fun removeDisconnectDetectionListener() =
        wifiConnector.removeDisconnectDetectionListener()

    fun setDisconnectDetectionListener(listener: WifiDisconnectionCallback) {
        wifiConnector.setDisconnectDetectionListener(listener)
    }

    fun buildErrorObject(ex: WiFiException) = CyteriaConnectionError(
        null,
        ex.apiName,
        CyteriaErrorSource.CONNECT_TO_WIFI,
        -14,
        -1, -1, null, ex
    )

    fun cleanup() {
        eventHandler.onWiFiDisconnectAppAttempt()
        wifiConnector.disconnect()
    }

    fun connectToWifi(
        ssid: String, bssid: String? = null, passKey: String,
        retryCount: Int,
        callback: WifiConnectionCallback,
    ) {
        Log.i(TAG, "connectToWifi")

        // Failed attempts so far, shared across retries
        var attemps = 0
        // A nested function, so each retry can pass itself back as the callback and share this
        // call's attemps counter.
        fun onResult(result: WifiResult<CyteriaAPNetwork>) {
            result.onSuccess { callback.onSuccess(it) }

            result.onFailure {
                // With retryCount 2, the first two failures retry and the third reports, so there
                // are at most retryCount + 1 attempts; zero or a negative value means no retry.
                if (++attemps <= retryCount) {
                    wifiConnector.connectToWifi(ssid, bssid, passKey, ::onResult)
                } else {
                    callback.onFailure(buildErrorObject(it as WiFiException))
                }
            }
        }
        wifiConnector.connectToWifi(ssid, bssid, passKey, ::onResult)
    }

    /**
     * Utility function to remove the previous connected WiFi network.
     */
    fun disconnect() {
        eventHandler.onWiFiDisconnectAppAttempt()
        wifiConnector.disconnect()
    }

    companion object {
        private const val TAG: String = "WifiConnector"
    }
}
