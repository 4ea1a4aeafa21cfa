/*
 * Holds the result of a password-reset attempt: a code, the email and the message to show the
 * user.
 */
package signin;

public final class SignInEvent {
    public final int code;
    public final String email;
    public final String message;

    public SignInEvent(int code, String email, String message) {
        this.code = code;
        this.email = email;
        this.message = message;
    }
}
