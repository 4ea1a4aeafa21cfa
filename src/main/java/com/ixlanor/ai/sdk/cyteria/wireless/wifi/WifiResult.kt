/*
 * Holds either a success value or a Throwable, built only through success and failure; each
 * callback runs only for its matching side.
 */
package com.ixlanor.ai.sdk.cyteria.wireless.wifi

class WifiResult<T>  private constructor(
    val result: T?,
    val error: Throwable? = null,
)  {

    fun onFailure(cb: (Throwable) -> Unit): Unit = if (this.error != null) cb(this.error) else Unit

    /**
     * A success holding null never invokes cb, while isSuccess still returns true.
     */
    fun onSuccess(cb: (T) -> Unit): Unit = if (this.result != null) cb(this.result) else Unit

    fun isFailure(): Boolean = error != null

    fun isSuccess(): Boolean = error == null


    companion object {
        fun <T> success(result: T) = WifiResult(result)

        fun <T> failure(error: Throwable) = WifiResult<T>(null, error)
    }
}
