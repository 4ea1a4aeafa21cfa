/*
 * Contract between the login presenter and its screen. The presenter side starts Google sign-in,
 * takes credential results and exposes login-error and user-state LiveData. SupportForm is what
 * the screen provides for the sign-in dialog and the support report, and it receives the finished
 * report text.
 */
package app.login;

import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.base.Presenter;
import app.base.MvpView;

import com.cyteria.ixlanor.ai.plumbing.user.UserService;

public interface LoginView extends Presenter<LoginView.SupportForm> {

    void onCredentialResponse(GetCredentialResponse response);

    void startGoogleLogin();

    void clearLoginState();

    MutableLiveData<LoginError> getLoginState();

    LiveData getUserLiveData();

    void onSupportRequested();

    void onCredentialError(GetCredentialException error);

    void navigateToNext();

    void onUserSignedIn(UserService.UserState state);

    public interface SupportForm extends MvpView<LoginView> {

        void showGoogleSignInDialog();

        String getAppVersion();

        String getVersionCode();

        String getProblemDescription();

        void setReportText(String report);
    }
}
