/*
 * Converts the outcome of a Firebase task into LiveData values and analytics calls on the owning
 * SignupPresenter. Mode 0 handles a login task, setting linkSentState on success or a
 * PasswordError on failure; any other mode handles an email send and posts an ErrorInfo either
 * way. Failure codes start at 21 and are replaced by a more specific code when the exception type
 * is recognised.
 */
package app.auth.ui;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthWeakPasswordException;

import app.verify.ErrorInfo;

public final class AuthResultListener implements OnCompleteListener {
   public final int mode;
   public final SignupPresenter owner;

   public AuthResultListener(SignupPresenter owner, int mode) {
        this.mode = mode;
        this.owner = owner;
   }

   @Override
   public void onComplete(Task task) {
        // 21 is the fallback for any failure whose exception is not one of the checked types.
        int code = 21;
        String reason = null;
        switch (this.mode) {
            case 0:
                if (task.isSuccessful()) {
                    this.owner.linkSentState.setValue(Boolean.TRUE);
                } else {
                    // Example: a FirebaseNetworkException sets code 22, so the posted value is
                    // PasswordError(22, getPasswordError(22)) and the failure is tracked with the
                    // exception's message.
                    if (task.getException() instanceof FirebaseNetworkException) {
                        code = 22;
                    } else if (task.getException() instanceof FirebaseAuthWeakPasswordException) {
                        code = 2;
                    } else if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                        // Invalid credentials also post an EmailResult with code 1 for the stored
                        // email, besides the password error below.
                        String msg = this.owner.resources.getEmailError(1);
                        String email = this.owner.credentials.email;
                        this.owner.emailResultState.setValue(new EmailResult(1, email, msg));
                        code = 4;
                    }

                    // Every failure in mode 0 posts a PasswordError and is tracked with the exception
                    // message. That message is null when no exception is set.
                    String message = this.owner.resources.getPasswordError(code);
                    this.owner.passwordErrorState.setValue(new PasswordError(code, message));
                    if (task.getException() != null) {
                        reason = task.getException().getMessage();
                    }

                    this.owner.trackLoginFailed(message, reason);
                }
                return;
            default:
                if (task.isSuccessful()) {
                    // On success failedAttempts is incremented and an ErrorInfo with code 1 and a
                    // null message is posted.
                    this.owner.failedAttempts++;
                    String email = this.owner.credentials.email;
                    ErrorInfo info = new ErrorInfo();
                    info.code = 1;
                    info.message = null;
                    this.owner.errorState.setValue(info);
                    this.owner.trackEmailSent(null, true);
                } else {
                    // Only network failures get a distinct code here; every other send failure
                    // keeps 21.
                    if (task.getException() instanceof FirebaseNetworkException) {
                        code = 22;
                    }

                    String message = this.owner.config.getSendErrorMessage(code);
                    this.owner.errorState.setValue(new ErrorInfo(code, message));
                    if (task.getException() != null) {
                        reason = task.getException().getMessage();
                    }

                    this.owner.trackEmailSent(reason, false);
                    // The last failure's reason and message stay on the owner after the LiveData
                    // update.
                    this.owner.errorDetail = reason;
                    this.owner.errorMessage = message;
                }
                return;
        }

   }
}
