package app.databinding;

import android.view.View;
import android.widget.Button;

import com.google.android.material.textfield.TextInputEditText;

/**
 * View binding of layout fragment_email_validation_screen, built by EmailValidationFragment (written
 * by hand: this build generates no binding classes). Only the views the fragment reads are kept.
 */
public final class ChangeEmailBinding {
    public final Button nextButton;
    public final TextInputEditText emailField;

    public ChangeEmailBinding(View rootView, Button nextButton, TextInputEditText emailField, View gradientImage,
            View mainLayout, View subtitle, View textGradient, View toolbar, View advancedSupport,
            View privacyPolicy) {
        this.nextButton = nextButton;
        this.emailField = emailField;
    }
}
