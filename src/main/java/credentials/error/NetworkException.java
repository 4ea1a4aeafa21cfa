/*
 * Credential error whose type is fixed to the network error string.
 */
package credentials.error;

public final class NetworkException extends CredentialException {
    public NetworkException() {
        super("androidx.credentials.TYPE_NETWORK_ERROR");
    }
}
