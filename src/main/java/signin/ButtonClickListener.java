/*
 * Handles clicks on the sign-in fragment's alert buttons, and every kind first dismisses the
 * current alertDialog. Kinds 0 and 2 then clear and cancel the presenter's flow and pop all child
 * fragments. Kind 1 does nothing more, and any other kind asks the presenter to contact support.
 */
package signin;

import android.view.View;

import com.cyteria.ixlanor.ai.plumbing.presentation.signin.SignInFragment;

public final class ButtonClickListener implements View.OnClickListener {
    public final SignInFragment fragment;
    public final int kind;

    public ButtonClickListener(SignInFragment signInFragment, int i) {
        this.kind = i;
        this.fragment = signInFragment;
    }

    @Override
    public final void onClick(View view) {
        SignInFragment signInFragment = this.fragment;
        // In SignInObserver, kind 0 is attached to Change email on the normal email-sent dialog,
        // kind 2 to Change email on the limit-reached dialog, and kind 3 to Support.
        switch (this.kind) {
            case 0:
                // alertDialog must be non-null when a button is clicked.
                signInFragment.alertDialog.dismiss();
                signInFragment.presenter.clearAndCancel();
                signInFragment.popAllChildFragments();
                return;
            case 1:
                signInFragment.alertDialog.dismiss();
                return;
            case 2:
                signInFragment.alertDialog.dismiss();
                signInFragment.presenter.clearAndCancel();
                signInFragment.popAllChildFragments();
                return;
            default:
                signInFragment.alertDialog.dismiss();
                signInFragment.presenter.contactSupport();
                return;
        }
    }
}
