package app.listeners;

import android.view.View;

import app.ui.fullscreen.FullScreenDialogFragment;
import app.collections.ModesResult;

import com.cyteria.ixlanor.ai.plumbing.cyteria.supportedmodes.SupportedModesManager;
import com.cyteria.ixlanor.ai.plumbing.presentation.MainActivity;

public final class ResultCallback implements SupportedModesManager.ModesCallback
{
    public final MainFlowController owner;
    public final long startTime;

    public ResultCallback(final MainFlowController owner, final long startTime) {
        super();
        this.owner = owner;
        this.startTime = startTime;
    }

    @Override
    public final void onModesLoaded(ModesResult result) {
        final MainFlowController owner = this.owner;
        if (owner.supportDialog2 == null) {
            // No full-screen dialog was shown, so no dismiss will hand the result on.
            ((MainActivity) owner.activity).runOnUiThread(new SupportedModesResultRunnable(owner, result));
            return;
        }
        // The listener is attached before the dismiss is scheduled, so the dismiss hands this
        // result to handleCombinationResult.
        owner.supportDialog2.dismissListener = new DismissCallback(owner, result);
        // keeps the dialog up for at least two seconds after the request started
        final long delay = Math.max(0L, 2000L - (System.currentTimeMillis() - this.startTime));
        final FullScreenDialogFragment dialog = owner.supportDialog2;
        final View contentView = dialog.contentView;
        // Without a content view the delay is stored in pendingDelay and not posted.
        if (contentView != null) {
            contentView.postDelayed(dialog::dismiss, delay);
        }
        else {
            dialog.pendingDelay = delay;
        }
    }
}
