/*
 * Routes one of three LiveData streams from the registration parent into the email fragment's
 * views, using the kind given at construction. Kind 0 carries a Boolean validity result and kind 1
 * a Boolean mismatch flag. Any other kind carries a String email that is put into the field.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration;

import androidx.lifecycle.Observer;

import com.cyteria.ixlanor.ai.plumbing.R;

public final class EmailAddressObserver implements Observer {

    // Selects which of the parent's LiveData values this observer reacts to
    public final int kind;

    public final EmailAddressFragment owner;

    public EmailAddressObserver(EmailAddressFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onChanged(Object o) {

        switch (kind) {
            case 0: {
                Boolean valid = (Boolean) o;
                final int changedFlag = EmailAddressFragment.EMAIL_NO_FLAG;

                // A true result does nothing here; an existing error is cleared by the fragment's
                // text watcher on the next edit.
                if (!valid)
                    owner.inputLayout.setError(owner.getString(R.string.incorrect_email));
            }
            break;
            case 1: {
                Boolean changed = (Boolean) o;
                final int changedFlag = EmailAddressFragment.EMAIL_NO_FLAG;

                if (changed)
                    owner.inputLayout.setError(owner.getString(R.string.email_mismatch));
            }
            break;
            default:
                String email = (String) o;
                owner.emailField.setText(email);
                break;
        }
    }
}
