/*
 * Shows the email step of registration: the user types an address, Next stays disabled until the
 * field is non-empty, and each edit clears any error and pushes the text to the presenter reached
 * through the listener. Tapping Next asks that presenter to validate the address. The parent
 * fragment's LiveData reports back through EmailAddressObserver, which shows an invalid-address or
 * mismatch error, or fills the field with a stored email. onCreateView must run before
 * onActivityCreated, because the latter uses the views the former binds.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import app.auth.ui.EditorActionHandler;
import app.base.BaseFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.cyteria.ixlanor.ai.plumbing.R;

public class EmailAddressFragment extends BaseFragment implements View.OnClickListener {

    public static final int EMAIL_NO_FLAG;
    public Button nextButton;
    public EditText emailField;

    public TextInputLayout inputLayout;

    /**
     * Must be set before any edit or click and must be a RegistrationFragment, because it is cast
     * to that type to reach its presenter.
     */
    public EmailAddressListener listener;

    static {
        EMAIL_NO_FLAG = 0;
    }

    /**
     * The parent fragment must implement RegistrationContract.View2, and the view fields must
     * already be bound by onCreateView. Observers use the view lifecycle, so they stop when the
     * view is destroyed and a recreated view gets no duplicates.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        nextButton.setOnClickListener(this);
        emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the field, for example by deleting its last character, disables Next so
                // the button cannot be tapped with nothing to validate.
                nextButton.setEnabled(s.length() > 0);

                // Any edit clears a shown invalid or mismatch error, and a new one appears only
                // after the next validation result arrives.
                inputLayout.setError(null);

                ((RegistrationFragment) listener).presenter.setEmail(s.toString());
            }
        });
        emailField.setOnEditorActionListener(new EditorActionHandler(this, 3));

        ((RegistrationContract.View2) getParentFragment()).showEmailValid().observe(getViewLifecycleOwner(), new EmailAddressObserver(this, 0));
        ((RegistrationContract.View2) getParentFragment()).showEmailChanged().observe(getViewLifecycleOwner(), new EmailAddressObserver(this, 1));
        ((RegistrationContract.View2) getParentFragment()).showEmail().observe(getViewLifecycleOwner(), new EmailAddressObserver(this, 2));
    }

    @Override
    public void onClick(View v) {
        // Only the Next button is registered with this listener, and the id check keeps any other
        // view's clicks from triggering validation.
        if (v.getId() == R.id.btnNextRegistration) {
            ((RegistrationFragment) listener).presenter.validateEmail();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setUserVisibleHint(false);
        // attachToRoot is false because the container adds the returned view itself.
        View contentView = inflater.inflate(R.layout.fragment_registration_email_address, container, false);
        inputLayout = contentView.findViewById(R.id.inputLayoutEmail);
        emailField = contentView.findViewById(R.id.etEmail);
        nextButton = contentView.findViewById(R.id.btnNextRegistration);

        return contentView;
    }

    /**
     * Declares no methods; the fragment uses its listener only by casting it to
     * RegistrationFragment.
     */
    public interface EmailAddressListener {
    }
}
