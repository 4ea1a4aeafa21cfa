/*
 * Click handler that closes its HiddenBarsDialog, but only while that dialog is still the
 * activity's current dialog.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import com.cyteria.ixlanor.ai.plumbing.presentation.MainActivity;
import com.cyteria.ixlanor.ai.plumbing.presentation.views.HiddenBarsDialog;

public final class HiddenBarsCloseListener implements View.OnClickListener {
    public final MainActivity activity;
    public final Dialog dialog;

    public HiddenBarsCloseListener(MainActivity activity, HiddenBarsDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        MainActivity mainActivity = this.activity;
        // A click that arrives after another dialog has become current leaves that newer dialog
        // open.
        if (dialog.equals(mainActivity.currentDialog)) {
            dialog.dismiss();
        }
    }
}
