/*
 * Credential error whose type is fixed to the invalid-state error string.
 */
package credentials.error;

public final class InvalidStateException extends CredentialException {
    public InvalidStateException() {
        super("androidx.credentials.TYPE_INVALID_STATE_ERROR");
    }
}
