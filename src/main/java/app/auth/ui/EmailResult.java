/*
 * Carries the result of an email check: either a code with its message, or a step number with the
 * code fixed at 0.
 */
package app.auth.ui;

public final class EmailResult {
    public final String email;
    public final int code;
    public String message;
    public int step;

    public EmailResult(int i, String email, String message) {
        this.code = i;
        this.email = email;
        this.message = message;
    }

    public EmailResult(int i, String email) {
        this.code = 0;
        this.step = i;
        this.email = email;
    }
}
