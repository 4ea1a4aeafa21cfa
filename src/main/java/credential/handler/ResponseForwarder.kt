/*
 * A no-argument callback that queues a TaggedCallbackTask with tag 2, the owner and the
 * CredentialResponse captured at construction on the owner's executor, then returns UnitResult
 * immediately.
 */
package credential.handler

import app.callbacks.TaggedCallbackTask
import app.functions.NoArgFunction
import app.result.UnitResult
import credential.response.CredentialResponse
import kotlin.jvm.internal.Lambda

class ResponseForwarder(
    private val owner: DeleteConfirmFragment,
    private val response: CredentialResponse
) : Lambda<UnitResult>(0), NoArgFunction<UnitResult> {
    override fun invoke(): UnitResult {
        owner.executor.execute(
            TaggedCallbackTask(
                2,
                owner,
                response
            )
        )
        return UnitResult
    }
}
