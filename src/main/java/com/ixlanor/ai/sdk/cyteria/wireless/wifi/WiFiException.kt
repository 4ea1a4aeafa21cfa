package com.ixlanor.ai.sdk.cyteria.wireless.wifi

import com.ixlanor.ai.sdk.cyteria.ErrorApiName

/**
 * The exception message is taken from the error; apiName travels with it into
 * CyteriaConnectionError.
 */
class WiFiException(private val error: WiFiConnectionError, val apiName: ErrorApiName) :
    Exception(error.errorMessage) {
    fun getError(): WiFiConnectionError = error
}
