/*
 * Gson model of a purchase-token check whose body is a receipt: kind, purchase, start and expiry
 * times in milliseconds, auto-renew flag, price and country, payment, purchase and cancel states,
 * and an order id. Callers read the receipt through getBody, and setOrderId attaches an order id
 * to it after parsing.
 */
package com.altarel.photo.filter.editor.models;

public class TockenVerificationModel extends Base {

    @com.google.gson.annotations.SerializedName(value = "body")
    private PurchaseReceipt body;

    public TockenVerificationModel() {
    }

    /**
     * Does nothing when the body is null, so the id is silently dropped. Reading it back needs a
     * body, as in setOrderId followed by getBody().getOrderId().
     */
    public void setOrderId(String orderId) {
        if (body != null) {
            body.setOrderId(orderId);
        }
    }

    public PurchaseReceipt getBody() {
        return body;
    }

    /**
     * An inner, non-static class, so each receipt is tied to an enclosing model instance.
     */
    public class PurchaseReceipt {

        @com.google.gson.annotations.SerializedName(value = "kind")
        private String kind;
        @com.google.gson.annotations.SerializedName(value = "purchaseTimeMillis")
        private long purchaseTimeMillis;
        @com.google.gson.annotations.SerializedName(value = "startTimeMillis")
        private long startTimeMillis;
        @com.google.gson.annotations.SerializedName(value = "expiryTimeMillis")
        private long expiryTimeMillis;
        @com.google.gson.annotations.SerializedName(value = "autoRenewing")
        private boolean autoRenewing;
        @com.google.gson.annotations.SerializedName(value = "priceCurrencyCode")
        private String priceCurrencyCode;
        /**
         * The price in millionths of the currency unit, so 1990000 stands for 1.99 in
         * priceCurrencyCode.
         */
        @com.google.gson.annotations.SerializedName(value = "priceAmountMicros")
        private long priceAmountMicros;
        @com.google.gson.annotations.SerializedName(value = "countryCode")
        private String countryCode;
        @com.google.gson.annotations.SerializedName(value = "developerPayload")
        private String developerPayload;
        @com.google.gson.annotations.SerializedName(value = "paymentState")
        private int paymentState;
        @com.google.gson.annotations.SerializedName(value = "purchaseState")
        private int purchaseState;
        @com.google.gson.annotations.SerializedName(value = "cancelReason")
        private int cancelReason;
        @com.google.gson.annotations.SerializedName(value = "userCancellationTimeMillis")
        private long userCancellationTimeMillis;
        @com.google.gson.annotations.SerializedName(value = "orderId")
        private String orderId;

        public PurchaseReceipt() {
        }

        public String getKind() {
            return kind;
        }

        public long getExpiryTimeMillis() {
            return expiryTimeMillis;
        }

        public boolean isAutoRenewing() {
            return autoRenewing;
        }

        public int getPaymentState() {
            return paymentState;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public String getOrderId() {
            return orderId;
        }
    }


}
