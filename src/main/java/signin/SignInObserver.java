/*
 * Reacts to the sign-in LiveData streams inside SignInFragment, with kind choosing the stream.
 * Kind 0 takes user states, 1 takes password-reset SignInEvents, 2 takes EmailResults, and any
 * other kind takes PasswordErrors. Except for a signed-out state, each branch first dismisses and
 * clears the fragment's progressDialog. It then turns the code into a dialog, a child screen or a
 * presenter call. Kind 1 builds its own email-sent dialogs, replacing any open alertDialog and
 * attaching ButtonClickListener and DialogDismissListener.
 */
package signin;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import app.auth.ui.ActionClickListener;
import app.auth.ui.EmailResult;
import app.auth.ui.PasswordError;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.signin.EnterPasswordFragment;
import com.cyteria.ixlanor.ai.plumbing.presentation.signin.SignInFragment;
import com.cyteria.ixlanor.ai.plumbing.user.UserService;

public final class SignInObserver implements Observer {
    public final int kind;
    public final SignInFragment signIn;

    public SignInObserver(SignInFragment signInFragment, int i) {
        this.kind = i;
        this.signIn = signInFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        SignInFragment signInFragment = this.signIn;
        switch (this.kind) {
            case 0: {
                UserService.UserState userState = (UserService.UserState) obj;
                // Signed-out states are ignored, which leaves any progress dialog open.
                if (userState.isSignedIn()) {
                    Dialog progress = signInFragment.progressDialog;
                    if (progress != null) {
                        progress.dismiss();
                        signInFragment.progressDialog = null;
                    }
                    signInFragment.presenter.handleUser(userState);
                    return;
                }
                return;
            }
            case 1: {
                SignInEvent signInEvent = (SignInEvent) obj;
                Dialog progress = signInFragment.progressDialog;
                if (progress != null) {
                    progress.dismiss();
                    signInFragment.progressDialog = null;
                }
                int code = signInEvent.code;
                // Code 0 is a normal successful reset and goes to the email-sent dialog below. The
                // branches here cover the third reset in a row and the error codes.
                if (code != 0) {
                    if (code == 1) {
                        Dialog alert = signInFragment.alertDialog;
                        if (alert != null) {
                            // Removing the old listener first stops its DialogDismissListener from
                            // nulling the field after the new dialog is stored.
                            alert.setOnDismissListener(null);
                            alert.dismiss();
                        }
                        // Code 1 comes after every third successful reset. This dialog offers
                        // Change email and Support instead of Resend.
                        signInFragment.alertDialog = new Dialog(signInFragment.getActivity());
                        signInFragment.alertDialog.setOnDismissListener(new DialogDismissListener(signInFragment, 2));
                        View inflate = LayoutInflater.from(signInFragment.getActivity()).inflate(R.layout.dialog_alert_custom2, null);
                        signInFragment.alertDialog.setContentView(inflate);
                        ((TextView) inflate.findViewById(R.id.title)).setText(R.string.email_sent);
                        ((TextView) inflate.findViewById(R.id.text)).setText(R.string.forgot_password_limit_reached_text);
                        Button rightButton = (Button) inflate.findViewById(R.id.btnRight);
                        rightButton.setText(R.string.change_email);
                        rightButton.setOnClickListener(new ButtonClickListener(signInFragment, 2));
                        Button leftButton = (Button) inflate.findViewById(R.id.btnLeft);
                        leftButton.setText(R.string.support);
                        leftButton.setOnClickListener(new ButtonClickListener(signInFragment, 3));
                        signInFragment.alertDialog.show();
                    } else if (code == 2 || code == 21 || code == 22) {
                        signInFragment.showAlertDialog(signInEvent.message);
                    }
                    return;
                }
                Dialog alert = signInFragment.alertDialog;
                if (alert != null) {
                    alert.setOnDismissListener(null);
                    alert.dismiss();
                }
                signInFragment.alertDialog = new Dialog(signInFragment.getActivity());
                View inflate = LayoutInflater.from(signInFragment.getActivity()).inflate(R.layout.dialog_alert_custom2, null);
                signInFragment.alertDialog.setContentView(inflate);
                signInFragment.alertDialog.setOnDismissListener(new DialogDismissListener(signInFragment, 0));
                ((TextView) inflate.findViewById(R.id.title)).setText(R.string.email_sent);
                TextView textView = (TextView) inflate.findViewById(R.id.text);
                String str = signInEvent.email;
                // The sent text is formatted with the email, and the same email is handed to the
                // Resend button's listener.
                textView.setText(signInFragment.getString(R.string.forgot_password_sent_text, new Object[]{str}));
                Button leftButton = (Button) inflate.findViewById(R.id.btnLeft);
                leftButton.setText(R.string.change_email);
                leftButton.setOnClickListener(new ButtonClickListener(signInFragment, 0));
                Button rightButton = (Button) inflate.findViewById(R.id.btnRight);
                rightButton.setText(R.string.resend);
                rightButton.setOnClickListener(new ActionClickListener(3, signInFragment, str));
                signInFragment.alertDialog.show();
                return;
            }
            case 2: {
                EmailResult emailResult = (EmailResult) obj;
                Dialog progress = signInFragment.progressDialog;
                if (progress != null) {
                    progress.dismiss();
                    signInFragment.progressDialog = null;
                }
                int code = emailResult.code;
                if (code != 0) {
                    // Only 4, 21 and 22 get an alert. Other codes, such as 1 and 3, just close the
                    // progress dialog.
                    if (code == 4 || code == 21 || code == 22) {
                        signInFragment.showAlertDialog(emailResult.message);
                        return;
                    }
                    return;
                } else if (emailResult.step == 1) {
                    ((EnterPasswordFragment) signInFragment.showChildFragment(null, EnterPasswordFragment.class)).listener = signInFragment;
                    return;
                } else if (emailResult.step == 2) {
                    // Step 2 follows a sent sign-in link and passes the email to the presenter.
                    signInFragment.presenter.failSignIn(emailResult.email);
                    return;
                }
                return;
            }
            default: {
                PasswordError passwordError = (PasswordError) obj;
                Dialog progress = signInFragment.progressDialog;
                if (progress != null) {
                    progress.dismiss();
                    signInFragment.progressDialog = null;
                }
                // Only codes 21 to 23 show an alert; other codes just close the progress dialog.
                switch (passwordError.code) {
                    case 21:
                    case 22:
                    case 23:
                        signInFragment.showAlertDialog(passwordError.message);
                        return;
                    default:
                        return;
                }
            }
        }
    }
}
