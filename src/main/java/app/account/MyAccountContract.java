/*
 * Declares the presenter and view halves of the account screen: the presenter exposes user data,
 * validates and saves the email and opens related screens, while the view reports validation
 * errors and save completion to the user.
 */
package app.account;

import androidx.lifecycle.LiveData;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.tasks.Task;
import com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration.RegistrationObject;

import app.base.MvpView;
import app.base.Presenter;

public interface MyAccountContract extends Presenter<MyAccountContract.MyAccountView> {

    LiveData getUserData();

    void saveAccount(String email, String repeatEmail);

    /**
     * The fragment uses this to decide whether unsaved email edits exist before leaving.
     */
    boolean isEmailChanged(String email);

    Task<Void> revokeGoogleAccess(GoogleSignInClient client);

    RegistrationObject getRegistrationObject();

    void openChangePassword();

    void disconnectDevice();

    void openDeleteAccount();

    interface MyAccountView extends MvpView<MyAccountContract> {

        void onSaveFinished();

        void showRepeatEmailError();

        void showEmailError(String emailStr);

        void enableSignOut();
    }
}
