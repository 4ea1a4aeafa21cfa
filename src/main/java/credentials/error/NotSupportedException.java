/*
 * Credential error whose type is fixed to the not-supported error string.
 */
package credentials.error;

public final class NotSupportedException extends CredentialException {
    public NotSupportedException() {
        super("androidx.credentials.TYPE_NOT_SUPPORTED_ERROR");
    }
}
