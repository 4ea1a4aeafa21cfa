/*
 * When run, hides the activity's connection dialog only if the dialog given at construction is
 * still the activity's current dialog and is showing.
 */
package app.listeners;

import android.app.Dialog;

import com.cyteria.ixlanor.ai.plumbing.presentation.MainActivity;

public final class DialogRecheckRunnable implements Runnable {
    public final MainActivity activity;
    public final Dialog dialog;

    public DialogRecheckRunnable(MainActivity mainActivity, Dialog dialog) {
        this.activity = mainActivity;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        Dialog dialog = mainActivity.currentDialog;
        // If a different dialog has become current, or none is set, this runnable leaves
        // everything as it is.
        if (dialog == null || !this.dialog.equals(dialog) || !mainActivity.currentDialog.isShowing()) {
            return;
        }
        mainActivity.hideConnectionDialog();
    }
}
