/*
 * Dismiss listener that clears one of two dialog fields on the owner, chosen by the which value
 * fixed at construction.
 */
package app.listeners;

import android.content.DialogInterface;

public final class DismissResetListener implements DialogInterface.OnDismissListener
{
    public final int which;
    public final MainFlowController owner;

    public DismissResetListener(final MainFlowController owner, final int which) {
        super();
        this.which = which;
        this.owner = owner;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        final int which = this.which;
        final MainFlowController owner = this.owner;
        // Only 0 clears connectionErrorDialog; every other value, such as 1 or -5, clears
        // errorDialog. The dismissed dialog argument is not consulted.
        switch (which) {
            case 0:
                owner.connectionErrorDialog = null;
                return;
            default:
                owner.errorDialog = null;
                return;
        }
    }
}
