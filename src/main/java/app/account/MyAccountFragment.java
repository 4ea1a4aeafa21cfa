/*
 * Shows the signed-in user's account: it fills the email fields and sign-in method from the
 * presenter's user data, slides a repeat-email row in and out as the email fields gain focus, and
 * opens custom dialogs for sign-out, invalid email and unsaved changes. Saving goes through the
 * presenter from the toolbar menu or the unsaved-changes dialog, and the presenter answers through
 * the view methods. The presenter may arrive before or after the view is built, so user data is
 * observed from whichever of onActivityCreated and setPresenter runs once both exist.
 */
package app.account;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import app.auth.ui.ActionClickListener;
import app.base.BaseMvpFragment;
import app.listeners.DialogClickListener;
import app.recording.ClickDismissListener;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration.RegistrationObject;
import com.cyteria.ixlanor.ai.plumbing.user.UserService;

public class MyAccountFragment extends BaseMvpFragment<MyAccountContract> implements MyAccountContract.MyAccountView, View.OnClickListener, Observer<Object> {

    /**
     * Action codes passed to DialogButtonListener; only ACTION_RESET is tested there, so any other
     * value saves.
     */
    static final int ACTION_SAVE = 1;
    public static final int ACTION_RESET = 0;

    public EditText emailField;
    public EditText repeatEmailField;
    public View repeatEmailLayout;
    /**
     * Measured height of the repeat-email row, used as the upward offset that hides it; zero until
     * the task posted in onActivityCreated runs.
     */
    public float translationDistance;
    public TextView emailAddressView;
    public View googleLogo;
    public View changePasswordButton;
    public View signOutButton;
    public Button deleteAccountButton;

    public MyAccountFragment() {

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are looked up here, while listeners are attached later in onActivityCreated.
        View root = inflater.inflate(R.layout.fragment_my_account, container, false);
        emailField = root.findViewById(R.id.email);
        repeatEmailField = root.findViewById(R.id.repeatEmail);
        repeatEmailLayout = root.findViewById(R.id.repeatEmailLayout);
        emailAddressView = root.findViewById(R.id.emailAddress);
        googleLogo = root.findViewById(R.id.googleLogo);
        changePasswordButton = root.findViewById(R.id.changePassword);
        signOutButton = root.findViewById(R.id.signOut);
        deleteAccountButton = root.findViewById(R.id.deleteAccountButton);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        signOutButton.setOnClickListener(this);
        changePasswordButton.setOnClickListener(this);
        deleteAccountButton.setOnClickListener(this);
        EmailFocusListener listener = new EmailFocusListener(this);
        emailField.setOnFocusChangeListener(listener);
        repeatEmailField.setOnFocusChangeListener(listener);
        // The height is only known after layout, so the row is measured and collapsed in a posted
        // task: a height of 120 px moves it up 120 px and makes it transparent.
        repeatEmailLayout.post(() -> {
            translationDistance = repeatEmailLayout.getHeight();
            repeatEmailLayout.setTranslationY(-translationDistance);
            repeatEmailLayout.setAlpha(0.0f);
        });
        // Without a presenter yet, observation waits for setPresenter.
        if(presenter != null) {
            presenter.getUserData().observe(getViewLifecycleOwner(), this);
        }
        setHasOptionsMenu(true);
    }

    @Override
    public void setPresenter(MyAccountContract presenter) {
        super.setPresenter(presenter);
        // Observes only once the view exists, because getViewLifecycleOwner needs a created view;
        // otherwise onActivityCreated does it.
        if(getView() != null) {
            this.presenter.getUserData().observe(getViewLifecycleOwner(), this);
        }
    }

    /**
     * @param shouldExpand true, if should expand the repeat email layout
     */
    public void updateFieldState(boolean shouldExpand, boolean shouldAnimate) {
        // Expanded means translation 0 and alpha 1; collapsed means translation
        // -translationDistance and alpha 0, e.g. -120 and 0 for a 120 px row. Without animation
        // the values are applied at once.
        float translation = shouldExpand ? 0.0f : -translationDistance;
        float alpha = shouldExpand ? 1.0f : 0.0f;
        if (!shouldAnimate) {
            repeatEmailLayout.setTranslationY(translation);
            repeatEmailLayout.setAlpha(alpha);
        } else {
            repeatEmailLayout.animate().translationY(translation).alpha(alpha);
        }
    }

    @Override
    public void onSaveFinished() {

    }

    @Override
    public void showRepeatEmailError() {
        showInvalidEmailDialog(repeatEmailField);
    }

    @Override
    public void showEmailError(String previousEmail) {
        showInvalidEmailDialog(emailField);
    }

