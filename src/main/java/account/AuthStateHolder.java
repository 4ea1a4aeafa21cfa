package account;

import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.SignInMethodQueryResult;

public final class AuthStateHolder {
    public AuthStateListener authListener;
    public MutableLiveData<AuthSession> sessionData;
    /** Host of the email action links (sign-in and password reset). */
    public String dynamicLinkDomain;

    /**
     * Listens to both auth state and ID token changes on behalf of the enclosing holder.
     */
    public final class AuthStateListener implements FirebaseAuth.IdTokenListener, FirebaseAuth.AuthStateListener {

        // Gives the shared listeners access to the enclosing holder.
        AuthStateHolder holder() {
            return AuthStateHolder.this;
        }

        @Override
        public final void onAuthStateChanged(final FirebaseAuth firebaseAuth) {
            FirebaseUser currentUser = firebaseAuth.getCurrentUser();

            if (currentUser != null) {
                // Anonymous users are signed out and never get a session.
                if (currentUser.isAnonymous()) {
                    firebaseAuth.signOut();
                    if (firebaseAuth.getCurrentUser() == null) {
                        AuthStateHolder.this.sessionData.postValue(null);
                    }
                } else {
                    // Each non-anonymous user starts unverified. Sign-in methods for the user's
                    // email are fetched into the session's providers, then its ID token, and
                    // AuthCompleteHandler (type 0) stores the token and posts this session.
                    final AuthSession authSession = new AuthSession();
                    authSession.verified = false;
                    authSession.user = currentUser;
                    Task<GetTokenResult> tokenTask = !currentUser.isAnonymous()
                            ? firebaseAuth.fetchSignInMethodsForEmail(currentUser.getEmail()).continueWithTask((Task<SignInMethodQueryResult> methods) -> {
                                if (methods.isSuccessful() && methods.getResult() != null) {
                                    authSession.providers = methods.getResult().getSignInMethods();
                                }
                                return authSession.user.getIdToken(false);
                            })
                            : Tasks.forException(new RuntimeException());
                    tokenTask.addOnCompleteListener(new AuthCompleteHandler(0, this, authSession));
                }
            } else {
                // With no current user, null is set on sessionData at once rather than posted.
                AuthStateHolder.this.sessionData.setValue(null);
            }
        }

        @Override
        public final void onIdTokenChanged(FirebaseAuth firebaseAuth) {
            if (firebaseAuth.getCurrentUser() != null) {
                // getIdToken(false) may return the cached token. ScanResultHandler type 0 stores
                // it only if it changed.
                firebaseAuth.getCurrentUser().getIdToken(false).addOnSuccessListener(new ScanResultHandler(this, 0));
            }
        }
    }
}
