/*
 * Handles the results of three Firebase Auth tasks for the sign-in presenter, chosen by kind. Kind
 * 0 takes a sign-in-methods lookup for an email, kind 1 a sign-in-link send, and any other kind a
 * password-reset task. Kind 0 either moves on to the password step, starts a link send with a new
 * kind 1 listener, or reports an error code. Email outcomes are set as EmailResult on
 * stateLiveData and reset outcomes as SignInEvent on resetLiveData. Failures are also logged
 * through the presenter with the mapped message and the exception text.
 */
package signin;

import app.auth.ui.EmailData;
import app.auth.ui.EmailResult;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.SignInMethodQueryResult;
import com.cyteria.ixlanor.ai.plumbing.presentation.signin.SignInPresenter;

import java.util.List;

public final class AuthCompleteListener implements OnCompleteListener {
    public final int kind;
    public final SignInPresenter presenter;
    /**
     * Email the task was run for; it is copied into every result and log call.
     */
    public final String email;

    public AuthCompleteListener(SignInPresenter signInPresenter, String str, int i) {
        this.kind = i;
        this.presenter = signInPresenter;
        this.email = str;
    }

    @Override
    public final void onComplete(Task task) {
        int kind = this.kind;
        int i = 0;
        SignInPresenter presenter = this.presenter;
        String str = this.email;
        switch (kind) {
            case 0: {
                // A successful task with a non-null method list goes on. A failed task or missing
                // result falls through to the error mapping after this block.
                if (task.isSuccessful() && task.getResult() != null && ((SignInMethodQueryResult) task.getResult()).getSignInMethods() != null) {
                    List<String> signInMethods = ((SignInMethodQueryResult) task.getResult()).getSignInMethods();
                    if (!signInMethods.isEmpty()) {
                        // Only the first listed method decides the route; any others are ignored.
                        String signInMethod = signInMethods.get(0);
                        int methodIndex = -1;
                        // The hash check picks a candidate and equals confirms it. A string that
                        // only shares a hash leaves methodIndex at -1 and ends in the code 21
                        // branch.
                        int hashCode = signInMethod.hashCode();
                        if (hashCode != -1536293812) {
                            if (hashCode != 1216985755) {
                                if (hashCode == 2120171958 && signInMethod.equals("emailLink")) {
                                    methodIndex = 2;
                                }
                            } else if (signInMethod.equals("password")) {
                                methodIndex = 1;
                            }
                        } else if (signInMethod.equals("google.com")) {
                            methodIndex = 0;
                        }
                        EmailData emailData = presenter.credentials;
                        // Google and email-link accounts are both sent a sign-in link, and the
                        // provider is recorded as emailLink in both cases.
                        if (methodIndex == 0 || methodIndex == 2) {
                            presenter.provider = "emailLink";
                            presenter.logAttempt(str);
                            emailData.email = str;
                            try {
                                // The send result returns through a kind 1 listener for the same
                                // presenter and email. The return keeps the error mapping below
                                // from also running.
                                presenter.userService.sendSignInLink(emailData, "Signin").addOnCompleteListener(new AuthCompleteListener(presenter, str, 1));
                                return;
                            } catch (IllegalArgumentException e) {
                                String errorMessage = presenter.idGenerator.getEmailError(4);
                                presenter.stateLiveData.setValue(new EmailResult(4, str, errorMessage));
                                presenter.logFailure(errorMessage, e.getMessage());
                                presenter.logEmailSent(e.getMessage(), false);
                                Tasks.forException(e);
                                return;
                            }
                        } else if (methodIndex == 1) {
                            presenter.provider = "password";
                            presenter.logAttempt(str);
                            emailData.email = str;
                            // Step 1 tells the observer to open the password screen; no network
                            // call is made here.
                            presenter.stateLiveData.setValue(new EmailResult(1, str));
                            return;
                        } else {
                            // A first method other than the three matched above is reported as
                            // code 21.
                            presenter.logAttempt(str);
                            String errorMessage = presenter.idGenerator.getEmailError(21);
                            presenter.stateLiveData.setValue(new EmailResult(21, str, errorMessage));
                            presenter.logFailure(errorMessage, null);
                            return;
                        }
                    } else {
                        // An empty method list is reported as code 3.
                        presenter.logAttempt(str);
                        String errorMessage = presenter.idGenerator.getEmailError(3);
                        presenter.stateLiveData.setValue(new EmailResult(3, str, errorMessage));
                        presenter.logFailure(errorMessage, null);
                        return;
                    }
                }
                presenter.logAttempt(str);
                // Network failures map to 22 and invalid-credential exceptions to 1. Everything
                // else maps to 21, including a successful task whose result or method list was
                // null.
                int errorCode = task.getException() instanceof FirebaseNetworkException ? 22 : task.getException() instanceof FirebaseAuthInvalidCredentialsException ? 1 : 21;
                String errorMessage = presenter.idGenerator.getEmailError(errorCode);
                presenter.stateLiveData.setValue(new EmailResult(errorCode, str, errorMessage));
                // The exception is null when the task succeeded without usable data, so the logged
                // detail can be null.
                String message = task.getException() != null ? task.getException().getMessage() : null;
                presenter.logFailure(errorMessage, message);
                return;
            }
            case 1: {
                if (task.isSuccessful()) {
                    presenter.logEmailSent(null, true);
                    // Step 2 marks the link as sent; SignInObserver then passes the email on to
                    // failSignIn.
                    presenter.stateLiveData.setValue(new EmailResult(2, str));
                    return;
                }
                int errorCode;
                // Only network failures get their own code, 22; every other send failure is 21.
                if (task.getException() instanceof FirebaseNetworkException) {
                    errorCode = 22;
                } else {
                    errorCode = 21;
                }
                String errorMessage = presenter.idGenerator.getEmailError(errorCode);
                presenter.stateLiveData.setValue(new EmailResult(errorCode, str, errorMessage));
                String message = task.getException() != null ? task.getException().getMessage() : null;
                presenter.logFailure(errorMessage, message);
                presenter.logEmailSent(message, false);
                return;
            }
            default: {
                if (task.isSuccessful()) {
                    // Stores the presenter's credentials before reporting success.
                    presenter.credentialStore.setCreateAccountData(presenter.credentials);
                    // Counts successful resets in presenter.retryCount. The third one resets the
                    // count to 0 and reports code 1 instead of 0. For example, resets 1 and 2 give
                    // code 0, reset 3 gives code 1, and reset 4 starts again at 0.
                    int sentCount = presenter.retryCount + 1;
                    presenter.retryCount = sentCount;
                    if (sentCount == 3) {
                        i = 1;
                        presenter.retryCount = 0;
                    }
                    String resetMessage = presenter.idGenerator.getPasswordResetError(i);
                    presenter.resetLiveData.setValue(new SignInEvent(i, str, resetMessage));
                    presenter.logPasswordChange(null, true);
                    return;
                }
                // Network maps to 22, an unknown user or invalid credentials to 2, and anything
                // else to 21. SignInObserver shows an alert for each of these codes.
                if (task.getException() instanceof FirebaseNetworkException) {
                    i = 22;
                } else if ((task.getException() instanceof FirebaseAuthInvalidUserException) || (task.getException() instanceof FirebaseAuthInvalidCredentialsException)) {
                    i = 2;
                } else {
                    i = 21;
                }
                String resetMessage = presenter.idGenerator.getPasswordResetError(i);
                presenter.resetLiveData.setValue(new SignInEvent(i, str, resetMessage));
                String message = task.getException() != null ? task.getException().getMessage() : null;
                presenter.logPasswordChange(message, false);
                // Keeps both the raw exception text and the message shown to the user on the
                // presenter after a failed reset.
                presenter.firebaseError = message;
                presenter.lastError = resetMessage;
                return;
            }
        }
    }
}
