/*
 * Turns the server's warranty list for a user into WarrantyEntry items and reconciles it with the
 * device's purchases of two warranty SKUs. For each such purchase it either posts it to the server
 * for registration, consumes it, or adds a local pending entry. Only when no asynchronous step is
 * started does it publish the entries itself. Registration continues in PurchaseCallback, which
 * fetches again, so a purchased SKU can pass through GET, POST, GET, then consume.
 */
package app.billing;

import android.os.Build;

import app.auth.AuthRetryCallbacks;
import app.callback.CallbackDispatcher;
import app.settings.prefs.AppSettings;

import com.ai.t.network.NetworkCallback;
import com.ai.t.network.NetworkManager;
import com.ai.t.network.RestError;
import com.ai.t.network.RestRequest;
import com.ai.t.network.RestResponse;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.cyteria.ixlanor.ai.plumbing.logic.billing.entities.PurchaseRequest;
import com.cyteria.ixlanor.ai.plumbing.logic.billing.entities.PurchaseResponse;
import com.cyteria.ixlanor.ai.plumbing.net.entities.warranty.WarrantyResponse;
import com.cyteria.ixlanor.ai.plumbing.net.entities.warranty.WarrantyResponseList;
import com.cyteria.ixlanor.ai.plumbing.user.UserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class WarrantyCallback
        implements NetworkCallback<WarrantyResponseList> {
    public final PurchaseSnapshot snapshot;
    public final WarrantyViewModel viewModel;
    public final String uid;
    public final String token;

    public WarrantyCallback(PurchaseSnapshot purchaseSnapshot, WarrantyViewModel warrantyViewModel, String string, String string2) {
        this.viewModel = warrantyViewModel;
        this.snapshot = purchaseSnapshot;
        this.uid = string;
        this.token = string2;
    }

    @Override
    public final boolean onNetError(RestError restError) {
        // A Throwable carried by the error is kept as is; anything else becomes a generic
        // RuntimeException. Posting an error Resource ends the pending state and lets the
        // connectivity observer retry later.
        Throwable throwable = restError.getResponseObj() instanceof Throwable ? (Throwable) restError.getResponseObj() : new RuntimeException("Failed to fetch products from backend");
        WarrantyViewModel warrantyViewModel = this.viewModel;
        Resource resource = new Resource(0);
        resource.error = throwable;
        warrantyViewModel.warrantyLiveData.postValue(resource);
        return false;
    }

    @Override
    public final boolean onNetFinished(RestResponse<WarrantyResponseList> restResponse) {
        WarrantyResponseList warrantyResponseList = (WarrantyResponseList) restResponse.getResponseObj();
        String uid = this.uid;
        String token = this.token;
        WarrantyViewModel viewModel = this.viewModel;
        // Indexes the responses by product id for the lookup below. If two responses share a
        // product id, the later one wins here, while the entries list still keeps both.
        HashMap<String, WarrantyResponse> hashMap = new HashMap<>();
        for (WarrantyResponse warrantyResponse : warrantyResponseList) {
            hashMap.put(warrantyResponse.getProduct().getProductId(), warrantyResponse);
        }
        // Every server response becomes an entry with status 1.
        ArrayList<WarrantyEntry> entries = new ArrayList<>();
        for (WarrantyResponse warrantyResponse : warrantyResponseList) {
            String productId = warrantyResponse.getProduct().getProductId();
            String cyteriaSerial = warrantyResponse.getCyteriaSerial();
            warrantyResponse.getUid();
            String orderId = warrantyResponse.getOrderId();
            long timestamp = warrantyResponse.getTimestamp();
            entries.add(new WarrantyEntry(productId, cyteriaSerial, orderId, timestamp, 1));
        }
        PurchaseSnapshot purchaseSnapshot = this.snapshot;
        // stays true unless a request or a consume is started that will publish the result later
        boolean bl = true;
        // Worked case: the server lists gold only, and the device has gold purchased (state 1) and
        // silver pending (state 2). Gold is registered and purchased, so it is consumed and bl
        // turns false. Silver is unregistered but not in state 1, so it falls to the pending
        // branch and gets a status 2 entry. Nothing is posted here.
        for (Purchase purchase : purchaseSnapshot.purchasesBySku.values()) {
            String sku = null;
            if (purchase.getProducts().size() > 0) {
                sku = purchase.getProducts().get(0);
            }
            // Purchases of any other product are ignored.
            if (sku == null || !(sku.equals("cyteria.inwall.warranty.gold") || sku.equals("cyteria.inwall.warranty.silver"))) continue;
            WarrantyResponse registered = hashMap.get(sku);
            Map<String, ProductDetails> map = purchaseSnapshot.productDetailsBySku;
            AppSettings appSettings = viewModel.preferences;
            // State 1 is PURCHASED in the billing library, so an owned SKU the server does not yet
            // list gets registered. Without loaded product details it is skipped, and bl is left
            // as it was.
            if (registered == null && purchase.getPurchaseState() == 1) {
                ProductDetails productDetails = map.get(sku);
                if (productDetails == null) continue;
                PurchaseCallback purchaseCallback = new PurchaseCallback(viewModel, entries, productDetails, uid, purchase, token, purchaseSnapshot);
                ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
                String string = productDetails.getProductId();
                String string2 = productDetails.getProductType();
                // Without one-time offer details, the request carries price "-1", micros "-1" and
                // currency "NONE".
                String string3 = offerDetails == null ? "-1" : offerDetails.getFormattedPrice();
                String string4 = offerDetails != null ? "" + offerDetails.getPriceAmountMicros() : "-1";
                String string5 = offerDetails == null ? "NONE" : offerDetails.getPriceCurrencyCode();
                String string6 = productDetails.getTitle();
                com.cyteria.ixlanor.ai.plumbing.logic.billing.entities.Purchase.ProductDetails requestProductDetails = new com.cyteria.ixlanor.ai.plumbing.logic.billing.entities.Purchase.ProductDetails(string, string2, string3, string4, string5, string6, productDetails.getDescription());
                String string7 = purchase.getPackageName();
                String string8 = purchase.getOrderId();
                String purchasedSku = purchase.getProducts().get(0);
                long l = purchase.getPurchaseTime();
                String string9 = purchase.getPurchaseToken();
                String string10 = purchase.getSignature();
                PurchaseRequest.PurchaseRequestDetails purchaseRequestDetails = new PurchaseRequest.PurchaseRequestDetails(string7, string8, purchasedSku, l, string9, string10);
                // Device data sent with the registration: the analytics user id, manufacturer,
                // model and SDK level.
                PurchaseRequest.PhoneDetailsEntity phoneDetailsEntity = new PurchaseRequest.PhoneDetailsEntity(viewModel.analytics.userId, Build.MANUFACTURER, Build.MODEL, Build.VERSION.SDK_INT);
                PurchaseRequest purchaseRequest = new PurchaseRequest(viewModel.analytics.serialNumber, requestProductDetails, purchaseRequestDetails, phoneDetailsEntity, uid);
                // POST to the same per-user path the GET uses, with the bearer token; the response
                // reaches purchaseCallback through AuthRetryCallbacks.TokenRefreshCallback.
                RestRequest request = RestRequest.createRequestBuilder(PurchaseResponse.class).setHttpMethod("POST").setBaseUrl(UserService.getFunctionsBaseUrl()).setResUrl("warranty/" + uid + "/").addHeader("Authorization", "Bearer " + token).addHeader("Content-Type", "Application/json").setJsonObjectBody(purchaseRequest).addCallback(new AuthRetryCallbacks.TokenRefreshCallback<>(purchaseCallback)).build();
                NetworkManager.getInstance().sendRequestAsync(request);
                bl = false;
                continue;
            }
            // Here the SKU is already on the server list and owned, so its purchase token is
            // consumed through the billing client. The CallbackDispatcher gets the same entries
            // list, which later iterations may still extend.
            if (purchase.getPurchaseState() == 1) {
                CallbackDispatcher consumeListener = new CallbackDispatcher(6, viewModel, entries);
                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                viewModel.billingManager.billingClient.consumeAsync(consumeParams, consumeListener);
                bl = false;
                continue;
            }
            // State 2 is PENDING. Such purchases are listed only locally, with status 2 and the
            // connected device's serial.
            if (purchase.getPurchaseState() != 2) continue;
            ProductDetails productDetails = map.get(sku);
            if (productDetails != null) {
                productDetails.getTitle();
            }
            // A pending entry takes its serial from the analytics logger, not from the server, and
            // uses the purchase's order id and time.
            String serialNumber = viewModel.analytics.serialNumber;
            String orderId = purchase.getOrderId();
            long l = purchase.getPurchaseTime();
            // A pending SKU the server already lists ends up with both its status 1 entry and this
            // status 2 one.
            entries.add(new WarrantyEntry(sku, serialNumber, orderId, l, 2));
        }
        // When a registration or consume was started, nothing is posted here and the pending
        // Resource from fetchWarranty stays in place.
        if (bl) {
            viewModel.warrantyLiveData.postValue(Resource.success(entries));
        }
        return true;
    }
}
