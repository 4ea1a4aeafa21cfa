/*
 * Credential error whose type is fixed to the encoding error string.
 */
package credentials.error;

public final class EncodingException extends CredentialException {
    public EncodingException() {
        super("androidx.credentials.TYPE_ENCODING_ERROR");
    }
}
