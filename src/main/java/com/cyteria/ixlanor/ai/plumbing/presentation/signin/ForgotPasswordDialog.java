/*
 * A dialog for requesting a password-reset email. Its host must assign emailField, cancelButton
 * and sendButton, and set the content view, before the first show(), because onCreate wires
 * listeners onto them. Send is enabled only when the typed address is not blank. Pressing Send
 * goes through the listener, which must be a FirmwareUpdateCallback owned by an
 * EnterPasswordFragment, to reach SignInFragment's presenter.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.signin;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.cyteria.ixlanor.ai.plumbing.R;

import app.callback.FirmwareUpdateCallback;

public class ForgotPasswordDialog extends Dialog implements View.OnClickListener {
    /**
     * Set by the creating fragment, not found by id here.
     */
    public EditText emailField;

    public interface ForgotPasswordListener {
    }

    public ForgotPasswordListener listener;

    public View cancelButton;
    public View sendButton;

    public ForgotPasswordDialog(Context context) {
        super(context);
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
            dismiss();
            break;

            case R.id.send:
            // Without a listener the reset request is skipped, but the dialog still closes.
            if (listener != null) {
                String email = emailField.getText().toString();
                // The cast chain needs the listener to be a FirmwareUpdateCallback whose owner is
                // an EnterPasswordFragment with a SignInFragment listener; anything else throws
                // ClassCastException.
                SignInFragment signInFragment = (SignInFragment) ((EnterPasswordFragment) ((FirmwareUpdateCallback) listener).owner).listener;
                signInFragment.showProgress(R.string.sending_reset_email);
                signInFragment.presenter.sendPasswordReset(email);
            }
            // Cancel and Send both close the dialog.
            dismiss();
            break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Runs during the first show(), so every field used below must already be assigned.
        super.onCreate(savedInstanceState);

        this.cancelButton.setOnClickListener(this);
        this.sendButton.setOnClickListener(this);

        TextWatcher emailWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only whitespace counts as empty; before the first edit the button keeps the
                // enabled state set by the layout.
                sendButton.setEnabled(!emailField.getText().toString().trim().isEmpty());
            }
        };

        emailField.addTextChangedListener(emailWatcher);
    }
}
