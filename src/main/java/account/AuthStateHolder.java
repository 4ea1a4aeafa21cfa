package account;

import androidx.lifecycle.t_2;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import callbacks.FirmwareUpdateCallback;
import continuations.AccountContinuation;

public final class AuthStateHolder {
    public AuthStateListener authListener;
    public t_2<AuthSession> sessionData;
    public String pendingToken;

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
                    if (firebaseAuth.getCurrentUser() != null) {
                        AuthStateHolder.this.sessionData.i(null);
                    }
                } else {
                    // Each non-anonymous user starts unverified. Sign-in methods for the user's
                    // email are fetched and chained through FirmwareUpdateCallback, then
                    // AccountContinuation, with this session.
                    final AuthSession authSession = new AuthSession();
                    authSession.verified = false;
                    authSession.user = currentUser;
                    (!currentUser.isAnonymous() ? firebaseAuth.fetchSignInMethodsForEmail(currentUser.getEmail()).continueWithTask(new FirmwareUpdateCallback(authSession, 15)) : Tasks.forException(new RuntimeException())).continueWith(new AccountContinuation(this, 4, authSession, currentUser));
                }
            } else {
                // With no current user, null goes to sessionData through k instead of i.
                AuthStateHolder.this.sessionData.k(null);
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
