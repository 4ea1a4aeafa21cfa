/*
 * Closes CreateAccountFragment's current dialog on click; both modes do the same, and the dialog's
 * DismissClearListener then nulls the field. Mode 0 serves the error dialog's OK button, mode 1
 * the email-exists dialog's left button.
 */
package app.auth.ui;

import android.view.View;

public final class DialogDismissClickListener implements View.OnClickListener {
    public final int mode;

   public final CreateAccountFragment fragment;

    public DialogDismissClickListener(CreateAccountFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        switch(this.mode) {
            case 0:
                this.fragment.dialog.dismiss();
                return;
            default:
                this.fragment.dialog.dismiss();
        }
    }
}
