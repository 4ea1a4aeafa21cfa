package app.auth.ui;

import app.collections.ViewFinder;

/**
 * Sign-in link outcome. Code 0 carries the email; other codes carry a message instead.
 */
public final class LinkResult extends ViewFinder {
    public int code;
    public String email;
    public String message;
}
