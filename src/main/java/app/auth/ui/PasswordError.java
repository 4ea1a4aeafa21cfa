/*
 * Immutable pair of a password error code and its message, which may be null.
 */
package app.auth.ui;

public final class PasswordError {
    public final int code;
    public final String message;

    public PasswordError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
