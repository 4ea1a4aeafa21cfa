/*
 * Routes two kinds of deferred work through one object whose target and argument are cast to the
 * types each callback expects. A billing consume result is published to a warranty view model's
 * live data. A pending profile fetch sends an authenticated GET for the signed-in user and then
 * records analytics user properties. Those properties are set right after the request is handed to
 * the network manager, not in the request's callback, so they do not wait for the response.
 */
package app.callback;

import com.ai.t.network.NetworkManager;
import com.ai.t.network.RestRequest;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.cyteria.ixlanor.ai.plumbing.net.entities.UserEntity;
import com.cyteria.ixlanor.ai.plumbing.user.UserFetchCallback;
import com.cyteria.ixlanor.ai.plumbing.user.UserService;

import app.analytics.AnalyticsLogger;
import app.billing.Resource;
import app.billing.WarrantyViewModel;
import app.auth.AuthRetryCallbacks;
import account.AuthSession;

import java.util.List;

/**
 * One class serves two callback interfaces: the consume listener of the warranty purchases (type
 * 6) and the user service's pending profile fetch (type 7). Each casts target and argument, so a
 * mismatched pair throws ClassCastException.
 */
public final class CallbackDispatcher implements
        ConsumeResponseListener,
        UserService.PendingAction {
    public final int type;
    public final Object target;
    public final Object argument;

    public CallbackDispatcher(int type, Object target, Object argument) {
        this.type = type;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void onConsumeResponse(BillingResult result, String msg) {
        final WarrantyViewModel viewModel = (WarrantyViewModel) this.target;
        final List subscriptions = (List) this.argument;
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // postValue rather than setValue lets this run off the main thread; observers receive
            // the subscription list wrapped as a success resource.
            viewModel.warrantyLiveData.postValue(Resource.success(subscriptions));
        } else {
            viewModel.warrantyLiveData.postValue(Resource.success(subscriptions));
        }
    }

    public void fetchUserProfile() {
        final UserService userService = (UserService) target;
        AuthSession authSession = (AuthSession) this.argument;
        String uid = authSession.getUid();
        String token = authSession.token;
        final UserFetchCallback fetchCallback = new UserFetchCallback(userService, authSession);
        // The request path is users/ plus the session uid on the functions base URL, with the
        // session token sent as a Bearer credential; for example, uid abc gives users/abc.
        RestRequest request = RestRequest.createRequestBuilder(UserEntity.class)
                .setBaseUrl(UserService.getFunctionsBaseUrl()).setHttpMethod("GET")
                .setResUrl("users/" + uid).addHeader("Authorization", "Bearer " + token)
                .addCallback(new AuthRetryCallbacks.TokenRefreshCallback<>(fetchCallback))
                .build();
        NetworkManager.getInstance().sendRequestAsync(request);
        // authSession.user must be non-null here, or a NullPointerException is thrown after the
        // request has already been sent.
        final String email = authSession.user.getEmail();
        AnalyticsLogger analytics = userService.analytics;
        analytics.firebaseAnalytics.setUserProperty("signed_in_account", email);
        // The flag is turned into the string true or false by concatenation with an empty string
        // before being stored as is_debug.
        boolean debug = userService.refreshRecorderFlag();
        FirebaseAnalytics firebaseAnalytics = analytics.firebaseAnalytics;
        if (firebaseAnalytics != null) {
            firebaseAnalytics.setUserProperty("is_debug", "" + debug);
        }
    }

}
