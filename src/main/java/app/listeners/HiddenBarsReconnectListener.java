/*
 * Click handler that asks the device SDK to reconnect, then closes its HiddenBarsDialog if that
 * dialog is still the activity's current dialog.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import com.cyteria.ixlanor.ai.plumbing.presentation.MainActivity;
import com.cyteria.ixlanor.ai.plumbing.presentation.views.HiddenBarsDialog;

public final class HiddenBarsReconnectListener implements View.OnClickListener {
    public final MainActivity activity;
    public final Dialog dialog;

    public HiddenBarsReconnectListener(MainActivity activity, HiddenBarsDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        MainActivity mainActivity = this.activity;
        // The reconnect is requested even when the dialog is no longer current; only the dismissal
        // depends on that check.
        mainActivity.serviceLocator.scanOrchestrator.cyteria.reconnect();
        if (dialog.equals(mainActivity.currentDialog)) {
            dialog.dismiss();
        }
    }
}
