/*
 * Runs one of three UI steps against the owning fragment, chosen by action. Action 0 dismisses and
 * forgets the fragment's progress dialog. Action 1 builds and shows a "Please wait..." dialog
 * unless one is already held. Any other value sends a back press to the fragment's activity. The
 * fragment's progressDialog field is the shared state: action 1 does nothing while it is non-null,
 * so action 0 must run before a new dialog can appear.
 */
package app.changepassword.callbacks;

import android.app.ProgressDialog;

import com.cyteria.ixlanor.ai.plumbing.presentation.menu.changepassword.ChangePasswordFragment;

public final class ChangePasswordDialogAction implements Runnable {
    public final int action;
    public final ChangePasswordFragment owner;

    public ChangePasswordDialogAction(ChangePasswordFragment changePasswordFragment, int action) {
        this.action = action;
        this.owner = changePasswordFragment;
    }

    @Override
    public final void run() {
        ProgressDialog progressDialog;
        int action = this.action;
        ChangePasswordFragment changePasswordFragment = this.owner;
        switch (action) {
            case 0:
                progressDialog = changePasswordFragment.progressDialog;
                if (progressDialog != null && progressDialog.isShowing()) {
                    changePasswordFragment.progressDialog.dismiss();
                }
                // The field is cleared even when the dialog was not showing, so the next action 1
                // builds a fresh dialog instead of being skipped.
                changePasswordFragment.progressDialog = null;
                return;
            case 1:
                // At most one dialog is held at a time, so repeated action-1 runs while a dialog
                // exists change nothing.
                if (changePasswordFragment.progressDialog == null) {
                    progressDialog = new ProgressDialog(changePasswordFragment.getActivity());
                    changePasswordFragment.progressDialog = progressDialog;
                    progressDialog.setTitle(null);
                    ProgressDialog dialog = changePasswordFragment.progressDialog;
                    dialog.setMessage("Please wait...");
                    // Neither the back key nor an outside touch can close the dialog, so only an
                    // action-0 run removes it.
                    changePasswordFragment.progressDialog.setCancelable(false);
                    changePasswordFragment.progressDialog.setCanceledOnTouchOutside(false);
                    changePasswordFragment.progressDialog.show();
                    return;
                }
                return;
            default:
                int state = ChangePasswordFragment.INITIAL_STATE;
                // Every action value other than 0 and 1 lands here.
                changePasswordFragment.getActivity().onBackPressed();
                return;
        }
    }
}
