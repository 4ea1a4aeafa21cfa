/*
 * Pairs the delete-account presenter with its view: the presenter receives the user's actions
 * (continue, back, an edited email) and the account teardown calls, while the view reports network
 * availability, shows email-update progress, success or failure, and signs the user out.
 */
package app.account2;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.tasks.Task;

import app.base.MvpView;
import app.base.Presenter;

/**
 * Presenter contract of the last delete-account step (confirm email, send and log out).
 */
public interface DeleteAccountPresenter extends Presenter<DeleteAccountPresenter.DeleteAccountView> {

    void deleteAccount();

    void updateEmail(String updatedEmail);

    /**
     * Returns a Task, so revocation finishes asynchronously and its completion is seen through
     * listeners on that Task rather than when the call returns.
     */
    Task<Void> revokeGoogleAccess(GoogleSignInClient googleSignInClient);

    void onContinueClicked();

    void navigateBack();

    void disconnectSensor();

    interface DeleteAccountView extends MvpView<DeleteAccountPresenter> {

        void postLayoutUpdate();

        void showSendingEmailProgress();

        void showEmailUpdateFailed();

        void showEmailUpdateSucceeded();

        void showEmailUpdateProgress();

        void onEmailUpdateComplete();

        boolean isNetworkAvailable();

        void signOut();

        void showEmailRecentlySentAlert();

        void setUserEmail(String userEmail);

        void dismissDialogOnPost();
    }
}
