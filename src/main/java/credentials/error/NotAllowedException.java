/*
 * Credential error whose type is fixed to the not-allowed error string.
 */
package credentials.error;

public final class NotAllowedException extends CredentialException {
    public NotAllowedException() {
        super("androidx.credentials.TYPE_NOT_ALLOWED_ERROR");
    }
}
