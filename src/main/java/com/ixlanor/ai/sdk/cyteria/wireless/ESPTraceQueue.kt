/*
 * A bounded first-in, first-out buffer of parsed trace entries. push evicts the oldest entry when
 * full, and popAll returns the entries oldest first and empties the buffer.
 */
package com.ixlanor.ai.sdk.cyteria.wireless

import java.util.ArrayDeque
import java.util.Deque

class ESPTraceQueue(private val _maxSize : Int) {

    private val _queue : Deque<ESPTraceLogEntry> = ArrayDeque()

    data class ESPTraceLogEntry (
        val type : String,
        val ticks : String,
        val tag : String,
        val message : String
    )

    fun popAll() : ArrayList<ESPTraceLogEntry> {
        val elements = ArrayList(_queue)
        _queue.clear()
        return elements
    }

    fun push(item : ESPTraceLogEntry) {
        // With a maximum of 60, the 61st push removes the first entry, so the size never exceeds
        // the maximum.
        if (_queue.size >= _maxSize) {
            _queue.remove()
        }
        _queue.add(item)
    }

}
