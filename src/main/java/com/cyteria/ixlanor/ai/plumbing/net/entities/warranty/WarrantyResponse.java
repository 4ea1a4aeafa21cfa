/*
 * Read-only warranty record filled by Gson from JSON: a user id, a Purchase.ProductDetails, a
 * serial, an order id and a timestamp. It has no constructor or setter, so its values come only
 * from deserialization.
 */
package com.cyteria.ixlanor.ai.plumbing.net.entities.warranty;

import com.google.gson.annotations.SerializedName;
import com.cyteria.ixlanor.ai.plumbing.logic.billing.entities.Purchase;

public class WarrantyResponse {
    @SerializedName("uid")
    private String _uid;
    @SerializedName("product")
    private Purchase.ProductDetails _product;
    @SerializedName("serial")
    private String _serial;
    @SerializedName("orderId")
    private String _orderId;
    @SerializedName("timestamp")
    private long _timestamp;

    public Purchase.ProductDetails getProduct() {
        return _product;
    }

    public String getOrderId() {
        return _orderId;
    }

    public long getTimestamp() {
        return _timestamp;
    }

    public String getUid() {
        return _uid;
    }

    /**
     * Returns the value read from the "serial" key.
     */
    public String getCyteriaSerial() {
        return _serial;
    }
}
