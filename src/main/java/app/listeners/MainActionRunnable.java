/*
 * Runs one of two actions on the activity: 0 dismisses the status dialog if there is one, and any
 * other value resumes the connection and then binds the view model to the activity.
 */
package app.listeners;

import android.app.Dialog;

import com.cyteria.ixlanor.ai.plumbing.presentation.MainActivity;

public final class MainActionRunnable implements Runnable {
    public final int action;
    public final MainActivity activity;

    public MainActionRunnable(MainActivity mainActivity, int action) {
        this.action = action;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        switch (this.action) {
            case 0: {
                Dialog dialog = mainActivity.statusDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                return;
            }
            default: {
                // The connection is resumed before the view model is bound, in that order.
                mainActivity.resumeConnection();
                mainActivity.viewModel.bind(mainActivity);
                return;
            }
        }
    }
}
