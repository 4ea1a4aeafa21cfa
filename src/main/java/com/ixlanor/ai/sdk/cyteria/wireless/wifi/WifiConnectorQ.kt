/*
 * Connects to one Wi-Fi access point by asking ConnectivityManager for a Wi-Fi network that
 * matches an SSID, a WPA2 passphrase and, if given, a BSSID, without requiring internet
 * capability. connectToWifi checks that Wi-Fi is on and returns the cached network if it holds
 * one. Otherwise it swaps out any registered callback for a new one and makes the request. The
 * callback caches the granted network on onAvailable and reports failures through the caller's
 * callback or the disconnect listener. disconnect and unregisterNetworkCallback clear that shared
 * state, so a later connectToWifi starts fresh.
 */
package com.ixlanor.ai.sdk.cyteria.wireless.wifi

import android.annotation.TargetApi
import android.content.Context
import android.net.ConnectivityManager
import android.net.MacAddress
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSpecifier
import android.os.Build
import android.util.Log
import com.ixlanor.ai.sdk.cyteria.ErrorApiName

@TargetApi(Build.VERSION_CODES.Q)
class WifiConnectorQ(private val context: Context) : IWifiConnector {
    /**
     * The single callback registered with ConnectivityManager, kept so it can be unregistered
     * before another request or on disconnect; it is null when none is registered.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    /**
     * Set only in onAvailable and cleared by connectToWifi before a new request and by disconnect;
     * isConnectedToCyteria reports whether it is set, and connectToWifi returns early when it is
     * set.
     */
    private var currentCyteriaAPNetwork: CyteriaAPNetwork? = null

    /**
     * disconnect clears this listener, so callers must set it again after each disconnect.
     */
    private var _networkDisconnectListener: WifiDisconnectionCallback? = null

    companion object {
        private const val TAG = "WifiConnectorQ"
    }

    override fun setDisconnectDetectionListener(listener: WifiDisconnectionCallback) {
        _networkDisconnectListener = listener
    }

    override fun removeDisconnectDetectionListener() {
        _networkDisconnectListener = null
    }

    override fun isConnectedToCyteria(): Boolean {
        return currentCyteriaAPNetwork != null
    }


    override fun connectToWifi(
        ssid: String, bssid: String?, passKey: String,
        callback: (WifiResult<CyteriaAPNetwork>) -> Unit
    ) {
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        if (!wifiManager.isWifiEnabled) {
            Log.i(TAG, "${ErrorApiName.WIFI_ENABLED}: ${false}, errorMessage: ${WiFiConnectionError.WifiDisabled.errorMessage}")
            callback(
                WifiResult.failure(
                    WiFiException(
                        error = WiFiConnectionError.WifiDisabled,
                        apiName = ErrorApiName.WIFI_ENABLED
                    )
                )
            )

            return
        }
        // An existing network ends the call early: the callback receives the same CyteriaAPNetwork
        // again and no request is registered, even if the ssid argument differs.
        currentCyteriaAPNetwork?.let {
            Log.i(TAG, "already connected to the cyteria prefix: ${currentCyteriaAPNetwork?.ssid}")
            callback(WifiResult.success(it))
            return
        }


        Log.i(TAG, "connectToWifi $ssid")
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkRequest = createNetworkRequest(ssid, bssid, passKey)
        val networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                Log.i(TAG, "NetworkCallback onAvailable $network")
                super.onAvailable(network)
                // the placeholder BSSID is reported when the real one is not available
                val bssid = if (wifiManager.connectionInfo.bssid == "02:00:00:00:00:00") null
                else wifiManager.connectionInfo.bssid

                Log.i(TAG, bssid.toString())

                // The network is cached before the callback runs, so code inside the callback
                // already sees isConnectedToCyteria return true.
                val cyteriaAPNetwork = CyteriaAPNetwork(network, ssid, bssid)
                currentCyteriaAPNetwork = cyteriaAPNetwork
                callback(WifiResult.success(cyteriaAPNetwork))
            }

            override fun onUnavailable() {
                Log.i(TAG, "NetworkCallback onUnavailable")
                super.onUnavailable()
                // The failed request is dropped before the caller is told of the failure.
                unregisterNetworkCallback()
                callback(
                    WifiResult.failure(
                        WiFiException(
                            error = WiFiConnectionError.NetworkUnavailable,
                            apiName = ErrorApiName.NETWORK_CALLBACK
                        )
                    )
                )

                //if current wifi network is cyteria then notify user
                if (currentCyteriaAPNetwork != null)
                {
                    _networkDisconnectListener?.onNetworkDisconnected()
                }

            }

            override fun onLost(network: Network) {
                Log.d(TAG, "NetworkCallback onLost: network: $network")
                super.onLost(network)
                // notified is true only when a listener exists; with no listener the loss goes to
                // the connect callback as WiFiConnectionLost instead, so only one of the two hears
                // about it.
                val notified = _networkDisconnectListener?.let {
                    it.onNetworkDisconnected()
                    true
                }
                if(notified != true){
                    callback(
                        WifiResult.failure(
                            WiFiException(
                                error = WiFiConnectionError.WiFiConnectionLost,
                                apiName = ErrorApiName.NETWORK_CALLBACK
                            )
                        )
                    )
                }
                // This unregisters the callback, clears the cached network and removes the
                // listener.
                disconnect()
                Log.i(TAG, "lost connection to the current wifi ${currentCyteriaAPNetwork?.ssid}")
            }

            override fun onBlockedStatusChanged(network: Network, blocked: Boolean) {
                super.onBlockedStatusChanged(network, blocked)
                Log.i(TAG, "NetworkCallback onBlockedStatusChanged $blocked")
            }
        }
        // Cleared before the request so isConnectedToCyteria stays false until onAvailable runs.
        this.currentCyteriaAPNetwork = null
        // Only one request is kept at a time: the previous callback is unregistered before the new
        // one is stored and registered.
        unregisterNetworkCallback()
        this.networkCallback = networkCallback
        connectivityManager.requestNetwork(networkRequest, networkCallback)


    }

    override fun disconnect() {
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

        Log.d(TAG, "disconnect: before unregisterNetworkCallback - ssid = ${wifiManager.getConnectionInfo().getSSID()}")
        unregisterNetworkCallback()
        currentCyteriaAPNetwork = null
        _networkDisconnectListener = null
        Log.i(TAG, "disconnect: disconnected from the current wifi network - after unregisterNetworkCallback - ssid = ${wifiManager.getConnectionInfo().getSSID()}")

    }

    private fun unregisterNetworkCallback(){
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        networkCallback?.let {
            connectivityManager.unregisterNetworkCallback(it)
        }
        networkCallback = null
    }

    private fun createNetworkRequest(
        ssid: String,
        bssid: String? = null,
        passphrase: String
    ): NetworkRequest {
        // Removing NET_CAPABILITY_INTERNET lets the request match an access point with no
        // internet; with a null bssid the specifier matches on SSID and passphrase only.
        return NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .setNetworkSpecifier(
                WifiNetworkSpecifier.Builder()
                    .setSsid(ssid)
                    .setWpa2Passphrase(passphrase)
                    .apply {
                        bssid?.let {
                            // MacAddress.fromString throws IllegalArgumentException for a
                            // malformed string, and nothing here catches it.
                            setBssid(MacAddress.fromString(it))
                        }
                    }
                    .build()
            )
            .build()
    }
}
