/*
 * Credential error whose type is fixed to the not-readable error string.
 */
package credentials.error;

public final class NotReadableException extends CredentialException {
    public NotReadableException() {
        super("androidx.credentials.TYPE_NOT_READABLE_ERROR");
    }
}
