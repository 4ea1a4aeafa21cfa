package app.listeners;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.account.MyAccountContract;
import app.account.MyAccountFragment;
import app.events.ConnectionEvent;
import app.tasks.FragmentSuccessListener;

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
                activity.viewModel.handleConnectionEvent(ConnectionEvent.CYTERIA_WIRELESS_DISCONNECTED, null, error);
                dialog.dismiss();
                return;
            }
            case 1: {
                // Restore the registered e-mail and clear the second field
                MyAccountFragment fragment = (MyAccountFragment) target;
                View input = (EditText) extra;
                RegistrationObject registration = ((MyAccountContract) fragment.presenter).getRegistrationObject();
                fragment.emailInput.setText(registration.getEmail());
                fragment.passwordInput.setText(null);
                input.requestFocus();
                dialog.dismiss();
                return;
            }
            default: {
                MyAccountFragment fragment = (MyAccountFragment) target;
                View button = (Button) extra;
                // The ID token is requested for the default_web_client_id resource. The auth
                // helper is attached to the fragment before sign-in starts.
                GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(fragment.getString(R.string.default_web_client_id)).requestEmail().build();
                ((MyAccountContract) fragment.presenter).getAuthHelper().attach(fragment);
                ((MyAccountContract) fragment.presenter).signInWithGoogle(GoogleSignIn.getClient(button.getContext(), options))
                        .addOnSuccessListener(new FragmentSuccessListener(fragment, 2))
                        .addOnFailureListener(new com.google.firebase.appcheck.internal.c_2(fragment, 3));
                // The dialog closes right after sign-in starts. Results arrive later through the
                // success and failure listeners.
                dialog.dismiss();
                return;
            }
        }
    }
}
