/*
 * Receives the product-details query that BillingManager starts on setup and posts the details
 * into that manager's productDetailsLiveData. It posts an empty list when the response code is not
 * 0.
 */
package billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public final class ProductDetailsListener implements ProductDetailsResponseListener {
    public final BillingManager billing;

    public ProductDetailsListener(BillingManager billingManager) {
        this.billing = billingManager;
    }

    @Override
    public final void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
        if (billingResult.getResponseCode() == 0) {
            // postValue works from whichever thread delivers this callback.
            this.billing.productDetailsLiveData.postValue(list);
        } else {
            this.billing.productDetailsLiveData.postValue(new ArrayList<>());
        }
    }
}
