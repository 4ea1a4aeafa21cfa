/*
 * Clears the owning fragment's alertDialog reference when that dialog is dismissed. Every action
 * code, including the 2 that showErrorDialog passes, does the same thing, so the next dialog
 * starts from null.
 */
package app.verify;

import android.content.DialogInterface;

public final class DialogDismissHandler implements DialogInterface.OnDismissListener {
    public final int action;
    public final VerifyEmailFragment owner;

    public DialogDismissHandler(VerifyEmailFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.action) {
            case 0:
                this.owner.alertDialog = null;
                return;
            case 1:
                this.owner.alertDialog = null;
                return;
            default:
                this.owner.alertDialog = null;
                return;
        }
    }
}
