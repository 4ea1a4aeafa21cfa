/*
 * Handles clicks on NoLightDialog buttons. Action 0 dismisses the dialog and then calls its
 * listener's onDismiss; any other action only dismisses it. With DisconnectedDialogListener,
 * action 0 ends in presenter.closeView.
 */
package app.wifisetup.alerts;

import android.view.View;

import com.cyteria.ixlanor.ai.plumbing.presentation.wifisetup.NoLightDialog;

public final class NoLightDialogClickListener implements View.OnClickListener {

    public final NoLightDialog dialog;
    public final int actionType;

    public NoLightDialogClickListener(NoLightDialog dialog, int actionType) {
        this.dialog = dialog;
        this.actionType = actionType;
    }

    @Override
    public void onClick(View view) {
        switch (actionType) {
            case 0:
                dialog.dismiss();
                // The listener is read at click time, so one set after this handler was built is
                // still used.
                NoLightDialog.NoLightDialogListener listener = dialog.listener;
                if(listener != null) {
                    listener.onDismiss();
                }
                break;
            default:
                dialog.dismiss();
                break;
        }
    }
}
