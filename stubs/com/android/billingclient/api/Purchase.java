package com.android.billingclient.api;

import java.util.List;

/**
 * Stands in for Google Play Billing's Purchase. The stand-in store never has one; the getters are
 * the ones the app reads.
 */
public abstract class Purchase {
    public abstract List<String> getProducts();

    /** 1 purchased, 2 pending. */
    public abstract int getPurchaseState();

    public abstract String getPackageName();

    public abstract String getOrderId();

    public abstract long getPurchaseTime();

    public abstract String getPurchaseToken();

    public abstract String getSignature();
}
