/*
 * Credential error whose type is fixed to the data error string.
 */
package credentials.error;

public final class DataException extends CredentialException {
    public DataException() {
        super("androidx.credentials.TYPE_DATA_ERROR");
    }
}
