/*
 * Shows the email-update failure on the owning presenter's view. UserUpdateCallback posts it after
 * a network error.
 */
package app.support;

public final class OnUserErrorRunnable implements Runnable {
    public final UserUpdateCallback callback;

    public OnUserErrorRunnable(UserUpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.owner.view.showEmailUpdateFailed();
    }
}
