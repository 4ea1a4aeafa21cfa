/*
 * Mutable holder for a sign-in link outcome: code, email and message.
 */
package app.auth.ui;

public final class LinkResult {
    public int code;
    public String email;
    public String message;
}
