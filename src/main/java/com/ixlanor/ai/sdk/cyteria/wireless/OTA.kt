/*
 * Drives a firmware update of a device over its Wi-Fi access point and reports progress and
 * outcome to an OTAListener. startOTA first rejects a device whose factory level is above the
 * app's. A device reporting factory state is then sent the bundled firmware image. A non-factory
 * device that needs an update is told to revert to factory instead. After either command succeeds,
 * the main-looper handler disconnects Wi-Fi, waits, reconnects to the same SSID, reads the device
 * descriptor again and calls startOTA with it, so the cycle repeats until no update is needed or a
 * step fails.
 */
package com.ixlanor.ai.sdk.cyteria.wireless

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.os.Handler
import android.util.Log
import com.ixlanor.ai.sdk.cyteria.DeviceDescriptor
import com.ixlanor.ai.sdk.cyteria.ICyteriaContext
import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError
import com.ixlanor.ai.sdk.cyteria.CyteriaErrorSource
import com.ixlanor.ai.sdk.cyteria.events.ICyteriaEventHandler
import com.ixlanor.ai.sdk.cyteria.wireless.wifi.CyteriaAPNetwork
import com.ixlanor.ai.sdk.cyteria.wireless.wifi.WifiConnectionCallback
import com.ixlanor.ai.sdk.cyteria.wireless.wifi.WifiConnector

/**
 * Holds the collaborators shared by every pass of the update cycle; fwVersion supplies the bundled
 * firmware's version name and the app factory level that devices are checked against.
 */
