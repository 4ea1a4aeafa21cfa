/*
 * Credential error with the abort type by default, or any given type.
 */
package credentials.error;

public final class AbortException extends CredentialException {
    public AbortException() {
        super("androidx.credentials.TYPE_ABORT_ERROR");
    }

    public AbortException(String type) {
        super(type);
    }
}
