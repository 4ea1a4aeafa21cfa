/*
 * Handles the reply to the POST that registers a purchased warranty with the backend. On success
 * it logs the order and sends an "onPurchaseSuccess" analytics event with the product's title, id,
 * order id, price, uid and device serial. It then calls fetchWarranty again with the same uid,
 * token and snapshot, so the list is rebuilt from the server. On failure it publishes the entries
 * WarrantyCallback had already built, as a success, so the screen leaves its pending state.
 */
package app.billing;

import android.util.Log;

import app.analytics.AnalyticsLogger;

import com.ai.t.network.NetworkCallback;
import com.ai.t.network.RestError;
import com.ai.t.network.RestResponse;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;
import com.cyteria.ixlanor.ai.plumbing.logic.billing.entities.PurchaseResponse;

import java.util.ArrayList;
import java.util.List;

public final class PurchaseCallback
        implements NetworkCallback<PurchaseResponse> {
    public final ProductDetails productDetails;
    public final Purchase purchase;
    public final String uid;
    /**
     * Entries WarrantyCallback built from the server reply before it started this registration;
     * they are shown as they are if the registration fails.
     */
    public final List<WarrantyEntry> warranties;
    public final PurchaseSnapshot snapshot;
    public final String authToken ;
    public final WarrantyViewModel viewModel;

    public PurchaseCallback(WarrantyViewModel warrantyViewModel, ArrayList<WarrantyEntry> list, ProductDetails productDetails, String string, Purchase purchase, String string2, PurchaseSnapshot purchaseSnapshot) {
        this.viewModel = warrantyViewModel;
        this.warranties = list;
        this.productDetails = productDetails;
        this.uid = string;
        this.purchase = purchase;
        this.authToken  = string2;
        this.snapshot = purchaseSnapshot;
    }

    @Override
    public final boolean onNetFinished(RestResponse<PurchaseResponse> restResponse) {
        WarrantyViewModel warrantyViewModel = this.viewModel;
        AnalyticsLogger analyticsLogger = warrantyViewModel.analytics;
        String orderId = this.purchase.getOrderId();
        ProductDetails productDetails = this.productDetails;
        String details = String.valueOf(productDetails);
        String uid = this.uid;
        Log.d("PurchaseActionLogger", "logPurchaseSuccess - " + details + ",\nuid: " + uid + ", S/N: " + analyticsLogger.serialNumber + ", orderId: " + orderId);
        // Only one-time offers carry a formatted price; other products log the fixed text instead.
        String price = productDetails.getOneTimePurchaseOfferDetails() != null ? productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice() : "price not available";
        analyticsLogger.handleEvent(new CyteriaEvent.Builder().setName("onPurchaseSuccess").addExtra("name", productDetails.getTitle()).addExtra("productId", productDetails.getProductId()).addExtra("order_id", orderId).addExtra("price", price).addExtra("uid", uid).addExtra("serial_number", analyticsLogger.serialNumber).addExtra("timestamp", System.currentTimeMillis()).build());
        // The new fetch first posts a pending Resource and then a GET; if the server now lists
        // this SKU, WarrantyCallback no longer takes the registration branch for it.
        warrantyViewModel.fetchWarranty(uid, this.authToken , this.snapshot);
        return false;
    }

    @Override
    public final boolean onNetError(RestError restError) {
        WarrantyViewModel warrantyViewModel = this.viewModel;
        // This list has no entry for the purchase that failed to register, and it replaces the
        // pending Resource posted by fetchWarranty.
        warrantyViewModel.warrantyLiveData.postValue(Resource.success(this.warranties));
        return false;
    }
}
