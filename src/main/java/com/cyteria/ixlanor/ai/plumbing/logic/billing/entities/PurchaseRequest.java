/*
 * Outgoing Gson payload for reporting a purchase. It bundles the device serial, uid, product
 * details, phone details, and the user's purchase extended with its token and signature. Every
 * field is pinned to an explicit JSON key, so renaming the Java fields leaves the wire format
 * unchanged. Everything except the phone details is fixed at construction.
 */
package com.cyteria.ixlanor.ai.plumbing.logic.billing.entities;

import com.google.gson.annotations.SerializedName;

public class PurchaseRequest {

    @SerializedName("cyteriaSerial")
    String _cyteriaSerial;    // Cyteria device serial
    /**
     * The key is "sku" even though the value is the full product details object, so readers of the
     * JSON must expect an object here, not a string.
     */
    @SerializedName("sku")
    Purchase.ProductDetails _productDetails; // Product details
    @SerializedName("purchase")
    PurchaseRequestDetails _purchase; // Purchase made by user
    @SerializedName("phoneDetails")
    PhoneDetailsEntity _phoneDetails;
    @SerializedName("uid")
    String _uid;

    public PurchaseRequest(String cyteriaSerial, Purchase.ProductDetails productDetails, PurchaseRequestDetails purchase, PhoneDetailsEntity phoneData, String uid) {
        _cyteriaSerial = cyteriaSerial;
        _productDetails = productDetails;
        _purchase = purchase;
        this._phoneDetails = phoneData;
        _uid = uid;
    }

    /**
     * Adds two keys to the four it inherits, so the serialized "purchase" object carries
     * packageName, orderId, productId, purchaseTime, purchaseToken and signature.
     */
    public static class PurchaseRequestDetails extends Purchase.UserPurchaseDetails {
        @SerializedName("purchaseToken")
        String _purchaseToken;
        @SerializedName("signature")
        String _signature;

        public PurchaseRequestDetails(String packageName, String orderId, String productId, long purchaseTime, String purchaseToken, String signature) {
            super(packageName, orderId, productId, purchaseTime);
            _purchaseToken = purchaseToken;
            _signature = signature;
        }
    }

    /**
     * Unlike the rest of the request, phone details can be changed after construction through the
     * setters below, up to the moment the request is serialized.
     */
    public static class PhoneDetailsEntity {
        @SerializedName("phoneId")
        private String _phoneId;
        @SerializedName("manufacturer")
        private String _manufacturer;
        @SerializedName("model")
        private String _model;
        /**
         * Kept as an int, so it serializes as a JSON number rather than a string.
         */
        @SerializedName("sdkVersion")
        private int _sdkVersion;

        public PhoneDetailsEntity(String phoneId, String manufacturer, String model, int sdkVersion) {
            _phoneId = phoneId;
            _manufacturer = manufacturer;
            _model = model;
            _sdkVersion = sdkVersion;
        }

        @Override
        public String toString() {
            // Builds a readable dump with quoted strings and the raw SDK number, for example
            // PhoneDetailsEntity{_phoneId='p1', _manufacturer='m', _model='x', _sdkVersion=30}.
            return "PhoneDetailsEntity{" +
                    "_phoneId='" + _phoneId + '\'' +
                    ", _manufacturer='" + _manufacturer + '\'' +
                    ", _model='" + _model + '\'' +
                    ", _sdkVersion=" + _sdkVersion +
                    '}';
        }

        public void setManufacturer(String manufacturer) {
            this._manufacturer = manufacturer;
        }

        public void setModel(String model) {
            this._model = model;
        }

        public void setPhoneId(String phoneId) {
            this._phoneId = phoneId;
        }

        public void setSdkVersion(int sdkVersion) {
            this._sdkVersion = sdkVersion;
        }
    }
}
