/*
 * Credential error whose type is fixed to the security error string.
 */
package credentials.error;

public final class SecurityException extends CredentialException {
    public SecurityException() {
        super("androidx.credentials.TYPE_SECURITY_ERROR");
    }
}
