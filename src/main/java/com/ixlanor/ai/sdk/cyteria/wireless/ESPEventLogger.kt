/*
 * Turns UDP datagrams into trace events. Each datagram is decoded as UTF-8 and parsed as
 * "type(ticks)tag:message", and debug traces and battery-tagged traces are dropped. In continuous
 * mode, the default, traces go straight to the event handler. After stopContinuousLogs, other
 * traces are held in a queue of up to 60 entries. That queue is flushed ahead of any error or
 * warning and again on cleanup. Call start to register for datagrams; cleanup unregisters.
 */
package com.ixlanor.ai.sdk.cyteria.wireless

import android.util.Log
import com.ixlanor.ai.sdk.cyteria.events.ICyteriaEventHandler
import java.util.regex.Pattern

class ESPEventLogger(private val udpClient : IUDPClient, private val eventHandler: ICyteriaEventHandler) :
    UDPClientImpl.UDPClientCallback {

    companion object {
        private const val TAG: String = "ESPEventLogger"
        private const val MAX_TRACES = 60
        private const val LOG_TYPE_DEBUG = "D"
        private const val LOG_TYPE_ERROR = "E"
        private const val LOG_TYPE_WARNING = "W"
        // types we don't want to parse as event
        private const val BATTERY_EVENT_TYPE = "Battery"
    }

    /**
     * Holds entries only in buffered mode; once 60 are held, the oldest is dropped on each push.
     */
    private var _queue : ESPTraceQueue = ESPTraceQueue(MAX_TRACES)
    private var _forceContinuousLogs : Boolean = true

    private fun flushTraces() {
        Log.i(TAG, "flushTraces")

        val logsArray = _queue.popAll()
        for (log in logsArray) {
            Log.i(TAG, " ESP log: type: ${log.type} ticks: ${log.ticks} tag: ${log.tag} message: ${log.message}")
            eventHandler.onESPEvent(log.type, log.ticks, log.tag, log.message)
        }
    }

    private fun parseEventData(logData : String) {

        // Ensures a '(' comes before a ')' and then a ':', so each split below yields two parts.
        // Example: "I (1234) wifi: ok: up" gives type "I", ticks "1234", tag "wifi" and message
        // "ok: up".
        val regex = "(.*?)\\((.*?)\\)(.*?):[\\s\\S]*"
        val regexPattern = Pattern.compile(regex)

        if (regexPattern.matcher(logData).matches()) {

            // Splits at the first separator only, so later colons stay in the message.
            val firstSplit = splitLine(logData, '(')
            val traceType = firstSplit[0]

            val secondSplit = splitLine(firstSplit[1], ')')
            val traceTime = secondSplit[0]

            val thirdSplit = splitLine(secondSplit[1], ':')
            val traceTag = thirdSplit[0]
            val traceMessage = thirdSplit[1]

            // Debug traces and battery events are never reported
            if (traceType != LOG_TYPE_DEBUG && BATTERY_EVENT_TYPE != traceTag) {

                if (_forceContinuousLogs) {
                    Log.i(
                        TAG,
                        "_forceContinuousLogs ESP log: type: $traceType ticks: $traceTime tag: $traceTag message: $traceMessage"
                    )
                    eventHandler.onESPEvent(traceType, traceTime, traceTag, traceMessage)
                }
                else {
                    // If event type is Error or Warning then write all queued events and clear the list
                    if (traceType == LOG_TYPE_ERROR || traceType == LOG_TYPE_WARNING) {
                        Log.i(TAG, "ESP log: type: $traceType")
                        flushTraces()
                        eventHandler.onESPEvent(traceType, traceTime, traceTag, traceMessage)
                    }
                    else {
                        _queue.push(
                            ESPTraceQueue.ESPTraceLogEntry(
                                traceType,
                                traceTime,
                                traceTag,
                                traceMessage
                            )
                        )
                    }
                }
            }

        }
        else {
            // print out the original event data
            Log.i(TAG, "Failed to parse ESP event data, original string: $logData")
        }
    }

    /**
     * With limit 2, the string is split only at the first occurrence of the separator, and both
     * parts are trimmed.
     */
    private fun splitLine(data : String, separator : Char) : List<String> {
        return data.split(separator, limit = 2).map { it.trim() }
    }

    fun cleanup() {
        // In continuous mode nothing was queued, so only buffered mode needs a final flush before
        // unregistering.
        if (!_forceContinuousLogs) {
            flushTraces()
        }
        udpClient.removeUdpListener(this)
    }

    override fun onDataReceived(data: ByteArray?, length: Int, isBinary: Boolean) {
        // Only the first length bytes are decoded. Null or empty data is ignored, and isBinary is
        // not consulted.
        if (length > 0 && data != null) {
            parseEventData(String(data, 0, length, Charsets.UTF_8))
        }
    }

    fun start() {
        udpClient.addUDPListener(this)
    }

    fun stopContinuousLogs() {
        // Traces forwarded before this call are not buffered again.
        _forceContinuousLogs = false
    }
}
