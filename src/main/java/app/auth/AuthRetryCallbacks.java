package app.auth;

import com.ai.t.network.NetworkCallback;
import com.ai.t.network.NetworkManager;
import com.ai.t.network.RestError;
import com.ai.t.network.RestResponse;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;

public final class AuthRetryCallbacks {

    /**
     * Wraps a callback; on a 401 error it refreshes the Firebase ID token and resends the request.
     */
    public static final class TokenRefreshCallback<T> implements NetworkCallback<T> {

        public final NetworkCallback<T> delegate;

        private volatile boolean refreshed;

        public TokenRefreshCallback(NetworkCallback<T> delegate) {
            this.delegate = delegate;
        }

        @Override
        public boolean onNetError(RestError error) {
            // Only the first 401 with a signed-in user triggers a token refresh; any other error, a
            // repeated 401, or a 401 with no user, goes straight to the delegate.
            if (!refreshed && error.getStatusCode() == 401 && FirebaseAuth.getInstance().getCurrentUser() != null) {
                refreshed = true;
                FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                // getIdToken(true) forces a new token instead of a cached one. The continuation
                // runs on the network manager's executor, so the resend there is synchronous on
                // that executor.
                currentUser.getIdToken(true).continueWith(NetworkManager.getInstance().getExecutor(), new Continuation<GetTokenResult, Object>() {
                    @Override
                    public Object then(Task<GetTokenResult> task) {
                        if (task.isSuccessful()) {
                            // Re-adding this wrapper means a further 401 on the resent request
                            // is passed to the delegate without another refresh.
                            error.getReq().addCallback(TokenRefreshCallback.this);
                            String token = task.getResult().getToken();
                            // Replaces any earlier Authorization header on the same request
                            // object.
                            error.getReq().getHeaders().put("Authorization", "Bearer " + token);
                            NetworkManager.getInstance().sendRequestSync(error.getReq());
                        } else {
                            if (delegate != null) {
                                delegate.onNetError(error);
                            }
                        }
                        return null;
                    }
                });
            } else {
                if (delegate != null) {
                    delegate.onNetError(error);
                }
            }
            // Returns false on every path; the delegate's own return value is ignored.
            return false;
        }

        @Override
        public boolean onNetFinished(RestResponse<T> response) {
            if (delegate != null) {
                delegate.onNetFinished(response);
            }
            return false;
        }
    }
}
