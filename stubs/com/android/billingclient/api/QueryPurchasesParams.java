package com.android.billingclient.api;

/**
 * Stands in for Google Play Billing's QueryPurchasesParams: the product type of a purchase query.
 * The stand-in store owns nothing of any type, so the type is not kept.
 */
public final class QueryPurchasesParams {
    QueryPurchasesParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        Builder() {
        }

        public Builder setProductType(String productType) {
            return this;
        }

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams();
        }
    }
}
