/*
 * Mutable pair of an error code and a message; the empty constructor leaves 0 and null.
 */
package app.verify;

public final class ErrorInfo {
    public int code;
    public String message;

    public ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }
    public ErrorInfo() {}
}
