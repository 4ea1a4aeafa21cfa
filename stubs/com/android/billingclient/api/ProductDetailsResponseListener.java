package com.android.billingclient.api;

import java.util.List;

/**
 * Stands in for Google Play Billing's ProductDetailsResponseListener.
 */
public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetails);
}
