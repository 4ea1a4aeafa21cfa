/*
 * Validates the change-email popup's two fields on each update click and asks the presenter to
 * update the email only when both checks pass.
 */
package app.support;

import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.cyteria.ixlanor.ai.plumbing.R;

public final class UpdateEmailListener implements View.OnClickListener {
    public final SupportSummaryFragment fragment;
    public final EditText emailField;
    public final EditText repeatEmailField;
    public final TextInputLayout emailLayout;
    public final TextInputLayout repeatEmailLayout;

    public UpdateEmailListener(SupportSummaryFragment fragment, EditText regEmail, EditText repeatEmail, TextInputLayout emailWrapper, TextInputLayout emailRepeatWrapper) {
        this.fragment = fragment;
        this.emailField = regEmail;
        this.repeatEmailField = repeatEmail;
        this.emailLayout = emailWrapper;
        this.repeatEmailLayout = emailRepeatWrapper;
    }

    @Override
    public void onClick(View v) {
        // Trimmed first, so text differing only in leading or trailing spaces counts as equal.
        String first = emailField.getText().toString().trim();
        String second = repeatEmailField.getText().toString().trim();

        boolean firstIsOK = false;
        // Each click sets or clears both errors, so stale messages vanish once fixed.
        if (!Patterns.EMAIL_ADDRESS.matcher(first).matches()) {
            emailLayout.setError("Invalid email");
        } else {
            firstIsOK = true;
            emailLayout.setError(null);
        }

        // The mismatch check runs even when the format failed, so both errors can show at once;
        // two empty fields fail the format but match, so only the format error shows and no update
        // is requested.
        if (!first.equals(second)) {
            repeatEmailLayout.setError(fragment.getString(R.string.correspond_error));
        } else {
            repeatEmailLayout.setError(null);
            if (firstIsOK) {
                fragment.presenter.updateEmail(first);
            }
        }
    }
}
