package com.cyteria.ixlanor.ai.plumbing.presentation

import android.content.Context
import android.util.Log
import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.callback.FirmwareUpdateCallback
import app.device.CyteriaManager
import app.device.CyteriaManager2
import com.ixlanor.ai.sdk.cyteria.SensorType
import com.ixlanor.ai.sdk.cyteria.Cyteria

class CyteriaWirelessWorker(
    appContext: Context,
    workerParams: WorkerParameters,
) : Worker(appContext, workerParams) {

    /**
     * Resolved at construction; appContext must be a CyteriaApplication, and this may create the
     * app container.
     */
    private val cyteria: CyteriaManager? =
        (appContext as CyteriaApplication).getAppContainer().scanOrchestrator


    override fun doWork(): Result {
        // Any exception, including a failed cast in isCyteriaWirelessConnected, yields
        // Result.failure(). Success is returned whether or not a disconnect was started.
        return try {
            val isCyteriaConnected = isCyteriaWirelessConnected()
            if (isCyteriaConnected) {
                val timer = FirmwareUpdateCallback(this, 17)
                Log.d("CyteriaWirelessWorker", "scheduleDisconnect: ")
                disconnectCyteriaWireless(timer)
            }
            Result.success()
        } catch (e: Exception) {
            Result.failure()
        }
    }


    /**
     * Checks again that the wireless Cyteria is connected; if so, disconnects it,
     * or completes [end] at once when no Cyteria device is present.
     * If it is no longer connected, does nothing.
     */

    private fun disconnectCyteriaWireless(end: FirmwareUpdateCallback) {
        Log.d("CyteriaWirelessWorker", "disconnectCyteriaWireless: ")
        // Connection is checked again because it may have changed since doWork checked it.
        if (isCyteriaWirelessConnected()) {
            when (Cyteria.getInstance()?.run { cyteriaDevice } == null) {
                true -> {
                    end.onComplete()
                }

                else -> {
                    Cyteria.getInstance()?.disconnectCyteriaPro(FirmwareUpdateCallback(end, 18))
                }
            }
        }
    }

    private fun isCyteriaWirelessConnected(): Boolean {

        val wm = cyteria
            ?: return false


        // True only when a device is connected, has a descriptor, and that descriptor's sensor
        // type is WIRELESS.
        if ((wm as CyteriaManager2).isDeviceConnected() && wm.getDeviceDescriptor2() != null)
            return wm.getDeviceDescriptor2()?.sensorType == SensorType.WIRELESS
        return false
    }
}
