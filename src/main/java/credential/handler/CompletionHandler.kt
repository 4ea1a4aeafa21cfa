/*
 * A no-argument callback that queues b_2(owner, 4) on the owner's executor and returns UnitResult
 * without waiting for it.
 */
package credential.handler

import androidx.activity.b_2
import app.functions.NoArgFunction
import app.result.UnitResult
import kotlin.jvm.internal.Lambda

class CompletionHandler(
    private val owner: DeleteConfirmFragment
) : Lambda<UnitResult>(0), NoArgFunction<UnitResult> {
    override fun invoke(): UnitResult {
        owner.executor.execute(b_2(owner, 4))
        return UnitResult
    }
}
