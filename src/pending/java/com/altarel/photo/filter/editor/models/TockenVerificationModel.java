package com.altarel.photo.filter.editor.models;

public class TockenVerificationModel extends Base {

    @i5.c_2(value = "body")
    private PurchaseReceipt body;

    public TockenVerificationModel() {
    }

    /**
     * Does nothing until a body exists, so an order id set before that is dropped.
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
     * Inner, non-static receipt. All times are in milliseconds.
     */
    public class PurchaseReceipt {

        @i5.c_2(value = "kind")
        private String kind;
        @i5.c_2(value = "purchaseTimeMillis")
        private long purchaseTimeMillis;
        @i5.c_2(value = "startTimeMillis")
        private long startTimeMillis;
        @i5.c_2(value = "expiryTimeMillis")
        private long expiryTimeMillis;
        @i5.c_2(value = "autoRenewing")
        private boolean autoRenewing;
        @i5.c_2(value = "priceCurrencyCode")
        private String priceCurrencyCode;
        @i5.c_2(value = "priceAmountMicros")
        private long priceAmountMicros;
        @i5.c_2(value = "countryCode")
        private String countryCode;
        @i5.c_2(value = "developerPayload")
        private String developerPayload;
        @i5.c_2(value = "paymentState")
        private int paymentState;
        @i5.c_2(value = "purchaseState")
        private int purchaseState;
        @i5.c_2(value = "cancelReason")
        private int cancelReason;
        @i5.c_2(value = "userCancellationTimeMillis")
        private long userCancellationTimeMillis;
        @i5.c_2(value = "orderId")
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
