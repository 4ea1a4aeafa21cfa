/*
 * Shows the email-confirmation step: the user edits an address, Next stays enabled only for
 * non-empty text, and each edit is passed to the listener's onEmailChanged. Tapping Next calls
 * onRetryClicked. The parent's LiveData feeds back through EmailValidationObserver, which clears
 * the field when the email-changed flag is true and otherwise fills it with the display email.
 * Unlike the address step, this fragment talks to its host only through the
 * EmailValidationListener methods.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.auth.ui.EditorActionHandler;
import app.base.BaseFragment;

import com.cyteria.ixlanor.ai.plumbing.R;

public class EmailValidationFragment extends BaseFragment implements View.OnClickListener {

    public static final int VALIDATION_NO_FLAG;
    public View nextButton;
    public EditText emailField;

    /**
     * Must be set before the first edit or click, because both callbacks dereference it without a
     * null check.
     */
    public EmailValidationListener listener;

    static {
        VALIDATION_NO_FLAG = 0;
    }

    /**
     * Needs the views bound in onCreateView and a parent that implements
     * RegistrationContract.View2. Observers follow the view lifecycle, so a recreated view gets no
     * duplicate observers.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        nextButton.setOnClickListener(this);
        emailField.setOnEditorActionListener(new EditorActionHandler(this, 4));
        emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field disables Next, and typing a single character enables it again.
                nextButton.setEnabled(s.length() > 0);

                // Runs after the enable check on every edit, including the setText calls made by
                // EmailValidationObserver, so programmatic fills and clears also reach the
                // listener.
                listener.onEmailChanged(s.toString());
            }
        });

        ((RegistrationContract.View2) getParentFragment()).showEmailChanged().observe(getViewLifecycleOwner(), new EmailValidationObserver(this, 0));
        ((RegistrationContract.View2) getParentFragment()).showDisplayEmail().observe(getViewLifecycleOwner(), new EmailValidationObserver(this, 1));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnNextRegistration) {
            // Only reports the tap; the listener decides what a retry does.
            listener.onRetryClicked();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setUserVisibleHint(false);
        View contentView = inflater.inflate(R.layout.fragment_registration_email_validation, container, false);
        emailField = contentView.findViewById(R.id.etEmail);
        nextButton = contentView.findViewById(R.id.btnNextRegistration);

        return contentView;
    }

    /**
     * Callbacks implemented by whatever host assigns the listener field.
     */
    public interface EmailValidationListener {

        void onRetryClicked();

        void onEmailChanged(String email);
    }
}
