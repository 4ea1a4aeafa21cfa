/*
 * Plain data holders for one purchase record, which ties a device serial and uid to what the user
 * bought, with a canceled flag. The outer fields have no Gson key annotations, so Gson uses the
 * field names as keys. Only the nested purchase-details fields carry explicit key names.
 */
package com.cyteria.ixlanor.ai.plumbing.logic.billing.entities;

import com.google.gson.annotations.SerializedName;

/**
 * This entity represents a billing details purchase by a user/device
 */
public class Purchase {
    boolean canceled;
    String cyteriaSerial;
    String uid;
    UserPurchaseDetails purchase;
    ProductDetails productDetails;

    /**
     * Each field is pinned to a Gson key equal to its name, so renaming a field keeps the JSON
     * keys. PurchaseRequest extends this class to add a token and a signature.
     */
    public static class UserPurchaseDetails {
        @SerializedName("packageName")
        String packageName;
        @SerializedName("orderId")
        String orderId;
        @SerializedName("productId")
        String productId;
        @SerializedName("purchaseTime")
        long purchaseTime;

        public UserPurchaseDetails(String packageName, String orderId, String productId, long purchaseTime) {
            this.packageName = packageName;
            this.orderId = orderId;
            this.productId = productId;
            this.purchaseTime = purchaseTime;
        }
    }

    /**
     * Every value is stored as a String, including the micros amount, so callers must parse it to
     * get a number.
     */
    public static class ProductDetails {
        String productId;
        String type;
        String price;
        String priceAmountMicros; // Exact amount in micros.
        String priceCurrencyCode;
        String title;
        String description;

        public ProductDetails(String productId, String type, String price, String priceAmountMicros, String priceCurrencyCode, String title, String description) {
            this.productId = productId;
            this.type = type;
            this.price = price;
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
            this.title = title;
            this.description = description;
        }

        public String getProductId() {
            return productId;
        }
    }
}
