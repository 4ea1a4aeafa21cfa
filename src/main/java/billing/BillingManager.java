/*
 * Connects to Google Play Billing, loads details for a fixed set of in-app products and the user's
 * existing in-app purchases, and republishes both through LiveData. The constructor starts the
 * connection, and onBillingSetupFinished then starts two queries. The product-details query is
 * answered by ProductDetailsListener and the purchases query by onQueryPurchasesResponse.
 * onPurchasesUpdated receives purchase-flow results and re-queries purchases after any failure.
 * Disconnects are retried on the shared main-thread handler with a doubling delay kept in
 * retryDelayMs, and a successful setup resets that delay.
 */
package billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import app.analytics.AnalyticsLogger;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsParams.Product;
import com.android.billingclient.api.QueryPurchasesParams;
import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class BillingManager implements PurchasesUpdatedListener, BillingClientStateListener, PurchasesResponseListener {
    /**
     * Catalogue queried on every successful setup. All four IDs use type "inapp", matching the
     * purchases queries below, so only in-app items are requested.
     */
    public static final List<Product> inAppProducts = Arrays.asList(new Product[]{Product.newBuilder().setProductId("cyteria.inwall.level").setProductType("inapp").build(), Product.newBuilder().setProductId("cyteria.inwall.test").setProductType("inapp").build(), Product.newBuilder().setProductId("cyteria.inwall.warranty.gold").setProductType("inapp").build(), Product.newBuilder().setProductId("cyteria.inwall.warranty.silver").setProductType("inapp").build()});
    /**
     * Static and bound to the main looper, so delayed reconnect attempts run on the UI thread and
     * the handler is shared by every instance.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Public and not final. Each callback rereads it and checks for null before use, so a cleared
     * client gets no further queries or reconnects.
     */
    public BillingClient billingClient;
    public final AnalyticsLogger logger;
    /**
     * Delay before the next reconnect. It starts at 1000 ms, doubles per disconnect and is capped
     * at 900000 ms. For example, successive attempts wait 1 s, 2 s, 4 s and so on up to 512 s,
     * then 900 s each time after that.
     */
    public long retryDelayMs = 1000;

    public final MutableLiveData<List<ProductDetails>> productDetailsLiveData = new MutableLiveData<>();

    /**
     * Fed both by the purchases query and by purchase-flow updates. postValue lets these callbacks
     * publish from any thread.
     */
    public final MutableLiveData<List<Purchase>> purchasesLiveData = new MutableLiveData<>();

    public BillingManager(Context context, AnalyticsLogger logger) {
        this.logger = logger;
        // The library requires enablePendingPurchases before build. This object is the purchases
        // listener, so flow results arrive in onPurchasesUpdated.
        this.billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();
        // The connection starts inside the constructor, so callbacks can fire before the caller
        // observes the LiveData. LiveData keeps the last value for observers that arrive later.
        this.billingClient.startConnection(this);
    }

    @Override
    public final void onBillingServiceDisconnected() {
        if (this.billingClient != null) {
            BillingClient billingClient = this.billingClient;
            if (billingClient != null) {
                // Reconnect with exponential backoff, capped at 15 minutes
                mainHandler.postDelayed(() -> {
                    // Reread when the delayed task runs, so a client cleared in the meantime is
                    // not reconnected.
                    BillingClient client = this.billingClient;
                    if (client != null) {
                        client.startConnection(this);
                    }
                }, this.retryDelayMs);
                // Doubled after scheduling, so the current attempt uses the old delay. Math.min
                // then holds the value at the cap.
                this.retryDelayMs = Math.min(this.retryDelayMs * 2, 900000);
            }
        }
    }

    @Override
    public final void onBillingSetupFinished(BillingResult billingResult) {
        // Code 0 is the library's OK result. Both queries need a live client.
        if (billingResult.getResponseCode() == 0 && this.billingClient != null) {
            // The backoff resets only here, so repeated disconnects without a successful setup
            // keep lengthening the wait.
            this.retryDelayMs = 1000;
            QueryProductDetailsParams build = QueryProductDetailsParams.newBuilder().setProductList(inAppProducts).build();
            this.billingClient.queryProductDetailsAsync(build, new ProductDetailsListener(this));
            BillingClient client = this.billingClient;
            if (client != null) {
                // Restores already-owned purchases through onQueryPurchasesResponse. It runs
                // alongside the details query, so the two LiveData may update in either order.
                client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), this);
            }
        } else if (billingResult.getResponseCode() == -1) {
            BillingClient client = this.billingClient;
            if (client != null) {
                client.startConnection(this);
            }
        } else {
            // Any other failure publishes empty lists.
            ArrayList<Purchase> arrayList = new ArrayList<>();
            this.purchasesLiveData.postValue(arrayList);
            this.productDetailsLiveData.postValue(new ArrayList<>());
        }
    }

    @Override
    public final void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        if (billingResult.getResponseCode() == 0) {
            // The flow's list replaces whatever the purchases query last posted.
            this.purchasesLiveData.postValue(list);
        } else {
            int responseCode = billingResult.getResponseCode();
            // Code 1 is a user cancel. It is logged as its own analytics event with no error text.
            if (responseCode == 1) {
                Log.w("PurchaseActionLogger", "logPurchaseFailure - Purchase cancelled by user");
                this.logger.handleEvent(new CyteriaEvent.Builder().setName("onPurchaseCancelled").build());
            } else {
                String str;
                // Turns the remaining codes into readable names for the log and the "error" extra.
                // Codes not listed, such as 5 or 6, become "Error".
                switch (responseCode) {
                    case -2:
                        str = "Feature Not Supported";
                        break;
                    case -1:
                        str = "Service Disconnected";
                        break;
                    case 2:
                        str = "Service Unavailable";
                        break;
                    case 3:
                        str = "Billing Unavailable";
                        break;
                    case 4:
                        str = "Item Unavailable";
                        break;
                    case 7:
                        str = "Item Already Owned";
                        break;
                    default:
                        str = "Error";
                        break;
                }
                Log.w("PurchaseActionLogger", "logPurchaseFailure - billing exception - " + str + ", code:" + responseCode);
                this.logger.handleEvent(new CyteriaEvent.Builder().setName("onPurchaseFailed").addExtra("error", str).build());
            }
            // After a cancel or failure, purchases are re-queried, so purchasesLiveData is
            // refreshed from the store query rather than left with the flow's result.
            if (this.billingClient != null) {
                this.billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), this);
            }
        }
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
        if (billingResult.getResponseCode() == 0) {
            this.purchasesLiveData.postValue(list);
        } else {
            // A failed query posts an empty list, so observers see no purchases instead of a stale
            // list.
            this.purchasesLiveData.postValue(new ArrayList<>());
        }
    }
}
