/*
 * Credential error whose type is fixed to the timeout error string.
 */
package credentials.error;

public final class TimeoutException extends CredentialException {
    public TimeoutException() {
        super("androidx.credentials.TYPE_TIMEOUT_ERROR");
    }
}
