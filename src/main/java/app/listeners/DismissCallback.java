package app.listeners;

import android.content.DialogInterface;

import app.collections.ModesResult;

public final class DismissCallback implements DialogInterface.OnDismissListener
{
    public final MainFlowController owner;
    public final ModesResult result;

    public DismissCallback(final MainFlowController owner, final ModesResult result) {
        super();
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void onDismiss(final DialogInterface dialogInterface) {
        final MainFlowController owner = this.owner;
        // The reference is cleared before handleCombinationResult runs. That code sees no open
        // full-screen dialog, and ShowDialogTask can create a new one.
        owner.supportDialog2 = null;
        owner.handleCombinationResult(this.result);
    }
}
