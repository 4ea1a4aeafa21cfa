/*
 * Recovers from corrupt stored data by returning the value that produceNewData builds from the
 * CorruptionException.
 */
package app.datastore

import androidx.datastore.core.CorruptionException
import app.datastore.core.CorruptionHandler

class ReplaceDataCorruptionHandler<T>(
    @JvmField val produceNewData: (CorruptionException) -> T,
) : CorruptionHandler<T> {
    override fun handleCorruption(ex: CorruptionException): T {
        return produceNewData.invoke(ex)
    }
}
