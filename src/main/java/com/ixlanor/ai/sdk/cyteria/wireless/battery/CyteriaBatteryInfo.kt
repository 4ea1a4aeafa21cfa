/*
 * Holds the latest battery readings as nullable fields, filled one key/value string at a time by
 * updateInfo. A voltage reading is smoothed over the last two or three raw samples and then fed to
 * a quadratic state-of-charge estimate. That estimate only rises while charging and only falls
 * otherwise. Each voltage update also records timing and notifies the registered listener when the
 * stored voltage differs from its previous value. getBatteryLevel maps the estimate onto five
 * bands.
 */
package com.ixlanor.ai.sdk.cyteria.wireless.battery

import android.util.Log


import java.text.SimpleDateFormat
import java.util.Locale

import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt

/**
 * A class representing the battery state of the wireless cyteria.
 */
class CyteriaBatteryInfo {
    var batteryPresent: Boolean? = null
    var state: String? = null
    var soc: Int? = null
    var voltage: Double? = null
    var current: Int? = null
    var temperature: Double? = null
    var usbCurrent: Int? = 0
    var temperatureRatio: Double? = null
    var calculatedSoc: Int? = null

    private val voltageStore: MutableList<Double> = mutableListOf()

    private var batteryParamChangedListener: CyteriaBatteryParamChangedListener? = null

    /**
     * Evaluates the quadratic in volts, shifting by 0.09 V while charging. For example, 4.0 V when
     * not charging gives 0.9449, which becomes 94, while 3.7 V gives about 0.0004, which rounds to
     * 0 and is clamped to 1.
     */
    private fun calculateSoc(v: Double) {
        var calculatedPercentage = 0
        if (isCharging) {
            calculatedPercentage = (-26.1084 + 10.671323 * (v - .09) - (0.977 * (v - .09).pow(2)))
                .times(100).roundToInt()
        } else {
            calculatedPercentage = (-26.1084 + 10.671323 * v - (0.977 * v.pow(2)))
                .times(100).roundToInt()
        }
        calculatedPercentage = max(min(calculatedPercentage, 100),1)

        // Acts as a ratchet: while charging the stored value can only rise, and otherwise it can
        // only fall, so a brief voltage dip lowers it until charging resumes.
        calculatedSoc = if (calculatedSoc != null) {
            if (isCharging) {
                max(calculatedSoc!!, calculatedPercentage)
            } else {
                min(calculatedSoc!!, calculatedPercentage)
            }
        } else calculatedPercentage

        Log.i(
            TAG,
            "soc: calculated percentage: $calculatedPercentage, finalCalculatedSoc: $calculatedSoc, voltage: $v"
        )
    }

    /**
     * calculateSoc clamps to 1..100, so for example 20 maps to LOWEST, 21 to LOW and 81..100 to
     * HIGHEST.
     */
    fun getBatteryLevel(): BatteryLevel? {
        return when (calculatedSoc) {
            null -> null
            in 0..20 -> BatteryLevel.LOWEST
            in 21..40 -> BatteryLevel.LOW
            in 41..60 -> BatteryLevel.MEDIUM
            in 61..80 -> BatteryLevel.HIGH
            else -> BatteryLevel.HIGHEST
        }
    }

    /**
     * Used only by toString, and formats in the default time zone.
     */
    var dateFormat = SimpleDateFormat("HH:mm:ss", Locale.US)

    /**
     * Epoch milliseconds of the last voltage update, where 0 means no update has happened yet.
     */
    var lastBatteryReadingTime: Long = 0
    /**
     * Whole seconds between the last two voltage updates, which is 0 on the first one.
     */
    var voltageLastReadingTimeDeltaInSeconds: Long = 0

    override fun toString(): String {
        return "CyteriaBatteryInfo(batteryPresent=$batteryPresent, state=$state, soc=$soc, voltage=$voltage, current=$current, temperature=$temperature, temperature ratio=$temperatureRatio calculatedSoc=${calculatedSoc},lastBatteryReadingTime=${dateFormat.format(lastBatteryReadingTime)})"
    }

    fun updateInfo(key : String, value: String) {
        when (key) {
            BatteryParams.BATTERY_PRESENT.value -> {
                batteryPresent = value.toBoolean()
            }
            BatteryParams.STATE.value -> {
                state = value
            }
            BatteryParams.SOC.value -> {
                soc = value.toIntOrNull()
            }
            BatteryParams.VOLTAGE.value -> {
                // Saved so the comparison below is made against the smoothed result.
                val prevVal = voltage
                voltage = value.toDoubleOrNull()
                voltage?.let {
                    voltageStore.add(it)
                    // voltageStore keeps raw samples, capped at three. The sorted lowest is
                    // weighted 0.75 and the next lowest 0.25, so 4.0, 3.8, 3.9 gives 3.825.
                    if (voltageStore.size >= 2) {
                        if (voltageStore.size > 3) {
                            voltageStore.removeAt(0)
                        }
                        val sortedList = voltageStore.sorted()
                        voltage = (sortedList[0] * .75) + (sortedList[1] * .25)
                    }
                    // An unparsable value sets voltage to null and skips both the sample and the
                    // estimate, but the timing below still updates.
                    calculateSoc(voltage!!)
                }

                voltageLastReadingTimeDeltaInSeconds =
                    if (lastBatteryReadingTime > 0) {
                        (System.currentTimeMillis() - lastBatteryReadingTime) / 1000
                    } else 0
                lastBatteryReadingTime = System.currentTimeMillis()
                // Voltage is the only key that notifies the listener.
                if(prevVal != voltage){
                    batteryParamChangedListener?.onParamChanged(BatteryParams.VOLTAGE)
                }
            }
            BatteryParams.CURRENT.value -> {
                current = value.toIntOrNull()
            }
            BatteryParams.TEMPERATURE.value -> {
                temperature = value.toDoubleOrNull()
            }
            BatteryParams.USB_CURRENT.value -> {
                usbCurrent = value.toIntOrNull()
            }
            BatteryParams.TEMP_RATIO.value -> {
                temperatureRatio = value.toDoubleOrNull()
            }

        }
    }

    fun setBatteryParamChangedListener(listener: CyteriaBatteryParamChangedListener) {
        batteryParamChangedListener = listener
    }

    /**
     * Get the charging state
     * @return true if charging, false otherwise
     */
    val isCharging: Boolean
        get() = CHARGING_STATE_VALUES.contains(state)

    /**
     * Get the empty state
     * @return true if the device indicates it is empty, false otherwise
     */
    val isEmpty: Boolean
        get() = state == "empty"

    companion object {
        private val CHARGING_STATE_VALUES = arrayOf(
            "prequal",
            "charging_cc",
            "charging_cv",
            "top_off",
            "battery_full"
        )
        private const val TAG = "CyteriaBatteryInfo"
    }
}
