/*
 * Decides whether MyAccountFragment's repeat-email row is shown when either email field gains or
 * loses focus, then asks the fragment to animate to that state.
 */
package app.account;

import android.view.View;

import com.cyteria.ixlanor.ai.plumbing.R;

public final class EmailFocusListener implements View.OnFocusChangeListener {

    public final MyAccountFragment owner;

    public EmailFocusListener(MyAccountFragment myAccountFragment) {
        this.owner = myAccountFragment;
    }

    @Override
    public void onFocusChange(View view, boolean focus) {
        boolean expanded;

        // Focus on either email field expands the row; losing focus keeps it open only if the
        // repeat field holds text.
        if(focus) {
            if (view.getId() == R.id.email || view.getId() == R.id.repeatEmail) {
                expanded = true;
            } else {
                expanded = owner.repeatEmailField.getText().length() > 0;
            }
        } else {
            expanded = owner.repeatEmailField.getText().length() > 0;
        }

        this.owner.updateFieldState(expanded, true);
    }
}
