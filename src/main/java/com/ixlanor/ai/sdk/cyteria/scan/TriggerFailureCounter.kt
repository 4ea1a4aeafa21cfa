/*
 * Decides whether an error code should be handled. Listed codes clear the count and are handled at
 * once; any other code is handled only from the fifth since the last reset.
 */
package com.ixlanor.ai.sdk.cyteria.scan

class TriggerFailureCounter {
    companion object {
        private const val MAX_FAILS: Int = 5
    }

    var failCount = 0

    fun shouldHandleError(errorCode: Int): Boolean {
        when (errorCode) {
            1,
            2,
            3,
            4,
            6,
            8,
            9,
            10,
            11,
            12,
            13,
            14 -> reset()
            else -> {
                // The count is not cleared here, so it stays at or above the limit: the fifth and
                // sixth unlisted codes in a row both return true.
                failCount++
                if (failCount >= MAX_FAILS) {
                    return true
                }
                return false
            }
        }

        return true
    }

    fun reset() {
        failCount = 0
    }
}
