/*
 * Credential error whose type is fixed to the constraint error string.
 */
package credentials.error;

public final class ConstraintException extends CredentialException {
    public ConstraintException() {
        super("androidx.credentials.TYPE_CONSTRAINT_ERROR");
    }
}
