/*
 * Routes the completion of a Google Play services Task to one of three receivers, chosen by the
 * code given at construction. That code also decides what target is cast to. Code 0 stores a
 * successful result string on an AnalyticsLogger, and code 1 posts a password-change outcome to a
 * MutableLiveData. Every other code treats target as a SignInPresenter and publishes the sign-in
 * result to it. A target of the wrong type for its code fails with a ClassCastException when the
 * task completes.
 */
package app.analytics;

import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.cyteria.ixlanor.ai.plumbing.presentation.menu.changepassword.ChangePasswordPresenter;
import com.cyteria.ixlanor.ai.plumbing.presentation.signin.SignInPresenter;

import app.auth.ui.PasswordError;

public final class TaskResultListener implements OnCompleteListener {
    public final int resultCode;
    public final Object target;

    public TaskResultListener(Object target, int reportCode) {
        this.resultCode = reportCode;
        this.target = target;
    }

    @Override
    public final void onComplete(Task task) {
        switch (resultCode) {
            case 0:
                AnalyticsLogger analyticsLogger = (AnalyticsLogger) target;
                // On failure cyteriaStatus keeps its previous value.
                if(task.isSuccessful()) {
                    analyticsLogger.cyteriaStatus = (String) task.getResult();
                }
                break;
            case 1:
                MutableLiveData liveData = (MutableLiveData) target;
                if (task.isSuccessful()) {
                    // A null exception in PasswordChangeResult stands for success; on failure the
                    // task's own exception is passed through.
                    liveData.postValue(new ChangePasswordPresenter.PasswordChangeResult(null));
                } else {
                    liveData.postValue(new ChangePasswordPresenter.PasswordChangeResult(task.getException()));
                }
                break;
            default:
                SignInPresenter presenter = (SignInPresenter) target;
                int errorCode;
                if (task.isSuccessful()) {
                    presenter.validityLiveData.postValue(true);
                } else {
                    // Exception types are tested in this order, and anything else, including a
                    // null exception, falls through to code 21. The chosen code is turned into a
                    // message by the presenter's idGenerator and posted to loginResult as a
                    // PasswordError. It is then logged together with the exception's message when
                    // there is one.
                    if (task.getException() instanceof FirebaseNetworkException) {
                        errorCode = 22;
                    } else if (task.getException() instanceof FirebaseAuthInvalidUserException) {
                        errorCode = 23;
                    } else if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                        errorCode = 3;
                    } else {
                        errorCode = 21;
                    }
                    String errorMessage = presenter.idGenerator.getPasswordError(errorCode);
                    presenter.loginResult.postValue(new PasswordError(errorCode, errorMessage));
                    presenter.logFailure(errorMessage, task.getException() != null ? task.getException().getMessage() : null);
                }
                break;
        }
    }
}
