/*
 * A Runnable that hands a stored GetCredentialException to the owner's errorHandler when it runs,
 * normally on the owner's executor.
 */
package credential.handler

import androidx.credentials.exceptions.GetCredentialException

class CredentialErrorTask(
    private val owner: DeleteConfirmFragment,
    private val error: GetCredentialException,
    private val kind: Int
) : Runnable {
    override fun run() {
        // Both kinds report the error the same way
        when (kind) {
            0 -> owner.errorHandler.onCredentialRequestError(error)
            else -> owner.errorHandler.onCredentialRequestError(error)
        }
    }
}
