package app.listeners;

import android.content.DialogInterface;


public final class ChainedDismissListener implements DialogInterface.OnDismissListener
{
    public final MainFlowController owner;
    public final DialogInterface.OnDismissListener next;

    public ChainedDismissListener(final MainFlowController owner, final DialogInterface.OnDismissListener next) {
        super();
        this.owner = owner;
        this.next = next;
    }

    @Override
    public final void onDismiss(final DialogInterface dialogInterface) {
        // The owner's reference is cleared before the next listener runs, so that listener already
        // sees purchaseDialog as null.
        this.owner.purchaseDialog = null;
        final DialogInterface.OnDismissListener next = this.next;
        // next may be null, and then only the clearing happens.
        if (next != null) {
            next.onDismiss(dialogInterface);
        }
    }
}
