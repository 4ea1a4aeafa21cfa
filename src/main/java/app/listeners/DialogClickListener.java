package app.listeners;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.account.MyAccountContract;
import app.account.MyAccountFragment;
import account.ScanResultHandler;
import app.ui.fragment.ScreenOption;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.MainActivity;
import com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration.RegistrationObject;

/**
 * What target and extra hold depends on action. 0 takes a MainActivity and a
 * CyteriaConnectionError. 1 takes a MyAccountFragment and an EditText. Any other value takes a
 * MyAccountFragment and a Button.
 */
public final class DialogClickListener implements View.OnClickListener {
    public final int action;
    public final Object extra;
    public final Object target;
    public final Dialog dialog;

    public DialogClickListener(Object obj, Object obj2, Dialog dialog, int action) {
        this.action = action;
        this.target = obj;
        this.extra = obj2;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                MainActivity activity = (MainActivity) target;
                CyteriaConnectionError error = (CyteriaConnectionError) extra;
                // The stored error is reported as a wireless disconnect before the dialog closes.
                activity.controller.showSetupScreen(ScreenOption.CYTERIA_WIFI_DISCONNECTED, null, error);
                dialog.dismiss();
                return;
            }
            case 1: {
                // Restore the registered e-mail and clear the second field
                MyAccountFragment fragment = (MyAccountFragment) target;
                View input = (EditText) extra;
                RegistrationObject registration = ((MyAccountContract) fragment.presenter).getRegistrationObject();
                fragment.emailField.setText(registration.getEmail());
                fragment.repeatEmailField.setText(null);
                input.requestFocus();
                dialog.dismiss();
                return;
            }
            default: {
                MyAccountFragment fragment = (MyAccountFragment) target;
                View button = (Button) extra;
                // The Google client is built for the default_web_client_id resource, and signing
                // out revokes its access. Success disconnects the device and closes the screen
                // (ScanResultHandler type 2); failure enables sign-out again.
                GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(fragment.getString(R.string.default_web_client_id)).requestEmail().build();
                ((MyAccountContract) fragment.presenter).revokeGoogleAccess(GoogleSignIn.getClient(button.getContext(), options))
                        .addOnSuccessListener(new ScanResultHandler(fragment, 2))
                        .addOnFailureListener(e -> fragment.enableSignOut());
                // The dialog closes right after sign-out starts. Results arrive later through the
                // success and failure listeners.
                dialog.dismiss();
                return;
            }
        }
    }
}
