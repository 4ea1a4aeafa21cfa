package app.listeners;

import androidx.lifecycle.Observer;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration.PlaceOfPurchaseFragment2;
import com.cyteria.ixlanor.ai.plumbing.presentation.signin.EnterEmailFragment;
import com.cyteria.ixlanor.ai.plumbing.presentation.signin.EnterPasswordFragment;

import app.auth.ui.EmailResult;
import app.auth.ui.PasswordError;

/**
 * One observer class for several screens; kind fixes the owner's type and the value's type:
 * 1 sign-up password step (PasswordError), 2 registration place of purchase (String),
 * 5 support form purchase status (String), 7 scanner purchase dialog (purchase state),
 * 9 sign-in email step (EmailResult), 10 sign-in
 * password step (PasswordError).
 * A kind that does not match its owner fails the cast.
 */
public final class ObserverAdapter implements Observer {
    public final Object owner;
    public final int kind;

    public ObserverAdapter(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onChanged(Object value) {
        switch (kind) {
            case 1: {
                // Too short (1) and weak (2) passwords are shown on the field. Other codes are
                // handled by the parent CreateAccountFragment.
                app.auth.ui.EnterPasswordFragment fragment = (app.auth.ui.EnterPasswordFragment) owner;
                PasswordError error = (PasswordError) value;
                if (error.code == 1 || error.code == 2) {
                    fragment.passwordLayout.setError(error.message);
                }
                break;
            }
            case 2: {
                // Checks the radio button of a saved place; null or any other place leaves the
                // group as it is.
                PlaceOfPurchaseFragment2 fragment = (PlaceOfPurchaseFragment2) owner;
                String place = (String) value;
                if (place == null) {
                    break;
                }
                if (place.equals(fragment.getString(R.string.registration_place_cyteria))) {
                    fragment.placeRadioGroup.check(R.id.cyteriaRadioButton);
                } else if (place.equals(fragment.getString(R.string.registration_place_amazon))) {
                    fragment.placeRadioGroup.check(R.id.amazonRadioButton);
                } else if (place.equals(fragment.getString(R.string.registration_place_walmart))) {
                    fragment.placeRadioGroup.check(R.id.walmartRadioButton);
                }
                break;
            }
            case 5: {
                // The support form offers "unable to purchase" only after a purchase attempt that
                // left no warranty (purchase status "Attempt").
                app.support.SupportDialogFragment fragment = (app.support.SupportDialogFragment) owner;
                fragment.unableToPurchaseView.setVisibility("Attempt".equals(value) ? android.view.View.VISIBLE : android.view.View.GONE);
                break;
            }
            case 7: {
                // The scanner's purchase dialog shows each purchase state it is given.
                purchase.dialog.LevelPurchaseDialog dialog = (purchase.dialog.LevelPurchaseDialog) owner;
                dialog.showPurchaseState((app.billing.Resource<purchase.dialog.PurchasePresenter.PurchaseData>) value);
                break;
            }
            case 9: {
                // An invalid address (1) and an address without an account (3) are shown on the
                // field. Alerts and navigation are left to the parent SignInFragment.
                EnterEmailFragment fragment = (EnterEmailFragment) owner;
                EmailResult result = (EmailResult) value;
                if (result.code == 1 || result.code == 3) {
                    fragment.emailInputLayout.setError(result.message);
                }
                break;
            }
            case 10: {
                // Any sign-in result gives "forgot password" back, since the password step
                // disables it while signing in. A wrong password (3) is shown on the field.
                EnterPasswordFragment fragment = (EnterPasswordFragment) owner;
                PasswordError error = (PasswordError) value;
                fragment.forgotPasswordButton.setEnabled(true);
                if (error.code == 3) {
                    fragment.passwordInputLayout.setError(error.message);
                }
                break;
            }
            default:
                break;
        }
    }
}
