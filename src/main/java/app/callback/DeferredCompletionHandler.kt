/*
 * Bridges a completion callback to a completer. Invoked with a throwable or null, it routes a
 * CancellationException to cancel(true), any other throwable to setException, and null to set with
 * the deferred's completed value, each on completer.b.b. In every branch d is set to true first.
 * a, b and c are cleared only when that call returns true, so a rejected or repeated completion
 * leaves them in place.
 */
package app.callback

import androidx.concurrent.futures.b_2

import java.util.concurrent.CancellationException

import y8.k0_2

class DeferredCompletionHandler(
        val completer: b_2<Any>,
        val deferred: k0_2<Any>) : (Throwable?) -> Unit {

    override fun invoke(throwable: Throwable?) {
        if (throwable != null) {
            when (throwable) {
                is CancellationException -> {
                    completer.d = true
                    val future = completer.b
                    if (future != null && future.b.cancel(true)) {
                        completer.a = null
                        completer.b = null
                        completer.c = null
                    }
                }
                else -> {
                    completer.d = true
                    val future = completer.b
                    if (future != null && future.b.setException(throwable)) {
                        completer.a = null
                        completer.b = null
                        completer.c = null
                    }
                }
            }
        } else {
            val completed = deferred.getCompleted()
            completer.d = true
            val future = completer.b
            if (future != null && future.b.set(completed)) {
                completer.a = null
                completer.b = null
                completer.c = null
            }
        }
    }
}
