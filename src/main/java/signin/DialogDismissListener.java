/*
 * Clears the sign-in fragment's alertDialog reference when a dialog closes. Every kind does the
 * same thing.
 */
package signin;

import android.content.DialogInterface;

import com.cyteria.ixlanor.ai.plumbing.presentation.signin.SignInFragment;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final SignInFragment fragment;
    public final int kind;

    public DialogDismissListener(SignInFragment signInFragment, int i) {
        this.kind = i;
        this.fragment = signInFragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0:
                // Because this nulls a shared field, SignInObserver removes this listener from an
                // old dialog before storing a new one, so the old dismiss cannot clear the new
                // dialog.
                this.fragment.alertDialog = null;
                return;
            case 1:
                this.fragment.alertDialog = null;
                return;
            default:
                this.fragment.alertDialog = null;
                return;
        }
    }
}
