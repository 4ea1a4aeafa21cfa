/*
 * Builds the warranty list as a chain of LiveData. PurchasesObserver merges purchases and product
 * details from BillingManager into a PurchaseSnapshot. That snapshot, the user state and
 * connectivity then drive UserStateObserver, which calls fetchWarranty. WarrantyCallback and
 * PurchaseCallback post the resulting Resource to warrantyLiveData, and warrantyState mirrors it.
 * launchBillingFlow starts a purchase and counts the attempt.
 */
package app.billing;

import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MediatorLiveData;

import app.analytics.AnalyticsLogger;
import app.auth.AuthRetryCallbacks;
import app.monitor.ConnectivityMonitor;
import app.settings.prefs.AppSettings;

import com.ai.t.network.NetworkManager;
import com.ai.t.network.RestRequest;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.cyteria.ixlanor.ai.plumbing.net.entities.warranty.WarrantyResponseList;
import com.cyteria.ixlanor.ai.plumbing.user.UserService;
import com.cyteria.ixlanor.ai.plumbing.user.UserService.UserState;

import billing.BillingManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class WarrantyViewModel {
    public final AuthRetryCallbacks networkClient;
    public final AnalyticsLogger analytics;
    public final BillingManager billingManager;
    public final AppSettings preferences;
    public final PurchaseLiveData purchaseLiveData;
    /**
     * Last user state seen by UserStateObserver; it is null before the first update.
     */
    public UserState user;
    /**
     * Holds a pending Resource while a fetch runs, an error Resource when the GET fails, or a
     * success with the entries.
     */
    public final MediatorLiveData<Resource<List<WarrantyEntry>>> warrantyLiveData;
    public final MediatorLiveData<Resource<List<WarrantyEntry>>> warrantyState;

    public WarrantyViewModel(UserService service, BillingManager billingManager, AuthRetryCallbacks networkClient, AnalyticsLogger analytics, ConnectivityMonitor connectivityMonitor, AppSettings preferences) {
        this.billingManager = billingManager;
        this.networkClient = networkClient;
        this.analytics = analytics;
        this.preferences = preferences;
        this.purchaseLiveData = new PurchaseLiveData();
        // Sources added to a MediatorLiveData are observed only while it has active observers, so
        // nothing is merged or fetched until something observes the chain.
        this.purchaseLiveData.addSource(billingManager.purchasesLiveData, new PurchasesObserver(this.purchaseLiveData, 0));
        this.purchaseLiveData.addSource(billingManager.productDetailsLiveData, new PurchasesObserver(this.purchaseLiveData, 1));
        this.warrantyLiveData = new MediatorLiveData<>();
        this.warrantyLiveData.addSource(this.purchaseLiveData, new UserStateObserver(this, 0));
        this.warrantyLiveData.addSource(service.userState, new UserStateObserver(this, 1));
        this.warrantyLiveData.addSource(connectivityMonitor.state, new UserStateObserver(this, 2));
        this.warrantyState = new MediatorLiveData<>();
        // Forwards every value of warrantyLiveData unchanged.
        this.warrantyState.addSource(this.warrantyLiveData, this.warrantyState::setValue);
    }

    public final void fetchWarranty(String uid, String token, PurchaseSnapshot snapshot) {
        // postValue lets this run off the main thread; if several values are posted before the
        // main thread runs, only the last one is delivered.
        this.warrantyLiveData.postValue(new Resource<>());
        WarrantyCallback innerCallback = new WarrantyCallback(snapshot, this, uid, token);
        // GET of the user's warranties with a bearer token; the reply goes to WarrantyCallback
        // through AuthRetryCallbacks.TokenRefreshCallback.
        RestRequest request = RestRequest.createRequestBuilder(WarrantyResponseList.class).setHttpMethod("GET").setBaseUrl(UserService.getFunctionsBaseUrl()).setResUrl("warranty/" + uid + "/").addHeader("Authorization", "Bearer " + token).addCallback(new AuthRetryCallbacks.TokenRefreshCallback<>(innerCallback)).build();
        NetworkManager.getInstance().sendRequestAsync(request);
    }

    public final void launchBillingFlow(FragmentActivity activity, ProductDetails productDetails) {
        SharedPreferences sharedPreferences = this.preferences.preferences;
        // The attempt counter goes up on every call, even when no flow is launched below; apply
        // writes it asynchronously.
        int n = sharedPreferences.getInt("PREFS_PURCHASE_ATTEMPTS_COUNTER", 0);
        sharedPreferences.edit().putInt("PREFS_PURCHASE_ATTEMPTS_COUNTER", n + 1).apply();
        BillingManager billingManager = this.billingManager;
        // The client is built on first use with BillingManager as both the purchase listener and
        // the connection listener, as the billing library's setListener and startConnection
        // require.
        if (billingManager.billingClient == null) {
            billingManager.billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(billingManager).build();
            billingManager.billingClient.startConnection(billingManager);
        }
        // Only products with a one-time offer can be launched; for other products the method
        // returns without a flow.
        if (productDetails.getOneTimePurchaseOfferDetails() != null) {
            BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build();
            List<BillingFlowParams.ProductDetailsParams> list = Arrays.asList(productDetailsParams);
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(list).build();
            billingManager.billingClient.launchBillingFlow(activity, billingFlowParams);
        }
    }

    /**
     * Keeps the last purchase and details maps between updates; each is null until its first list
     * arrives.
     */
    public final class PurchaseLiveData extends MediatorLiveData<PurchaseSnapshot> {
        public HashMap<String, Purchase> purchaseMap;
        public HashMap<String, ProductDetails> productDetailsMap;
    }
}
