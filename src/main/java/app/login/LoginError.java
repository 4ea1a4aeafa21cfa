package app.login;

import app.collections.ViewFinder;

/**
 * Code 1 marks cancellation with no message; 21 and 22 carry one.
 */
public final class LoginError extends ViewFinder {
    public final int code;

    public final String message;

    public LoginError(int code, String message) {
        this.code = code;
        this.message = message;
    }

}
