/*
 * Credential error whose type is fixed to the unknown error string.
 */
package credentials.error;

public final class UnknownException extends CredentialException {
    public UnknownException() {
        super("androidx.credentials.TYPE_UNKNOWN_ERROR");
    }
}
