/*
 * UserUpdateCallback posts this after a successful email update. It shows success, puts the new
 * email in the view and stores it under "User Email".
 */
package app.support;

public final class OnUserUpdatedRunnable implements Runnable {
    public final UserUpdateCallback callback;

    public OnUserUpdatedRunnable(UserUpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.owner.view.showEmailUpdateSucceeded();
        callback.owner.view.setEmailText(callback.email);
        //also set the email to support data
        callback.owner.supportData.getUserData().put("User Email", callback.email);
    }
}