    /**
     * Both buttons are bound to the offending field and the dialog with code 1; what each does
     * with them is decided in DialogClickListener and ActionClickListener.
     */
    public void showInvalidEmailDialog(EditText field) {
        // The dialog context comes from signOutButton, so this needs the view to be created.
        final Dialog dialog = new Dialog(signOutButton.getContext(), R.style.NoTitleDialog2);

        View dialogView = LayoutInflater.from(signOutButton.getContext()).inflate(R.layout.dialog_alert_custom, null, false);

        ((TextView) dialogView.findViewById(R.id.title)).setText(R.string.invalid_email_title);
        ((TextView) dialogView.findViewById(R.id.text)).setText(R.string.invalid_email_text);

        Button leftButton = dialogView.findViewById(R.id.btnLeft);
        leftButton.setText(R.string.invalid_field_button2);
        leftButton.setOnClickListener(new DialogClickListener(this, field, dialog, 1));

        Button rightButton = dialogView.findViewById(R.id.btnRight);
        rightButton.setText(R.string.invalid_field_button1);
        rightButton.setOnClickListener(new ActionClickListener(1, field, dialog));

        dialog.setContentView(dialogView);
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Sign-out only asks for confirmation here: No goes to ClickDismissListener with code 2,
        // and Yes hands the button and dialog to DialogClickListener with code 2.
        if (id == R.id.signOut) {
            final Dialog dialog = new Dialog(signOutButton.getContext(), R.style.NoTitleDialog2);

            View dialogView = LayoutInflater.from(signOutButton.getContext()).inflate(R.layout.dialog_alert_custom, null, false);

            ((TextView) dialogView.findViewById(R.id.title)).setText(R.string.log_out);
            ((TextView) dialogView.findViewById(R.id.text)).setText(R.string.log_out_confirmation);
            Button leftButton = dialogView.findViewById(R.id.btnLeft);
            leftButton.setText(R.string.no);
            leftButton.setOnClickListener(new ClickDismissListener(dialog, 2));

            Button rightButton = dialogView.findViewById(R.id.btnRight);

            rightButton.setOnClickListener(new DialogClickListener(this, rightButton, dialog, 2));
            rightButton.setText(R.string.yes);

            dialog.setContentView(dialogView);
            dialog.show();
        } else if (id == R.id.changePassword) {
            // Navigation to the other screens is left to the presenter.
            presenter.openChangePassword();
        } else if (id == R.id.deleteAccountButton) {
            presenter.openDeleteAccount();
        }
    }

    @Override
    public void enableSignOut() {
        signOutButton.setEnabled(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_my_account, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // The save item sends both field texts; the presenter validates them and calls back into
        // this view with an error when they fail.
        if (id == R.id.action_save) {
            presenter.saveAccount(emailField.getText().toString(), repeatEmailField.getText().toString());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onChanged(Object o) {
        // The LiveData is untyped, so the value is cast to UserService.UserState; the stored email
        // is copied into the editable field only when registration info exists.
        UserService.UserState userData = (UserService.UserState) o;
        RegistrationObject registrationObject = userData.registrationInfo;
        if (registrationObject != null) {
            emailField.setText(registrationObject.getEmail());
        }
        emailAddressView.setText(userData.getEmail());
        // Only the first provider counts; a null or empty list leaves providerId null.
        String providerId = null;
        if (userData.getProviders() != null && !userData.getProviders().isEmpty()) {
            providerId = (String) userData.getProviders().get(0);
        }
        // A provider other than password or google.com leaves both views as they were.
        if ("password".equals(providerId)) {
            googleLogo.setVisibility(View.GONE);
            changePasswordButton.setVisibility(View.VISIBLE);
        } else if ("google.com".equals(providerId)) {
            googleLogo.setVisibility(View.VISIBLE);
            changePasswordButton.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isTransitionRunning() {
        // Returns true after opening an unsaved-changes dialog when the typed email differs from
        // the stored one; otherwise it returns the inherited transitionRunning value.
        boolean isEmailChanged = presenter.isEmailChanged(emailField.getText().toString());
        if (isEmailChanged) {
            final Dialog dialog = new Dialog(signOutButton.getContext(), R.style.NoTitleDialog2);

            View dialogView = LayoutInflater.from(signOutButton.getContext()).inflate(R.layout.dialog_alert_custom, null, false);

            ((TextView) dialogView.findViewById(R.id.title)).setText(R.string.unsaved_changes_title);
            ((TextView) dialogView.findViewById(R.id.text)).setText(R.string.unsaved_changes_text);

            Button leftButton = dialogView.findViewById(R.id.btnLeft);
            leftButton.setText(R.string.invalid_field_button2);
            // The left button resets the fields and the right one saves; both dismiss the dialog.
            leftButton.setOnClickListener(new DialogButtonListener(this, dialog, ACTION_RESET));

            Button rightButton = dialogView.findViewById(R.id.btnRight);

            rightButton.setText(R.string.save);
            rightButton.setOnClickListener(new DialogButtonListener(this, dialog, ACTION_SAVE));
            dialog.setContentView(dialogView);
            dialog.show();
            return true;
        }
        return transitionRunning;
    }
}
