package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

/**
 * Stands in for Google Play Billing's BillingClient (com.android.billingclient, billing 5+), which
 * is not served here. build() gives a client that behaves like a store where nothing was bought:
 * see {@link NothingBoughtStore}. Only the members the app calls are declared.
 */
public abstract class BillingClient {

    /** Response codes the app and this stand-in use. */
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener);

    public abstract void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener);

    public abstract void consumeAsync(ConsumeParams params, ConsumeResponseListener listener);

    public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new NothingBoughtStore(listener);
        }
    }
}
