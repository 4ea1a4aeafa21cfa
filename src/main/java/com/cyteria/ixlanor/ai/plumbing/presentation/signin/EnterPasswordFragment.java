/*
 * The password page of sign-in. It enables Next only for non-blank input, offers a visibility
 * toggle, and observes the parent's password-error LiveData. The parent must implement
 * PasswordErrorProvider. Next hands the password to the host SignInFragment's presenter. "Forgot
 * password" builds a ForgotPasswordDialog, fills its view fields before showing it, and connects
 * it back to this fragment through a callback object.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.signin;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.cyteria.ixlanor.ai.plumbing.R;

import app.auth.ui.EditorActionHandler;
import app.auth.ui.PasswordErrorProvider;
import app.base.BaseFragment;
import app.callback.FirmwareUpdateCallback;
import app.listeners.ObserverAdapter;
import app.recording.DismissDispatcher;

public class EnterPasswordFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Cached so a second tap does not stack another dialog while this field is still set.
     */
    public ForgotPasswordDialog forgotPasswordDialog;

    public interface PasswordEntryListener {}

    /**
     * Assigned by SignInFragment; it is cast to SignInFragment wherever it is used.
     */
    public PasswordEntryListener listener;

    public TextInputLayout passwordInputLayout;
    public EditText passwordEditText;
    public View forgotPasswordButton;
    public View nextButton;



    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_enter_password2, container, false);

        passwordInputLayout = (TextInputLayout) rootView.findViewById(R.id.inputLayoutPassword);
        passwordEditText = (EditText) rootView.findViewById(R.id.etPassword);
        forgotPasswordButton = rootView.findViewById(R.id.forgot_password);
        nextButton = rootView.findViewById(R.id.next);
        return rootView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        TextWatcher passwordWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clears the last error on each edit and keeps Next disabled for blank or
                // whitespace-only input.
                passwordInputLayout.setError(null);
                nextButton.setEnabled(!passwordEditText.getText().toString().trim().isEmpty());
            }
        };

        passwordEditText.addTextChangedListener(passwordWatcher);
        passwordEditText.setOnEditorActionListener(new EditorActionHandler(this, 6));
        nextButton.setOnClickListener(this);

        forgotPasswordButton.setOnClickListener(this);
        // Asks the input layout to show its show/hide-password toggle.
        passwordInputLayout.passwordVisibilityToggleRequested(true);

        ((PasswordErrorProvider) getParentFragment()).getPasswordErrorState().observe(getViewLifecycleOwner(), new ObserverAdapter(this, 10));
    }

    @Override
    public final void onClick(View view) {
        // Both buttons are disabled and the error cleared for any click, before the branch runs.
        // This blocks double submission.
        nextButton.setEnabled(false);
        forgotPasswordButton.setEnabled(false);
        passwordInputLayout.setError(null);
        switch (view.getId()) {
            case R.id.next:
            ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
            // The progress dialog opens before the presenter is called, so it is already on screen
            // while the sign-in request runs.
            String password = passwordEditText.getText().toString();
            SignInFragment listener = (SignInFragment) EnterPasswordFragment.this.listener;
            if (password != null)
                listener.showProgress(R.string.progress_signing_in);
            listener.presenter.signInWithPassword(password);
            break;

            case R.id.forgot_password:
            // The dialog is built and shown only while the field is null; nothing in this class
            // clears it again.
            if (forgotPasswordDialog == null) {
                forgotPasswordDialog = new ForgotPasswordDialog(getActivity());
                LayoutInflater dialogInflater = LayoutInflater.from(getActivity());
                View contentView = dialogInflater.inflate(R.layout.dialog_forgot_password, null);

                // The dialog's views are assigned before show(), because the dialog's onCreate,
                // run during the first show, uses them.
                forgotPasswordDialog.emailField = (EditText) contentView.findViewById(R.id.email);
                forgotPasswordDialog.cancelButton = contentView.findViewById(R.id.cancel);
                forgotPasswordDialog.sendButton = contentView.findViewById(R.id.send);

                forgotPasswordDialog.setContentView(contentView);

                forgotPasswordDialog.setOnDismissListener(new DismissDispatcher(this, 6));
                // The dialog's send action reads this callback's owner as an EnterPasswordFragment
                // to reach the SignInFragment.
                forgotPasswordDialog.listener = new FirmwareUpdateCallback(this, 20);

                forgotPasswordDialog.show();
            }
            break;

        }
    }

    /**
     * Every pause hands the presenter a null password, so signInWithPassword must accept null.
     */
    @Override
    public final void onPause() {
        ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
        ((SignInFragment) listener).presenter.signInWithPassword(null);
        super.onPause();
    }


}
