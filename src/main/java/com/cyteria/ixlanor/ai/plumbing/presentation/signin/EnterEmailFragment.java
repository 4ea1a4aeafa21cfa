/*
 * The first sign-in page: the user types an email address and submits it. The Next button is
 * enabled only while the trimmed text is not blank. Any edit clears the field's error. The parent
 * fragment must implement EmailResultProvider, and its login-state LiveData is observed for the
 * lifetime of this fragment's view. On submit, work is handed to the hosting SignInFragment, which
 * shows progress and asks its presenter to check the address.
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
import app.auth.ui.EmailResultProvider;
import app.base.BaseFragment;
import app.listeners.ObserverAdapter;

public class EnterEmailFragment extends BaseFragment implements View.OnClickListener {


    public interface EmailEntryListener {
    }

    /**
     * Assigned by SignInFragment after it creates this page; submitEmail casts it to
     * SignInFragment, so no other implementation works here.
     */
    public EmailEntryListener listener;

    public TextInputLayout emailInputLayout;
    public EditText emailEditText;
    public View nextButton;

    public EnterEmailFragment() {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enter_email2, container, false);

        emailInputLayout = (TextInputLayout) view.findViewById(R.id.inputLayoutEmail);
        emailEditText = (EditText) view.findViewById(R.id.etEmail);
        nextButton = view.findViewById(R.id.next);

        return view;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        TextWatcher emailWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit drops the previous error. Text of only spaces keeps Next disabled.
                emailInputLayout.setError(null);
                nextButton.setEnabled(!emailEditText.getText().toString().trim().isEmpty());
            }
        };

        emailEditText.addTextChangedListener(emailWatcher);
        emailEditText.setOnEditorActionListener(new EditorActionHandler(this, 5));
        nextButton.setOnClickListener(this);

        ((EmailResultProvider) getParentFragment()).getLoginState().observe(getViewLifecycleOwner(), new ObserverAdapter(this, 9));

        // A prefilled address also fires the watcher above, so Next is already enabled when the
        // address is not blank.
        if (extras != null && extras.containsKey("EMAIL_ADDRESS")) {
            emailEditText.setText(extras.getString("EMAIL_ADDRESS"));
        }
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.next:
            submitEmail();
            break;
        }
    }

    /**
     * The keyboard is hidden from the field's window whenever the page pauses, so it does not stay
     * open over the next screen.
     */
    @Override
    public final void onPause() {
        ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(emailEditText.getWindowToken(), 0);
        super.onPause();
    }


    /**
     * Next is disabled here and is not re-enabled by this method, so it stays off until the text
     * changes again.
     */
    public final void submitEmail() {
        ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(emailEditText.getWindowToken(), 0);
        emailInputLayout.setError(null);
        nextButton.setEnabled(false);
        // The text is sent as typed, without the trimming used by the enable check.
        String emailAddress = emailEditText.getText().toString();
        SignInFragment signInFragment = (SignInFragment) listener;
        // -1 asks SignInFragment for its default "Please wait..." message.
        signInFragment.showProgress(-1);
        signInFragment.presenter.checkEmail(emailAddress);
    }
}
