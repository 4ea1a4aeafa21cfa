/*
 * Reacts to presenter results for CreateAccountFragment by closing its progress dialog and then
 * choosing the next step, an error dialog, or a presenter call. It reads and writes the fragment's
 * shared dialog and progressDialog fields, and navigation goes through the fragment's child
 * manager and showChildFragment.
 */
package app.auth.ui;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.user.UserService;

/**
 * One observer class serves three sources, and mode fixes the value type: 0 is user state, 1 is
 * PasswordError, anything else is EmailResult. A mode that doesn't match its source fails the cast.
 */
public final class LoginObserver implements Observer {
    public final int mode;
    public final CreateAccountFragment fragment;

   public LoginObserver(CreateAccountFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
   }

   @Override
   public void onChanged(Object value) {
        switch(this.mode) {
        case 1:
            PasswordError result = (PasswordError)value;
            if (this.fragment.progressDialog != null) {
                this.fragment.progressDialog.dismiss();
                this.fragment.progressDialog = null;
            }

            // Only PasswordError codes 4, 21 and 22 have an effect beyond closing progress.
            switch(result.code) {
            case 4:
                // Code 4 returns to the email step: popping with flags 0 removes the entries above
                // the EnterEmailFragment entry and keeps that entry.
                FragmentManager fm = this.fragment.getChildFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStackImmediate(EnterEmailFragment.class.getCanonicalName(), 0);
                }

                this.fragment.presenter.trackScreen(EnterEmailFragment.class.getCanonicalName());
                return;
            case 21:
            case 22:
                // 21 and 22 fall through to the empty default and break, so no other action
                // follows the dialog.
                this.fragment.showErrorDialog(result.message);
            default:
            }
            break;
        case 0:
            UserService.UserState userState = (UserService.UserState)value;
            // Only signed-in states act; other states leave any progress dialog open.
            if (userState.isSignedIn()) {
                Dialog progress = this.fragment.progressDialog;
                if (progress != null) {
                    progress.dismiss();
                    this.fragment.progressDialog = null;
                }
                this.fragment.presenter.onUserLoaded(userState);
            }
            break;
        default:
            EmailResult result2 = (EmailResult)value;
            if (this.fragment.progressDialog != null) {
                this.fragment.progressDialog.dismiss();
                this.fragment.progressDialog = null;
            }

            switch(result2.code) {
            case 0:
                // A success result (code 0) uses step to pick the next move: step 1 shows the
                // password step, step 2 reports an email conflict, others do nothing.
                switch(result2.step) {
                case 1:
                    EnterPasswordFragment enterPasswordFragment = (EnterPasswordFragment)this.fragment.showChildFragment(EnterPasswordFragment.class);
                    // host must be set here because the password step casts it in onPause and on
                    // submit.
                    enterPasswordFragment.host = this.fragment;
                    break;
                case 2:
                    this.fragment.presenter.onEmailConflict(result2.email);
                    break;
                default:
                }
                break;
            case 2:
                // Code 2 builds the email-exists dialog in the shared dialog field: the right
                // button dismisses it and passes the email to onPasswordEntered through
                // ActionClickListener mode 0, the left one only dismisses it.
                if (this.fragment.dialog != null) {
                    this.fragment.dialog.dismiss();
                }

                this.fragment.dialog = new Dialog(this.fragment.getActivity());
                this.fragment.dialog.setOnDismissListener(new DismissClearListener(this.fragment, 1));
                View dialogView = LayoutInflater.from(this.fragment.getActivity()).inflate(R.layout.dialog_alert_custom2, null);
                this.fragment.dialog.setContentView(dialogView);
                ((TextView)dialogView.findViewById(R.id.title)).setText(R.string.email_exists_title);
                ((TextView)dialogView.findViewById(R.id.text)).setText(result2.message);
                Button btnRight = (Button)dialogView.findViewById(R.id.btnRight);
                btnRight.setText(R.string.email_exists_btn1);
                btnRight.setOnClickListener(new ActionClickListener(0, this.fragment, result2.email));
                Button btnLeft = (Button)dialogView.findViewById(R.id.btnLeft);
                btnLeft.setText(R.string.email_exists_btn2);
                btnLeft.setOnClickListener(new DialogDismissClickListener(this.fragment, 1));
                this.fragment.dialog.show();
                break;
            case 4:
            // Codes 4, 21 and 22 show the message in the single-button error dialog; any other
            // code only closes progress.
            case 21:
            case 22:
                this.fragment.showErrorDialog(result2.message);
                break;
            default:
            }
        }
   }
}
