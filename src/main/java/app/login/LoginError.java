/*
 * Immutable login failure holding a numeric code and a message that may be null.
 */
package app.login;

public final class LoginError {
    public final int code;

    public final String message;

    public LoginError(int code, String message) {
        this.code = code;
        this.message = message;
    }

}
