/*
 * Runnable that works only while the activity is resumed: it dismisses the owner's dialogs and
 * shows a full-screen dialog if none is open. In every case it then loads supported combinations
 * for its three stored arguments. The load callback receives the start time, so it can hold the
 * full-screen dialog for a minimum period.
 */
package app.listeners;

import app.base.BaseFragmentActivity;
import app.ui.fullscreen.FullScreenDialogFragment;

public final class ShowDialogTask implements Runnable
{
    public final MainFlowController owner;
    public final int first;
    public final int second;
    public final String third;

    public ShowDialogTask(final MainFlowController owner, final int first, final int second, final String third) {
        super();
        this.owner = owner;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        final MainFlowController owner = this.owner;
        final FragmentManagerProvider activity = owner.activity;
        if (((BaseFragmentActivity) activity).resumed) {
            owner.dismissAllDialogs();
            // This check keeps an already open full-screen dialog instead of stacking a second
            // one.
            if (owner.supportDialog2 == null) {
                (owner.supportDialog2 = new FullScreenDialogFragment()).show(activity.getSupportFragmentManager(), FullScreenDialogFragment.class.getCanonicalName());
                owner.logEvent(FullScreenDialogFragment.class.getCanonicalName());
            }
        }
        // The start time is taken after the dialog is shown. The load still runs when the activity
        // was not resumed and no dialog appeared.
        final long currentTimeMillis = System.currentTimeMillis();
        final ResultCallback callback = new ResultCallback(owner, currentTimeMillis);
        owner.loadSupportedCombinations(this.first, this.second, this.third, callback);
    }
}
