package app.callback;

import com.ai.t.network.NetworkManager;
import com.ai.t.network.RestRequest;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;
import com.google.firebase.remoteconfig.internal.ConfigRealtimeHttpClient;
import com.cyteria.ixlanor.ai.plumbing.net.entities.UserEntity;
import com.cyteria.ixlanor.ai.plumbing.user.UserFetchCallback;
import com.cyteria.ixlanor.ai.plumbing.user.UserService;

import app.analytics.AnalyticsLogger;
import app.billing.Resource;
import app.billing.WarrantyViewModel;
import app.network.RestCallbacks;
import account.AuthSession;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * One class serves four callback interfaces. The type field picks the branch, and each branch
 * casts target and argument, so a mismatched pair throws ClassCastException.
 */
public final class CallbackDispatcher implements
        SynchronizationGuard.CriticalSection,
        Continuation,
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
    public Object execute() {
        // Type 1 passes argument as an Iterable to Uploader.g. Every other type passes it as a Map
        // to Uploader.c.
        switch (type) {
            case 1:
                return com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader.g(
                        (Uploader) target,
                        (Iterable) argument);
            default:
                return com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader.c(
                        (Uploader) target,
                        (Map) argument);
        }
    }

    @Override
    public void onConsumeResponse(BillingResult result, String msg) {
        // When used as a ConsumeResponseListener, target must be a WarrantyViewModel and argument
        // a List. msg is not used.
        final WarrantyViewModel viewModel = (WarrantyViewModel) this.target;
        final List subscriptions = (List) this.argument;
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            viewModel.warrantyLiveData.i(Resource.success(subscriptions));
        } else {
            viewModel.warrantyLiveData.i(Resource.success(subscriptions));
        }
    }

    @Override
    public Object then(Task task2) {
        Object target = this.target;
        Object argument = this.argument;
        // Type 3 needs a Date argument and type 4 a Map. Any other type treats argument as a Task
        // and passes it along with task2.
        switch (type) {
            case 3:
                return ConfigFetchHandler.d((ConfigFetchHandler)
                        target, (Date) argument, task2);
            case 4:
                return ConfigFetchHandler.e((ConfigFetchHandler)
                        target, (Map) argument, task2);
            default:
                return com.google.firebase.remoteconfig.internal.ConfigRealtimeHttpClient.a(
                        (ConfigRealtimeHttpClient)
                                target,
                        (Task) argument,
                        task2);
        }
    }

    public void fetchUserProfile() {
        // target must be a UserService, and argument an AuthSession with a non-null user.
        final UserService userService = (UserService) target;
        AuthSession authSession = (AuthSession) this.argument;
        String uid = authSession.getUid();
        String token = authSession.token;
        final UserFetchCallback fetchCallback = new UserFetchCallback(userService, authSession);
        RestRequest request = RestRequest.createRequestBuilder(UserEntity.class)
                .setBaseUrl("https://functions.example").setHttpMethod("GET")
                .setResUrl("users/" + uid).addHeader("Authorization", "Bearer " + token)
                .addCallback(new RestCallbacks.Adapter<>(fetchCallback))
                .build();
        // The request is sent asynchronously, so the profile reaches fetchCallback later. The
        // analytics lines below run without waiting for it.
        NetworkManager.getInstance().sendRequestAsync(request);
        // The signed-in email becomes a Firebase user property.
        final String email = authSession.user.getEmail();
        AnalyticsLogger analytics = userService.analytics;
        analytics.firebaseAnalytics.setUserProperty("signed_in_account", email);
        boolean debug = userService.isDebug();
        FirebaseAnalytics firebaseAnalytics = analytics.firebaseAnalytics;
        if (firebaseAnalytics != null) {
            // String concatenation writes the flag as "true" or "false".
            firebaseAnalytics.setUserProperty("is_debug", "" + debug);
        }
    }

}
