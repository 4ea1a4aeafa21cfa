/*
 * A no-argument callback that queues a TaggedCallbackTask with tag 3 on the owner's executor. It
 * passes the Ref.ObjectRef itself rather than its current element, so the exception is not fixed
 * when this callback is built.
 */
package credential.handler

import androidx.credentials.exceptions.GetCredentialException
import app.callbacks.TaggedCallbackTask
import app.functions.NoArgFunction
import app.result.UnitResult
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

class ExceptionForwarder(
    private val owner: DeleteConfirmFragment,
    private val errorRef: Ref.ObjectRef<GetCredentialException>
) : Lambda<UnitResult>(0), NoArgFunction<UnitResult> {
    override fun invoke(): UnitResult {
        owner.executor.execute(
            TaggedCallbackTask(
                3,
                owner,
                errorRef
            )
        )
        return UnitResult
    }
}
