/*
 * A no-argument callback that queues a TaggedCallbackTask with tag 4, the owner and the
 * GetCredentialUnknownException captured at construction on the owner's executor, then returns
 * UnitResult immediately.
 */
package credential.handler

import androidx.credentials.exceptions.GetCredentialUnknownException
import app.callbacks.TaggedCallbackTask
import app.functions.NoArgFunction
import app.result.UnitResult
import kotlin.jvm.internal.Lambda

class UnknownErrorReporter(
    private val owner: DeleteConfirmFragment,
    private val error: GetCredentialUnknownException
) : Lambda<UnitResult>(0), NoArgFunction<UnitResult> {
    override fun invoke(): UnitResult {
        owner.executor.execute(
            TaggedCallbackTask(
                4,
                owner,
                error
            )
        )
        return UnitResult
    }
}
