/*
 * Applies the parent's LiveData to the confirmation fragment's email field, using the kind chosen
 * at construction. Kind 0 takes a Boolean and clears the field when it is true; any other kind
 * takes a String and shows it.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration;

import androidx.lifecycle.Observer;

public final class EmailValidationObserver implements Observer {

    // Selects which of the parent's LiveData values this observer reacts to
    public final int kind;

    public final EmailValidationFragment owner;

    public EmailValidationObserver(EmailValidationFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onChanged(Object o) {

        switch (kind) {
            case 0: {
                Boolean validated = (Boolean) o;
                final int changedFlag = EmailValidationFragment.VALIDATION_NO_FLAG;

                if (validated)
                    owner.emailField.setText(null);
            }
            break;
            default:
                String email = (String) o;
                owner.emailField.setText(email);
                break;
        }
    }
}
