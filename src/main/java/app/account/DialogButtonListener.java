/*
 * Handles a click on a button of the unsaved-changes dialog built by MyAccountFragment. The action
 * code chosen at construction decides whether the fragment's email fields are saved through the
 * presenter or reset to the stored email. The dialog is dismissed either way.
 */
package app.account;

import android.app.Dialog;
import android.view.View;

import com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration.RegistrationObject;

public final class DialogButtonListener implements View.OnClickListener {

    public final int action;
    public final MyAccountFragment owner;
    public final Dialog dialog;

    public DialogButtonListener(MyAccountFragment myAccountFragment, Dialog dialog, int action) {
        this.action = action;
        owner = myAccountFragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Only ACTION_RESET resets; ACTION_SAVE and any other code fall to the save branch.
        switch (this.action) {
            default:
                // save changes
                ((MyAccountContract) owner.presenter).saveAccount(owner.emailField.getText().toString(), owner.repeatEmailField.getText().toString());
                dialog.dismiss();
                break;
            case MyAccountFragment.ACTION_RESET:
                // reset fields to original state
                RegistrationObject account = ((MyAccountContract) owner.presenter).getRegistrationObject();
                owner.emailField.setText(account.getEmail());
                owner.repeatEmailField.setText(null);
                dialog.dismiss();
                break;
        }
    }
}
