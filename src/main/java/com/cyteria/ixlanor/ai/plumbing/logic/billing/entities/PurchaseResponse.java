/*
 * Read-only Gson target for a purchase reply: product details under the key "sku" plus the uid,
 * exposed only through getters, with no constructor or setters.
 */
package com.cyteria.ixlanor.ai.plumbing.logic.billing.entities;

import com.google.gson.annotations.SerializedName;

public class PurchaseResponse {
    @SerializedName("sku")
    private Purchase.ProductDetails _productDetails; // Product details
    @SerializedName("uid")
    private String _uid;

    public Purchase.ProductDetails getProductDetails() {
        return _productDetails;
    }

    public String getUid() {
        return _uid;
    }
}
