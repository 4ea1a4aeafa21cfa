/*
 * Dismiss listener that clears the owning DialogLauncher's dialog field when a dialog closes, so
 * the launcher stops holding it, then passes the event on to a delegate when one is set.
 */
package dialogs;

import android.content.DialogInterface;

public final class ChainedDismissListener implements DialogInterface.OnDismissListener {
    public final DialogLauncher owner;

    public final DialogInterface.OnDismissListener delegate;

    public ChainedDismissListener(DialogLauncher owner) {
        this.owner = owner;
        this.delegate = null;
    }

    @Override
    public final void onDismiss(DialogInterface d) {
        owner.dialog = null;
        // Call the delegate, if exists.
        if (delegate != null) {
            delegate.onDismiss(d);
        }
    }
}
