/*
 * Defines the contract between the sign-in screen and its presenter. The presenter exposes
 * observable state for login results, password-reset events, email checks and a derived login
 * status. It takes commands to check an email, sign in, reset a password, cancel, and contact
 * support, and reports screen views and user state back to navigation.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.signin;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cyteria.ixlanor.ai.plumbing.user.UserService;

import app.auth.ui.EmailResult;
import app.auth.ui.PasswordError;
import app.base.MvpView;
import app.base.Presenter;
import signin.SignInEvent;

/**
 * Presenter for the sign-in screen. The view supplies the app version and the problem description,
 * and shows the support request text that contactSupport builds.
 */
public interface SignInContract extends Presenter<SignInContract.SignInView>
{
    interface SignInView extends MvpView<SignInContract>
    {
        void openSupportRequest(String message);
        String getAppVersionName();
        String getAppVersionCode();
        String getSupportDescription();
    }

    MutableLiveData<PasswordError> getLoginResult();

    void setPassword(String password);

    MutableLiveData<SignInEvent> getResetResult();

    /**
     * In SignInPresenter the argument goes to Firebase as the password, while the email comes from
     * what setPassword stored.
     */
    void signInWithPassword(String email);

    void cancel();

    void failSignIn(String email);

    LiveData getLoginStatus();

    void logScreen(String screen);

    LiveData<EmailResult> getEmailState();

    void checkEmail(String email);

    void contactSupport();

    void handleUser(UserService.UserState userState);

    void clearAndCancel();

    void sendPasswordReset(String email);

}
