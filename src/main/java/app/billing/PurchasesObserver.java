/*
 * Feeds PurchaseLiveData from two sources, told apart by kind: a purchase list and a
 * product-details list. Each list is turned into a map keyed by product id and stored on the
 * target. A PurchaseSnapshot of both maps is set only once both have arrived. A purchase update
 * always publishes, while a details update publishes only when its map differs from the stored
 * one, so an unchanged catalogue does not start another warranty fetch downstream.
 */
package app.billing;

import androidx.lifecycle.Observer;

import app.billing.WarrantyViewModel.PurchaseLiveData;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PurchasesObserver
        implements Observer {
    // 0: purchases update, otherwise: product details update
    public final int kind;
    public final PurchaseLiveData target;

    public PurchasesObserver(PurchaseLiveData purchaseLiveData, int kind) {
        this.kind = kind;
        this.target = purchaseLiveData;
    }

    @Override
    public final void onChanged(Object object) {
        PurchaseLiveData purchaseLiveData = this.target;
        switch (this.kind) {
            case 0: {
                List<Purchase> list = (List<Purchase>) object;
                HashMap<String, Purchase> hashMap = new HashMap<>();
                // Only the first product of each purchase is used as the key. A purchase with no
                // products is skipped, and when two purchases share a first product the later one
                // in the list wins.
                for (Purchase purchase : list) {
                    if (purchase.getProducts().size() <= 0) continue;
                    hashMap.put(purchase.getProducts().get(0), purchase);
                }
                // Stored even when details are still missing, so a later details update can pair
                // with it.
                purchaseLiveData.purchaseMap = hashMap;
                HashMap<String, ProductDetails> productDetailsMap = purchaseLiveData.productDetailsMap;
                if (productDetailsMap != null) {
                    PurchaseSnapshot purchaseSnapshot = new PurchaseSnapshot(0);
                    purchaseSnapshot.purchasesBySku = hashMap;
                    purchaseSnapshot.productDetailsBySku = productDetailsMap;
                    purchaseLiveData.setValue(purchaseSnapshot);
                }
                return;
            }
            default: {
                List<ProductDetails> list = (List<ProductDetails>) object;
                HashMap<String, ProductDetails> hashMap = new HashMap<>();
                for (ProductDetails productDetails : list) {
                    hashMap.put(productDetails.getProductId(), productDetails);
                }
                Map<String, ProductDetails> productDetailsMap = purchaseLiveData.productDetailsMap;
                // Map equality compares keys and ProductDetails values; for example, a repeated
                // identical details list gives equals true, and nothing is stored or published.
                if (productDetailsMap == null || !productDetailsMap.equals(hashMap)) {
                    purchaseLiveData.productDetailsMap = hashMap;
                    HashMap<String, Purchase> purchaseMap = purchaseLiveData.purchaseMap;
                    if (purchaseMap != null) {
                        PurchaseSnapshot purchaseSnapshot = new PurchaseSnapshot(0);
                        purchaseSnapshot.purchasesBySku = purchaseMap;
                        purchaseSnapshot.productDetailsBySku = hashMap;
                        purchaseLiveData.setValue(purchaseSnapshot);
                    }
                }
                return;
            }
        }
    }
}
