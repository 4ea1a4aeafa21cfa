/*
 * A singleton two-argument function that hands an optional CancellationSignal and a callback to
 * CancellationDispatcher.dispatch, then returns UnitResult.
 */
package credential.handler

import android.os.CancellationSignal
import app.functions.NoArgFunction
import app.functions.TwoArgFunction
import app.result.UnitResult
import credential.cancel.CancellationDispatcher
import kotlin.jvm.internal.Lambda

object CancellationAction : Lambda<UnitResult>(2),
    TwoArgFunction<CancellationSignal?, NoArgFunction<UnitResult>, UnitResult> {
    override fun invoke(signal: CancellationSignal?, f: NoArgFunction<UnitResult>): UnitResult {
        CancellationDispatcher.dispatch(signal, f)
        return UnitResult
    }
}
