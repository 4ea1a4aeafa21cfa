/*
 * Collects the password for the account flow and passes it to the host CreateAccountFragment,
 * which shows progress and forwards it to the presenter. Next is enabled only while the trimmed
 * text is non-empty, and it is disabled again on submit until the text changes. The parent
 * fragment must implement PasswordErrorProvider, whose errors are observed for the view's
 * lifetime.
 */
package app.auth.ui;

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

import app.base.BaseFragment;
import app.listeners.ObserverAdapter;

public class EnterPasswordFragment extends BaseFragment implements View.OnClickListener {


    public interface Host {

    }

    public View nextButton;
    public EditText passwordField;
    public Host host;

    public TextInputLayout passwordLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enter_password, container, false);
        passwordLayout = view.findViewById(R.id.inputLayoutPassword);
        passwordField = view.findViewById(R.id.etPassword);
        nextButton = view.findViewById(R.id.next);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears the error shown by the layout and re-evaluates Next; for example
                // three spaces leave it disabled.
                passwordLayout.setError(null);
                nextButton.setEnabled(!passwordField.getText().toString().trim().isEmpty());
            }
        });

        passwordField.setOnEditorActionListener(new EditorActionHandler(this, 1));

        nextButton.setOnClickListener(this);
        passwordLayout.passwordVisibilityToggleRequested(true);

        ((PasswordErrorProvider) getParentFragment()).getPasswordErrorState().observe(getViewLifecycleOwner(), new ObserverAdapter(this, 1));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next: {
                submitPassword();
                break;
            }
        }
    }

    /**
     * On pause the keyboard is hidden and null is sent to the host, which skips the progress
     * dialog; host must already be set, as LoginObserver does right after showing this step.
     */
    @Override
    public void onPause() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
        ((CreateAccountFragment)host).signInWithPassword(null);
        super.onPause();
    }

    public void submitPassword() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
        passwordLayout.setError(null);
        nextButton.setEnabled(false);
        // The untrimmed text is sent; trimming only decides whether Next is enabled.
        String password = passwordField.getText().toString();
        ((CreateAccountFragment)host).signInWithPassword(password);

    }
}
