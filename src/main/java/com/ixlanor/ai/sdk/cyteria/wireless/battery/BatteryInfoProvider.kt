/*
 * Turns incoming UDP datagrams into battery updates. Only payloads that begin with "Battery:" are
 * parsed; each one yields a single key/value pair, which goes into the shared batteryInfo and then
 * triggers batteryInfoListener. Voltage changes reported back by batteryInfo are forwarded to the
 * event handler through onParamChanged. Construction registers both callbacks, and cleanup removes
 * only the UDP registration.
 */
package com.ixlanor.ai.sdk.cyteria.wireless.battery

import android.util.Log

import com.ixlanor.ai.sdk.cyteria.events.ICyteriaEventHandler
import com.ixlanor.ai.sdk.cyteria.wireless.IUDPClient
import com.ixlanor.ai.sdk.cyteria.wireless.UDPClientImpl

/**
 * Battery info provider
 * @property udpClient the udp client
 * @property eventHandler the event handler to broadcast the events to
 */
class BatteryInfoProvider(
    private val udpClient: IUDPClient,
    private val eventHandler: ICyteriaEventHandler
) : UDPClientImpl.UDPClientCallback, CyteriaBatteryParamChangedListener {

    /**
     * Instance of the cyteria wireless battery state management class
     */
    var batteryInfo = CyteriaBatteryInfo()

    /**
     * Battery info changed Listener
     */
    var batteryInfoListener: BatteryInfoListener? = null

    /**
     * Registering here means datagrams can arrive as soon as the object is constructed, with no
     * separate start call.
     */
    init {
        udpClient.addUDPListener(this)
        batteryInfo.setBatteryParamChangedListener(this)
    }

    private fun parseBatteryData(data: String) {
        // Keeps the text after the last "Battery:" and trims it, so "Battery: soc,80" becomes
        // "soc,80".
        var parsedData = data.split(BATTERY_LOG_PREFIX).last().trim()
        val keyValuePair = parsedData.split(DELIMITER)
        // Exactly one comma is required, so a value that itself contains a comma is logged and
        // dropped.
        when (keyValuePair.size) {
            2 -> {
                val key = keyValuePair[0]
                val value = keyValuePair[1]
                batteryInfo.updateInfo(key,value)
                // Fires after every well-formed pair, even when updateInfo does not recognise the
                // key.
                batteryInfoListener?.onBatteryStateReceived(batteryInfo)

            }
            else -> Log.i(TAG, "Failed to parse battery data, original string: $parsedData")
        }
    }

    /**
     * Cleanup the resources for a battery info provider instance.
     */
    fun cleanup() {
        udpClient?.removeUdpListener(this)
    }

    companion object {
        private const val BATTERY_LOG_PREFIX = "Battery:"
        private const val DELIMITER = ","
        private const val TAG = "BatteryInfoProvider"
    }

    override fun onDataReceived(data: ByteArray?, length: Int, b: Boolean) {
        if (length <= 0 || data == null) return
        // Only the first length bytes are decoded, using the platform default charset.
        val dataString = String(data, 0, length)
        if (dataString.startsWith(BATTERY_LOG_PREFIX)) {
            parseBatteryData(dataString)
        }
    }


    override fun onParamChanged(param: BatteryParams) {
        // The changed parameter is ignored and the whole battery state is forwarded.
        eventHandler.onESPBatteryLog(batteryInfo)
    }
}
