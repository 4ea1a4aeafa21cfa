/*
 * Routes the completion of a Firebase task to one of three receivers, chosen by an integer type
 * fixed at construction, and casts the target and argument to the types that branch needs. Type 0
 * finishes a session started by AuthStateHolder: it copies a fetched ID token into the AuthSession
 * when one is present, then posts that session to the holder's LiveData either way. Type 1 checks
 * whether an email already has sign-in methods. If it has none, the email is stored on the signup
 * presenter; otherwise, or when the query fails, an EmailResult is posted. The last branch posts a
 * change-password result that wraps the task's exception, or null on success.
 */
package account;

import androidx.lifecycle.MutableLiveData;

import app.auth.ui.EmailResult;
import app.auth.ui.SignupPresenter;
import app.config.ConfigCache;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.SignInMethodQueryResult;
import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;
import com.cyteria.ixlanor.ai.plumbing.presentation.menu.changepassword.ChangePasswordPresenterImpl;

import java.util.List;

// Shared completion listener; the type selects which callback runs on the target.
public final class AuthCompleteHandler implements OnCompleteListener {
    /**
     * Read once per completion to pick the branch; values other than 0 and 1 all fall through to
     * the change-password branch.
     */
    public final int type;
    public final Object target;
    /**
     * Holds the payload for the chosen branch: the session to fill, the email being checked, or
     * the LiveData to post to.
     */
    public final Object argument;

    public AuthCompleteHandler(int type, Object target, Object argument) {
        this.type = type;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onComplete(final Task task) {
        // Type 0 pairs an AuthStateListener with an AuthSession, and type 1 pairs a
        // SignupPresenter with an email. Any other type expects a ChangePasswordPresenterImpl and
        // a MutableLiveData argument.
        int i = this.type;
        Object obj = this.target;
        Object arg = this.argument;
        String str = null;
        switch (i) {
            case 0:
                AuthStateHolder.AuthStateListener authStateListener = (AuthStateHolder.AuthStateListener) obj;
                AuthSession authSession = (AuthSession) arg;
                // The token is copied only when the task succeeded and produced a non-null token.
                // Otherwise the session is still posted below, keeping whatever token it already
                // held.
                if (task.isSuccessful() && task.getResult() != null && ((GetTokenResult) task.getResult()).getToken() != null) {
                    authSession.token = ((GetTokenResult) task.getResult()).getToken();
                }
                authStateListener.holder().sessionData.postValue(authSession);
                return;
            case 1:
                SignupPresenter signupPresenter = (SignupPresenter) obj;
                String email = (String) arg;
                boolean successful = task.isSuccessful();
                MutableLiveData<EmailResult> emailResultState = signupPresenter.emailResultState;
                ConfigCache resources = signupPresenter.resources;
                // A successful query with a non-null method list decides between a free and a
                // taken email. A failed task, a null result or a null list goes to the error
                // branch instead.
                if (successful && task.getResult() != null && ((SignInMethodQueryResult) task.getResult()).getSignInMethods() != null) {
                    List<String> signInMethods = ((SignInMethodQueryResult) task.getResult()).getSignInMethods();
                    // An empty list means no sign-in method exists for this email, so it is saved
                    // on the presenter's credentials and no result is posted.
                    if (signInMethods.isEmpty()) {
                        signupPresenter.credentials.email = email;
                    } else {
                        String message = resources.getEmailError(2);
                        emailResultState.postValue(new EmailResult(2, email, message));
                        // Only the first sign-in method is reported as the provider; the list is
                        // known to be non-empty here, so get(0) cannot fail.
                        String provider = signInMethods.get(0);
                        CyteriaEvent event = new CyteriaEvent.Builder().setName("onLoginAccountExist")
                                .addExtra("Provider", provider).build();
                        signupPresenter.analytics.handleEvent(event);
                    }
                } else {
                    int code;
                    // The exception's type picks the code that is passed to both getEmailError and
                    // EmailResult. A null exception matches neither instanceof check, so it gets
                    // the last code.
                    if (task.getException() instanceof FirebaseNetworkException) {
                        code = 22;
                    } else if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                        code = 1;
                    } else {
                        code = 21;
                    }
                    String message = resources.getEmailError(code);
                    emailResultState.postValue(new EmailResult(code, email, message));
                    // The second argument is the exception's message, or null when the task
                    // carries no exception.
                    signupPresenter.trackLoginFailed(message, task.getException() != null ? task.getException().getMessage() : str);
                }
                return;
            default:
                ChangePasswordPresenterImpl changePasswordPresenterImpl = (ChangePasswordPresenterImpl) obj;
                MutableLiveData resultState = (MutableLiveData) arg;
                if (task.isSuccessful()) {
                    // A null inside PresenterResult marks success; on failure the task's exception
                    // is passed through as is.
                    resultState.postValue(changePasswordPresenterImpl.new PresenterResult(null));
                } else {
                    resultState.postValue(changePasswordPresenterImpl.new PresenterResult(task.getException()));
                }
                return;
        }
    }
}