class OTA(
    val context: Context,
    val cyteriaContext: ICyteriaContext,
    val wifiConnector: WifiConnector,
    val fwVersion: FwVersion,
    val eventHandler: ICyteriaEventHandler) {

    companion object {
        internal const val TAG = "OTA"
        private const val FW_BIN_FILE_NAME = "ota.bin"
        private const val FW_DIRTY_VERSION_INDICATION = "dirty"
        /**
         * Wait between dropping Wi-Fi and reconnecting, 10 seconds, while the device restarts.
         */
        private const val CONNECT_TO_WIFI_DELAY_MILLIS : Long = 10000
        /**
         * Zero still queues the disconnect on the main looper instead of running it inside the
         * task's success callback.
         */
        private const val DISCONNECT_FROM_WIFI_DELAY_MILLIS : Long = 0
    }

    /**
     * Created lazily on first use; because it is bound to the main looper, every delayed
     * disconnect, reconnect and follow-up task start runs on the main thread.
     */
    private val handler: Handler by lazy { Handler(context.mainLooper) }

    private fun getFWAssetFileDescriptor(): AssetFileDescriptor {
        // The image is read from the app's assets on each factory pass; an exception from openFd
        // is not caught here and propagates out of startOTA.
        return context.assets.openFd(FW_BIN_FILE_NAME)
    }

    private fun isDirty(deviceDescriptor: DeviceDescriptor): Boolean {
        val version = deviceDescriptor.getVersion()
        // The match is case-insensitive, so "1.2-DIRTY" and "1.2-dirty" both count as dirty
        // builds.
        return version.contains(FW_DIRTY_VERSION_INDICATION, true)
    }

    /**
     * Tests plain inequality, not ordering: with bundled "2.0", a device on "1.9" or "2.1" both
     * give true, while "2.0" or any dirty build gives false.
     */
    fun shouldUpdate(deviceDesc: DeviceDescriptor): Boolean {
        return fwVersion != null && (fwVersion.fwVersionName != deviceDesc.getVersion()) && !isDirty(deviceDesc)
    }
    /**
     * Re-entered from its own callbacks with the freshly read descriptor and reconnected network,
     * so every check below is applied again on each pass.
     */
    fun startOTA(deviceDesc: DeviceDescriptor, ip: String, port: Int, network: CyteriaAPNetwork, lstnr: OTAListener) {
        Log.i(TAG, "startOTA - isDeviceFactory: ${deviceDesc.isFactory()}")
        // For example, app level 3 and device level 4 fail here with FactoryLevelException before
        // any command is sent.
        if (!isVersionSupported(fwVersion.appFactoryLevel, deviceDesc.getFactoryLevel())) {
            lstnr.onFailure(CyteriaConnectionError(
                deviceDesc,
                -23,
                -1,
                -1,
                null,
                FactoryLevelException(deviceDesc.getFactoryLevel()
                    , fwVersion.appFactoryLevel)))
            return
        }
        // Checked before shouldUpdate, so a factory device is flashed even when its version
        // already matches the bundled one.
        if (deviceDesc.isFactory()) {
            lstnr.onStage(OTAStage.UPDATING_FIRMWARE)
            WirelessOTATask(getFWAssetFileDescriptor(), ip, port, network, eventHandler,
                object : WirelessCommandListener {
                override fun onFailed(error: Throwable) {
                    Log.i(TAG, "OTA Factory - WirelessOTATask failed " + Log.getStackTraceString(error))
                    lstnr.onFailure(CyteriaConnectionError(deviceDesc,
                        null,
                        CyteriaErrorSource.OTA_UPGRADE_FIRMWARE,
                        -24,
                        -1,
                        -1,
                        null,
                        error))
                    }
                override fun onSuccess() {
                    Log.i(TAG, "OTA SUCCESS")
                    // Both delays count from this callback, so the reconnect starts about ten
                    // seconds after the command succeeded.
                    handler.postDelayed({
                        lstnr.onStage(OTAStage.DISCONNECTING_FROM_WIFI)
                        wifiConnector.disconnect()
                        // Give the device time to come back up before reconnecting to its access point
                        handler.postDelayed({
                            lstnr.onStage(OTAStage.CONNECTING_TO_WIFI)
                            // Removes one pair of double quotes only when present at both ends,
                            // then trims, so "\"AP \"" becomes AP.
                            val ssid = network.ssid.removeSurrounding("\"").trim()
                            eventHandler.onWiFiConnectAttempt("Auto", ssid)
                            // The MAC address comes from the descriptor read before this update,
                            // not from the device after its restart.
                            wifiConnector.connectToWifi(ssid, deviceDesc.getMacAddress(), "C72Ixlanor",
                                3, object : WifiConnectionCallback {
                                    override fun onFailure(error: CyteriaConnectionError) {
                                        Log.i(TAG, "OTA Factory - connect to wifi failed")
                                        lstnr.onFailure(error)
                                    }
                                    override fun onSuccess(wifiNetwork: CyteriaAPNetwork) {
                                        lstnr.onStage(OTAStage.GETTING_CYTERIA_ID)
                                        WirelessGetIdTask(ip,
                                            port, wifiNetwork.network, eventHandler,
                                            object : WirelessGetIdTask.GetIdListener {
                                                override fun onFailed(error: CyteriaConnectionError) {
                                                    Log.i(TAG, "OTA Factory - WirelessGetIdTask failed")
                                                    lstnr.onFailure(error)
                                                }

                                                override fun onSuccess(deviceDesc : DeviceDescriptor) {
                                                    Log.i(TAG, "GetId After OTA success $deviceDesc")
                                                    lstnr.onGetIDSuccess(deviceDesc)
                                                    lstnr.onStage(OTAStage.STARTING_OTA)
                                                    // The cycle ends only when a later pass reaches
                                                    // onSuccess or onFailure; any failure at any stage
                                                    // goes straight to onFailure with no retry here.
                                                    startOTA(deviceDesc, ip, port, wifiNetwork, lstnr)
                                                }
                                            }).start(cyteriaContext)
                                    }
                                })
                        }, CONNECT_TO_WIFI_DELAY_MILLIS)
                    }, DISCONNECT_FROM_WIFI_DELAY_MILLIS)
                }
            }).start(cyteriaContext)
        } else if (shouldUpdate(deviceDesc)) {
            // This branch sends no firmware itself; the image is only sent if the device reads
            // back as factory on the next pass and reaches the factory branch.
            RevertToFactoryTask(ip, port, network, eventHandler,
                object : WirelessCommandListener {
                override fun onFailed(error: Throwable) {
                    Log.i(TAG, "OTA RevertToFactoryTask - failed")
                    // Same error shape as the flashing failure, but the source
                    // OTA_REVERT_TO_FACTORY lets callers tell which command failed.
                    lstnr.onFailure(CyteriaConnectionError(deviceDesc,
                        null,
                        CyteriaErrorSource.OTA_REVERT_TO_FACTORY,
                        -24,
                        -1,
                        -1,
                        null,
                        error))
                    }

                override fun onSuccess() {
                    Log.i(TAG, "RevertToFactoryTask SUCCESS")
                    handler.postDelayed({
                        lstnr.onStage(OTAStage.DISCONNECTING_FROM_WIFI)
                        wifiConnector.disconnect()
                        // Give the device time to come back up before reconnecting to its access point
                        handler.postDelayed({
                            lstnr.onStage(OTAStage.CONNECTING_TO_WIFI)
                            val ssid = network.ssid.removeSurrounding("\"").trim()
                            eventHandler.onWiFiConnectAttempt("Auto", ssid)
                            wifiConnector.connectToWifi(ssid, deviceDesc.getMacAddress(), "C72Ixlanor",
                                3, object : WifiConnectionCallback {
                                    override fun onFailure(error: CyteriaConnectionError) {
                                        Log.i(TAG, "OTA after RevertToFactoryTask - connectToWifi failed")
                                        lstnr.onFailure(error)
                                    }
                                    override fun onSuccess(wifiNetwork: CyteriaAPNetwork) {
                                        lstnr.onStage(OTAStage.GETTING_CYTERIA_ID)
                                        WirelessGetIdTask(ip,
                                            port, wifiNetwork.network, eventHandler,
                                            object : WirelessGetIdTask.GetIdListener {
                                                override fun onFailed(error: CyteriaConnectionError) {
                                                    Log.i(TAG, "OTA after RevertToFactoryTask - WirelessGetIdTask failed")
                                                    lstnr.onFailure(error)
                                                }

                                                // This parameter shadows the outer deviceDesc, so
                                                // the recursive call below uses the descriptor read
                                                // after the revert.
                                                override fun onSuccess(deviceDesc : DeviceDescriptor) {
                                                    Log.i(
                                                        TAG,
                                                        "OTA after RevertToFactoryTask - WirelessGetIdTask success"
                                                    )
                                                    lstnr.onGetIDSuccess(deviceDesc)
                                                    lstnr.onStage(OTAStage.STARTING_OTA)
                                                    startOTA(deviceDesc, ip, port, wifiNetwork, lstnr)
                                                }
                                            }).start(cyteriaContext)
                                    }
                                })
                        }, CONNECT_TO_WIFI_DELAY_MILLIS)
                    }, DISCONNECT_FROM_WIFI_DELAY_MILLIS)

                }
            }).start(cyteriaContext)
        } else {
            // No update is needed: the device is not factory and is either on the bundled version
            // or a dirty build, and network is the one this pass was called with.
            lstnr.onSuccess(deviceDesc, network)
        }
    }

    private fun isVersionSupported(appLevel : Int, deviceLevel : Int) : Boolean {
        // Equal levels pass; only a device level above the app level is rejected.
        return appLevel >= deviceLevel
    }

}
