/*
 * Reacts to user state changes for the login screen: a signed-in state disables the login button
 * and hands the state to the presenter.
 */
package app.login;

import androidx.lifecycle.Observer;

import com.cyteria.ixlanor.ai.plumbing.user.UserService;

public final class LoginStateObserver implements Observer<UserService.UserState> {

    public final LoginFragment loginView;

    public final LoginView presenter;

    public LoginStateObserver(LoginFragment loginView, LoginView presenter) {
        this.loginView = loginView;
        this.presenter = presenter;
    }

    @Override
    public final void onChanged(UserService.UserState state) {
        // Signed-out states are ignored.
        if (state.isSignedIn()) {
            this.loginView.postLoginButtonState(false);
            this.presenter.onUserSignedIn(state);
        }
    }
}
