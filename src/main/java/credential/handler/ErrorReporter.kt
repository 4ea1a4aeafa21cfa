/*
 * A no-argument callback whose error is fixed at construction. When invoked, it queues a
 * CredentialErrorTask with kind 1 on the owner's executor and returns UnitResult.
 */
package credential.handler

import androidx.credentials.exceptions.GetCredentialException
import app.functions.NoArgFunction
import app.result.UnitResult
import kotlin.jvm.internal.Lambda

class ErrorReporter(
    private val owner: DeleteConfirmFragment,
    private val error: GetCredentialException
) : Lambda<UnitResult>(0), NoArgFunction<UnitResult> {
    override fun invoke(): UnitResult {
        owner.executor.execute(CredentialErrorTask(owner, error, 1))
        return UnitResult
    }
}
