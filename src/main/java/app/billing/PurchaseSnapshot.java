/*
 * Pairs the current purchases and product details, each map keyed by product id, as one value that
 * PurchaseLiveData publishes and fetchWarranty receives.
 */
package app.billing;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.io.Serializable;
import java.util.Map;

public final class PurchaseSnapshot implements Serializable {
    public Map<String, Purchase> purchasesBySku;
    public Map<String, ProductDetails> productDetailsBySku;

    public PurchaseSnapshot() {
        throw null;
    }

    public PurchaseSnapshot(int i) {
    }
}
