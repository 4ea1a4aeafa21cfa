/*
 * A one-argument callback that takes a GetCredentialException and queues a CredentialErrorTask
 * with kind 0 on the owner's executor, so reporting runs wherever that executor runs its tasks.
 */
package credential.handler

import androidx.credentials.exceptions.GetCredentialException
import app.functions.OneArgFunction
import app.result.UnitResult
import kotlin.jvm.internal.Lambda

class ErrorEventHandler(
    private val owner: DeleteConfirmFragment
) : Lambda<UnitResult>(1), OneArgFunction<GetCredentialException, UnitResult> {
    override fun invoke(e: GetCredentialException): UnitResult {
        owner.executor.execute(CredentialErrorTask(owner, e, 0))
        return UnitResult
    }
}
