/*
 * Completion handler for an email-link sign-in task that in every case calls the activity
 * navigator's showSignupScreen with the stored email and link. The second argument is -1 on
 * success and otherwise a code chosen from the type of the task's exception.
 */
package app.listeners;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuthActionCodeException;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.cyteria.ixlanor.ai.plumbing.presentation.IntroActivity;

public final class EmailLinkSignInListener implements OnCompleteListener<AuthResult>
{
    public final IntroActivity activity;
    public final String email;
    public final String link;

    public EmailLinkSignInListener(final IntroActivity activity, final String email, final String link) {
        super();
        this.activity = activity;
        this.email = email;
        this.link = link;
    }

    @Override
    public final void onComplete(final Task<AuthResult> task) {
        final boolean successful = task.isSuccessful();
        // Email and link reach showSignupScreen unchanged on both paths. Only the code differs
        // between them.
        final String s = this.link;
        final String email = this.email;
        final IntroActivity activity = this.activity;
        if (successful) {
            Log.d("IntroActivity", "Successfully signed in with email link!");
            final AuthResult authResult = task.getResult();
            activity.navigator.showSignupScreen(email, -1, s);
            return;
        }
        // The failure is logged with its exception before a code is picked.
        Log.e("IntroActivity", "Error signing in with email link", task.getException());
        // The checks run in order and the first match wins. A network failure gives 22, an invalid
        // user or invalid credentials gives 23, and an action-code failure gives 1. Anything else,
        // a null exception included, gives 21.
        int n4;
        if (task.getException() instanceof FirebaseNetworkException) {
            n4 = 22;
        }
        else if (task.getException() instanceof FirebaseAuthInvalidUserException || task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
            n4 = 23;
        }
        else if (task.getException() instanceof FirebaseAuthActionCodeException) {
            n4 = 1;
        }
        else {
            n4 = 21;
        }
        activity.navigator.showSignupScreen(email, n4, s);
    }
}
