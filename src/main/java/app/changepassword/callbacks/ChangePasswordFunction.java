/*
 * Builds the LiveData chain for a password change from a user state. Action 0 takes the email from
 * that state and the current password from the request, then starts Firebase reauthentication. Its
 * completion goes to an AuthCompleteHandler given an intermediate LiveData, and the step returns a
 * switchMap that feeds whatever appears there into an action-1 instance. Action 1 either starts
 * updatePassword with the request's new password or posts a failure result straight away. Both
 * steps share the same request and presenter, and the update cannot start before a
 * reauthentication result is emitted.
 */
package app.changepassword.callbacks;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.cyteria.ixlanor.ai.plumbing.presentation.menu.changepassword.ChangePasswordPresenter;
import com.cyteria.ixlanor.ai.plumbing.presentation.menu.changepassword.ChangePasswordPresenterImpl;
import com.cyteria.ixlanor.ai.plumbing.user.UserService;

import account.AuthCompleteHandler;
import app.analytics.TaskResultListener;

/**
 * Two-step password change chosen by action. Step 0 reauthenticates with the current password and
 * hands an action-1 instance to Transformations.switchMap with the reauthentication result. Step 1 sets the new
 * password only if that result carries no error.
 */
public final class ChangePasswordFunction implements androidx.arch.core.util.Function {
    /**
     * 0 selects the reauthentication step; every other value selects the update step.
     */
    public final int action;
    public final ChangePasswordPresenterImpl.PasswordChangeRequest arg;
    public final ChangePasswordPresenterImpl owner;

    public ChangePasswordFunction(ChangePasswordPresenterImpl passwordPresenter, ChangePasswordPresenterImpl.PasswordChangeRequest passwordChangeRequest, int action) {
        this.action = action;
        this.owner = passwordPresenter;
        this.arg = passwordChangeRequest;
    }

    @Override
    public final Object apply(Object obj) {
        MutableLiveData liveData;
        int action = this.action;
        ChangePasswordPresenterImpl.PasswordChangeRequest passwordChangeRequest = this.arg;
        ChangePasswordPresenterImpl passwordPresenter = this.owner;
        switch (action) {
            case 0: {
                // In step 0 the input must be a UserState; any other type throws
                // ClassCastException.
                UserService.UserState userState = (UserService.UserState) obj;
                passwordPresenter.getClass();
                String email = userState.getEmail();
                String currentPassword = passwordChangeRequest.currentPassword;
                liveData = new MutableLiveData();
                passwordPresenter.userService.authSource.getClass();

                // When no user is signed in, a task already failed with "No User" is used instead,
                // so the completion handler still runs and the chain still receives a result.
                FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                (currentUser != null ? currentUser.reauthenticate(EmailAuthProvider.getCredential(email, currentPassword))
                        : Tasks.forException(new RuntimeException("No User")))
                        .addOnCompleteListener(new AuthCompleteHandler(2, passwordPresenter, liveData));
                // switchMap runs the action-1 function on each value the reauthentication LiveData
                // emits and follows only the newest inner LiveData.
                return Transformations.switchMap(liveData, new ChangePasswordFunction(passwordPresenter, passwordChangeRequest, 1));
            }
            default: {
                // In step 1 the input is the PresenterResult emitted by the reauthentication step.
                ChangePasswordPresenterImpl.PresenterResult presenterResult = (ChangePasswordPresenterImpl.PresenterResult) obj;
                passwordPresenter.getClass();
                // A non-null error short-circuits: the password is not updated, and the error is
                // passed on wrapped in a PasswordChangeResult.
                if (presenterResult.error == null) {
                    String newPassword = passwordChangeRequest.newPassword;
                    liveData = new MutableLiveData();
                    passwordPresenter.userService.authSource.getClass();

                    // The same no-user fallback applies here, so the TaskResultListener always
                    // gets a completion.
                    FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                    (currentUser != null ? currentUser.updatePassword(newPassword) : Tasks.forException(new RuntimeException("No User")))
                            .addOnCompleteListener(new TaskResultListener(liveData, 1));
                } else {
                    liveData = new MutableLiveData();
                    // postValue delivers on the main thread later, so observers see the error
                    // after this method has returned.
                    liveData.postValue(new ChangePasswordPresenter.PasswordChangeResult(presenterResult.error));
                }
                return liveData;
            }
        }
    }
}
