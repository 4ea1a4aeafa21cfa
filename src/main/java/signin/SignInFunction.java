/*
 * Builds a LiveData of user states derived from userService.publicState. It logs an onLoginSuccess
 * analytics event for each signed-in state that passes through.
 */
package signin;

import androidx.arch.core.util.Function;
import androidx.lifecycle.Transformations;

import app.analytics.AnalyticsLogger;

import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;
import com.cyteria.ixlanor.ai.plumbing.presentation.signin.SignInPresenter;
import com.cyteria.ixlanor.ai.plumbing.user.UserService;

/**
 * Kind 0 maps publicState through a kind 1 function (Transformations.map); kind 1 logs the login and
 * returns the state unchanged.
 */
public final class SignInFunction implements Function {
    public final int kind;
    public final SignInPresenter presenter;

    public SignInFunction(SignInPresenter signInPresenter, int i) {
        this.kind = i;
        this.presenter = signInPresenter;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 0:
                // Ignores obj and returns a new mapped LiveData on every call. The mapping runs
                // only while that LiveData has an active observer, so the event is logged once per
                // state delivered to it.
                return Transformations.map(this.presenter.userService.publicState, new SignInFunction(this.presenter, 1));
            default:
                UserService.UserState userState = (UserService.UserState) obj;
                if (userState.isSignedIn()) {
                    String displayName = userState.getDisplayName();
                    String userEmail = userState.getEmail();
                    String userId = userState.getUserId();
                    // isVerifiedUser is true for any provider other than "password", e.g.
                    // "emailLink". presenter.provider must be non-null here, or equals throws.
                    CyteriaEvent event = new CyteriaEvent.Builder().setName("onLoginSuccess").addExtra("name", displayName).addExtra("email", userEmail).addExtra("uid", userId).addExtra("isVerifiedUser", !this.presenter.provider.equals("password")).addExtra("Provider", this.presenter.provider).build();
                    AnalyticsLogger analyticsLogger = this.presenter.analytics;
                    analyticsLogger.handleEvent(event);
                }
                // The state is passed on unchanged whether or not the user is signed in.
                return userState;
        }
    }
}
