/*
 * Joins the device to an access point by SSID and passphrase through the legacy WifiManager
 * configuration API and reports one outcome to a callback. connectToWifi arms a 30-second timeout
 * on the main looper, then calls connect, which checks that Wi-Fi is on, replaces any saved entry
 * with the same SSID, adds a new one and either reports a network it is already on or switches to
 * the new one while a STATE_CHANGE receiver waits for it. A matching SSID then starts a second
 * receiver that reports leaving the network. _netId is shared by connect, disconnect and
 * isConnectedToCyteria, and an AtomicBoolean lets only the first of result or timeout reach the
 * caller.
 */
package com.ixlanor.ai.sdk.cyteria.wireless.wifi

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkInfo
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Handler
import android.util.Log
import com.ixlanor.ai.sdk.cyteria.ErrorApiName
import java.util.concurrent.atomic.AtomicBoolean

@SuppressLint("MissingPermission")
class WifiConnectorCompat(private val context: Context) :
    IWifiConnector {

    /**
     * Both values are wrapped in double quotes, the form WifiConfiguration expects for a
     * plain-text name and an ASCII passphrase, so MyAP is stored as "MyAP".
     */
    private fun createWifiConfig(ssid: String, passKey: String, priority: Int):
            WifiConfiguration {
        val config = WifiConfiguration()
        config.SSID = "\"".plus(ssid).plus("\"")
        config.preSharedKey = "\"".plus(passKey).plus("\"")
        config.priority = priority
        return config
    }


    /**
     * Holds the id returned by addNetwork in the latest connect. disconnect clears it only when
     * the device was on that network.
     */
    private var _netId: Int? = null

    /**
     * The SSID passed on is already quoted. Saved entries with that SSID are removed by
     * validateNetworkConfiguration, and null is returned only when that check returns false.
     */
    private fun createWifiConfigIfPossible(ssid: String, passKey: String, priority: Int = Int.MAX_VALUE): WifiConfiguration? {
        val config = createWifiConfig(ssid, passKey, priority)
        return if (!validateNetworkConfiguration(config.SSID)) null else config
    }

    /**
     * Runs the timeout and the delayed success delivery of connectToWifi on the main thread.
     */
    private val _handler: Handler by lazy {
        Handler(context.mainLooper)
    }
    private val _wifiManager: WifiManager by lazy {
        val wifiService = context.applicationContext.getSystemService(Context.WIFI_SERVICE)
        wifiService as WifiManager
    }

    /**
     * Registered by startDisconnectDetection after a successful connect, and removed by
     * stopDisconnectDetection.
     */
    private var _networkDisconnectChangedReceiver: BroadcastReceiver? = null
    private var _networkDisconnectListener: WifiDisconnectionCallback? = null
    /**
     * One-shot receiver that waits for the new network during connect. Only one exists at a time.
     */
    private var _netChangedReceiver: BroadcastReceiver? = null

    /**
     * networkId is -1 when the device is not on any saved network, so that case is ruled out
     * before comparing. The Network returned is the first connected Wi-Fi network
     * ConnectivityManager lists.
     */
    private fun checkIfAlreadyConnectedToNetwork(netId: Int): Network? {
        val currentNetId = _wifiManager.connectionInfo.networkId
        Log.i(TAG, "get current network id = $currentNetId")
        if (currentNetId != -1 && currentNetId == netId) {
            val connectivityManager = (context.applicationContext.getSystemService(
                Context.CONNECTIVITY_SERVICE
            ) as ConnectivityManager)
            val networks = connectivityManager.allNetworks
            for (network in networks) {
                val networkInfo = connectivityManager.getNetworkInfo(network)
                if (networkInfo != null && networkInfo.type == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected) {
                    return network
                }
            }
        }
        return null
    }

    private fun initNetworkBroadcastReceiver(listener: IBroadcastReceiverListener) =
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // The sticky STATE_CHANGE handed over at registration still tells of the network
                // that disconnect() is leaving, so it is skipped.
                if (intent == null || isInitialStickyBroadcast) return
                // The broadcast only tells that Wi-Fi came up. It carries no Network object, so
                // one is looked up in allNetworks below.
                val networkInfo = intent.getParcelableExtra<NetworkInfo>("networkInfo")
                if (networkInfo != null && networkInfo.isConnected && networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                    val wifiState = (this@WifiConnectorCompat.context
                        .applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
                    val networks = wifiState.allNetworks
                    var connectedNetwork: Network? = null
                    for (network in networks) {
                        val networkInfo = wifiState.getNetworkInfo(network)
                        Log.i(TAG, "connectivityManager: received connected network, NetworkInfo -> $networkInfo")

                        // A network still verifying a poor link is accepted as connected as well
                        val connecting = networkInfo != null && networkInfo.state == NetworkInfo.State.CONNECTING && networkInfo.detailedState == NetworkInfo.DetailedState.VERIFYING_POOR_LINK
                        if (networkInfo != null && networkInfo.type == ConnectivityManager.TYPE_WIFI && (networkInfo.isConnected || connecting)) {
                            connectedNetwork = network
                            break
                        }
                    }
                    // Unregistering before the listener runs stops a later STATE_CHANGE from
                    // reporting the same connection a second time.
                    if (connectedNetwork != null) {
                        unregisterFromNetworkChangesReceiver()
                        listener.onNetworkConnected(connectedNetwork)
                    }
                }
            }
        }

    /**
     * Called before enableNetwork in connect, so the broadcast for the new network cannot arrive
     * before anyone listens.
     */
    private fun registerToNetworkChangesReceiver(listener: IBroadcastReceiverListener) {
        val filter = IntentFilter()
        filter.addAction("android.net.wifi.STATE_CHANGE")
        // A receiver left from an earlier connect is dropped, so only this call's listener hears
        // the change.
        unregisterFromNetworkChangesReceiver()
        _netChangedReceiver = initNetworkBroadcastReceiver(listener)
        context.registerReceiver(_netChangedReceiver, filter)
    }

    private fun unregisterFromNetworkChangesReceiver() {
        if (_netChangedReceiver != null) {
            context.unregisterReceiver(_netChangedReceiver)
            _netChangedReceiver = null
        }
    }

    /**
     * Both SSIDs are in quoted form: expectedSsid comes from the config, and WifiInfo returns
     * quoted names. On a mismatch, disconnect also removes the configuration that connect added,
     * then the failure is reported.
     */
    private fun handleConnectedNetwork(
        connectedNetwork: Network,
        expectedSsid: String,
        currentSsid: String,
        currentBSsid: String?,
        callback: (WifiResult<CyteriaAPNetwork>) -> Unit
    ) {
        Log.i(
            TAG,
            "wifiManager: handleConnectedNetwork " +
                    "${expectedSsid} == $currentSsid"
        )

        if (expectedSsid == currentSsid) {
            Log.i(TAG, "wifiManager: success, connected network: $currentSsid")
            val network = CyteriaAPNetwork(
                network = connectedNetwork,
                ssid = expectedSsid,
                bssid = currentBSsid
            )
            callback(WifiResult.success(network))
            startDisconnectDetection()
        } else {
            Log.i(TAG, "wifiManager: failure, connected network: $currentSsid")
            disconnect()
            val error = WiFiConnectionError.FailedToConnectToNetwork
            Log.i(TAG, error.errorMessage)
            val exception = WiFiException(error, ErrorApiName.CHECK_CONNECTED_NETWORK)
            callback(WifiResult.failure(exception))
        }
    }

    /**
     * Outcomes go to callback: failure when Wi-Fi is off or the config is rejected, success at
     * once when already on the network, otherwise success or failure once the broadcast arrives or
     * enableNetwork fails.
     */
    fun connect(
        ssid: String,
        passKey: String,
        callback: (WifiResult<CyteriaAPNetwork>) -> Unit
    ) {
        // Detection from an earlier success is stopped first, so leaving the old network during
        // this switch is not reported as a disconnect. This also clears any disconnect listener
        // that was set.
        stopDisconnectDetection()
        if (!_wifiManager.isWifiEnabled) {
            val apiName = ErrorApiName.WIFI_ENABLED
            val error = WiFiConnectionError.WifiDisabled
            Log.i(TAG, "$apiName: false, errorMessage: ${error.errorMessage}")
            val exception = WiFiException(error, apiName)
            callback(WifiResult.failure(exception))
            return
        }

        val config = createWifiConfigIfPossible(ssid, passKey)
        if (config == null) {
            val apiName = ErrorApiName.REMOVE_NETWORK
            val error = WiFiConnectionError.NetworkConfiguredByAnotherApp
            Log.i(TAG, "$apiName: false, errorMessage: ${error.errorMessage}")
            val exception = WiFiException(error, apiName)
            callback(WifiResult.failure(exception))
            return
        }

        // addNetwork returns -1 when the framework refuses the configuration. That value is stored
        // as is.
        val netId = this._wifiManager.addNetwork(config)
        Log.i(TAG, "wifiManager.addNetwork with netId result = $netId")
        _netId = netId

        val alreadyConnectedNetwork = checkIfAlreadyConnectedToNetwork(netId)
        if (alreadyConnectedNetwork != null) {
            Log.i(TAG, "already connected to the cyteria: $ssid")
            callback(WifiResult.success(
                CyteriaAPNetwork(
                    network = alreadyConnectedNetwork,
                    ssid = ssid,
                    bssid = _wifiManager.connectionInfo.bssid
                )))
            startDisconnectDetection()
            return
        }

        // Leaving the current network first makes the switch produce a fresh STATE_CHANGE for the
        // network enabled below.
        val disconnectResult = _wifiManager.disconnect()
        Log.i(TAG, "wifiManager.disconnect(): disconnecting from the current wifi network, result: $disconnectResult")
        registerToNetworkChangesReceiver(object: IBroadcastReceiverListener {
            override fun onNetworkConnected(network: Network) {
                // config.SSID is the quoted name, matching the quoted form WifiInfo reports.
                val expectedSsid = config.SSID
                val currentSsid = _wifiManager.connectionInfo.ssid
                val currentBSsid = _wifiManager.connectionInfo.bssid
                handleConnectedNetwork(network, expectedSsid!!, currentSsid!!, currentBSsid, callback)
            }
        })

        try {
            // The true flag makes enableNetwork disable all other saved networks, so the device
            // attempts this one.
            if (this._wifiManager.enableNetwork(netId, true)) {
                Log.i(TAG, "wifiManager.enableNetwork: true, enable network success")
            } else {
                // The waiting receiver is dropped, since no connection will follow a refused
                // enable.
                unregisterFromNetworkChangesReceiver()
                val apiName = ErrorApiName.ENABLE_NETWORK
                val error = WiFiConnectionError.FailedToEnableNetwork
                Log.i(TAG, "$apiName: false, enableNetwork failed")
                callback(WifiResult.failure(WiFiException(error, apiName)))
            }
        } catch (exception: Exception) {
            val apiName = ErrorApiName.ENABLE_NETWORK
            val error = WiFiConnectionError.FailedToEnableNetwork
            Log.i(TAG, "$apiName: failed with exception: ${exception.localizedMessage}")
            callback(WifiResult.failure(WiFiException(error, apiName)))
        }
    }

    /**
     * Any Wi-Fi STATE_CHANGE while the current network id differs from _netId counts as leaving
     * the network. The listener is told first, then disconnect unregisters this receiver and
     * removes the configuration.
     */
    private fun startDisconnectDetection() {
        Log.i(TAG, "startDisconnectDetection")
        _networkDisconnectChangedReceiver = object: BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent == null) return
                val networkInfo = intent.getParcelableExtra<NetworkInfo>("networkInfo")
                if (networkInfo != null && networkInfo.type == ConnectivityManager.TYPE_WIFI && !isConnectedToCyteria()) {
                    Log.i(TAG, "disconnected from cyteria")
                    _networkDisconnectListener?.onNetworkDisconnected()
                    disconnect()
                }
            }
        }
        val filter = IntentFilter()
        filter.addAction("android.net.wifi.STATE_CHANGE")
        context.registerReceiver(_networkDisconnectChangedReceiver, filter)
    }

    /**
     * Synchronized on the instance, so a receiver is unregistered at most once when connect and a
     * disconnect run from different threads.
     */
    @Synchronized
    private fun stopDisconnectDetection() {
        Log.i(TAG, "stopDisconnectDetection")
        if (_networkDisconnectChangedReceiver != null) {
            context.unregisterReceiver(_networkDisconnectChangedReceiver)
            _networkDisconnectChangedReceiver = null
            _networkDisconnectListener = null
        }
    }

    /**
     * ssidPrefix is not read. The timeout is posted before connect starts, so it also covers a
     * connect that never calls back.
     */
    @SuppressLint("NewApi")
    override fun connectToWifi(
        ssid: String,
        ssidPrefix: String?,
        passKey: String,
        callback: (WifiResult<CyteriaAPNetwork>) -> Unit
    ) {
        val completed = AtomicBoolean()
        val timeoutTask = startWifiTimeoutTask(callback, completed)

        // Cancelling the timeout here is an optimisation. The completed flag below still decides
        // the race if the task has already started.
        connect(ssid, passKey) { result ->
            _handler.removeCallbacks(timeoutTask)

            // Only the first outcome (result or timeout) is reported
            if (completed.getAndSet(true)) return@connect

            // A success is passed on 1000 ms later on the main handler, while a failure is passed
            // on at once on the calling thread.
            result.onSuccess { _ ->
                Log.d(TAG, "connectToWifi: success")
                _handler.postDelayed({ callback(result) }, 1000L)
            }
            result.onFailure { _ ->
                Log.d(TAG, "connectToWifi: failed")
                callback(result)
            }
        }
    }

    /**
     * Posts the task on the main handler after CONNECT_TO_WIFI_TIMEOUT ms and returns it, so the
     * caller can remove it.
     */
    private fun startWifiTimeoutTask(
        callback: (WifiResult<CyteriaAPNetwork>) -> Unit,
        completed: AtomicBoolean
    ): Runnable {
        val timeoutTask = Runnable {
            // getAndSet(true) returns false only for the first caller. If connect has already
            // reported, the timeout does nothing.
            if (!completed.getAndSet(true)) {
                Log.d(TAG, "startWifiTimeoutTask: received wifi timeout")
                // A network that comes up after the timeout is no longer awaited.
                unregisterFromNetworkChangesReceiver()

                callback(
                    WifiResult.failure(
                        WiFiException(
                            WiFiConnectionError.FailedToConnectToNetwork,
                            ErrorApiName.WIFI_TIMEOUT
                        )
                    )
                )
            }
        }
        _handler.postDelayed(timeoutTask, CONNECT_TO_WIFI_TIMEOUT)
        return timeoutTask
    }

    /**
     * Removes every saved configuration whose SSID equals the quoted name, including ones added by
     * earlier connects, then returns true.
     */
    private fun validateNetworkConfiguration(ssid: String): Boolean {
        val configuredNetworks = _wifiManager.configuredNetworks
        for (network in configuredNetworks) {
            if (network.SSID == ssid) {
                _wifiManager.removeNetwork(network.networkId)
            }
        }
        return true
    }

    /**
     * The radio is disconnected only when the device is on the configuration connect added. That
     * configuration is removed in both cases.
     */
    override fun disconnect() {
        Log.i(TAG, "disconnect from WiFi")
        stopDisconnectDetection()
        // A fresh WifiManager is fetched here rather than using _wifiManager. Both come from the
        // application context.
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val currentNetId = _netId
        if (currentNetId != null) {
            val connectedNetworkId = wifiManager.connectionInfo.networkId
            if (_netId == connectedNetworkId) {
                wifiManager.disconnect()
                _netId = null
            }
            wifiManager.removeNetwork(currentNetId)
        }
    }

    /**
     * With _netId null the Int? comparison is false. With _netId 5, it is true only while the
     * connection's networkId is also 5.
     */
    override fun isConnectedToCyteria(): Boolean {
        val currentNetworkId = _wifiManager.connectionInfo.networkId
        return _netId == currentNetworkId
    }

    /**
     * Only clears the listener. The detection receiver stays registered.
     */
    override fun removeDisconnectDetectionListener() {
        _networkDisconnectListener = null
    }

    /**
     * stopDisconnectDetection clears this listener when it removes an active receiver, which
     * happens at the start of the next connect. A listener set before that call is lost.
     */
    override fun setDisconnectDetectionListener(listener: WifiDisconnectionCallback) {
        _networkDisconnectListener = listener
    }

    companion object {
        private const val TAG = "WifiConnectorCompat"
        /**
         * The timeout is 30000 ms, or 30 seconds, counted from the connectToWifi call.
         */
        private const val CONNECT_TO_WIFI_TIMEOUT = 30000L
    }

}
