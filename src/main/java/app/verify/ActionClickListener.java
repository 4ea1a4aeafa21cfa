/*
 * Handles every button of VerifyEmailFragment's alert dialog, and the action code chooses what a
 * click does. Each path first dismisses owner.alertDialog, so that dialog must be non-null when
 * the button is clicked.
 */
package app.verify;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    public final VerifyEmailFragment owner;

    public ActionClickListener(VerifyEmailFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Codes 0 and 3 open support, 1 shows the progress dialog before login starts, and 2 sends
        // verification and then goes back through the activity. Any other code, such as the 4 that
        // showErrorDialog uses, only dismisses.
        switch (this.action) {
            case 0:
                VerifyEmailFragment verifyEmailFragment = this.owner;
                verifyEmailFragment.alertDialog.dismiss();
                verifyEmailFragment.presenter.onSupportClicked();
                return;
            case 1:
                VerifyEmailFragment verifyEmailFragment2 = this.owner;
                verifyEmailFragment2.alertDialog.dismiss();
                verifyEmailFragment2.showProgressDialog();
                verifyEmailFragment2.presenter.onLoginClicked();
                return;
            case 2:
                VerifyEmailFragment verifyEmailFragment3 = this.owner;
                verifyEmailFragment3.alertDialog.dismiss();
                verifyEmailFragment3.presenter.sendVerification();
                verifyEmailFragment3.getActivity().onBackPressed();
                return;
            case 3:
                VerifyEmailFragment verifyEmailFragment4 = this.owner;
                verifyEmailFragment4.alertDialog.dismiss();
                verifyEmailFragment4.presenter.onSupportClicked();
                return;
            default:
                VerifyEmailFragment verifyEmailFragment5 = this.owner;
                verifyEmailFragment5.alertDialog.dismiss();
                return;
        }
    }
}
