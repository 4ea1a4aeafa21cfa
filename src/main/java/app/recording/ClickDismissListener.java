/*
 * Dismisses the dialog it holds when the view is clicked. The action code picks a switch branch,
 * but every branch, the default included, ends in dialog.dismiss() and returns, so any action
 * value, known or not, closes the dialog.
 */
package app.recording;

import android.app.Dialog;
import android.view.View;

import app.wireless.error.SomethingWentWrongFragment;
import com.cyteria.ixlanor.ai.plumbing.logic.recording.RecordingSaverDialog;
import com.cyteria.ixlanor.ai.plumbing.presentation.menu.changepassword.ChangePasswordFragment;

public final class ClickDismissListener implements View.OnClickListener {
    public final int action;
    public final Dialog dialog;

    /**
     * Both fields are set once here. dialog must be non-null, because onClick calls dismiss on it
     * without a check.
     */
    public ClickDismissListener(Dialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.action;
        Dialog dialog = this.dialog;
        switch (i) {
            case 0:
                int i2 = RecordingSaverDialog.DEFAULT_VALUE;
                dialog.dismiss();
                return;
            case 1:
                int i3 = SomethingWentWrongFragment.DEFAULT_FLAG;
                dialog.dismiss();
                return;
            case 2:
                dialog.dismiss();
                return;
            case 3:
                int i5 = ChangePasswordFragment.INITIAL_STATE;
                dialog.dismiss();
                return;
            default:
                int i6 = ChangePasswordFragment.INITIAL_STATE;
                dialog.dismiss();
                return;
        }
    }
}
