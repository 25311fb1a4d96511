/*
 * Stand-in for the Play Billing client (com.android.billingclient.api), which no registry here
 * serves. It talks to no store: the connection always comes up, every query answers that
 * nothing was bought (unless a test set a one-time purchase with setPurchases), and a purchase
 * flow ends with nothing bought.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int SERVICE_DISCONNECTED = -1;

        private BillingResponseCode() {
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static final List<Purchase> inappPurchases = new ArrayList<>();
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    /** For tests only: the one-time purchases that later INAPP queries answer (none to clear them). */
    public static void setPurchases(Purchase... purchases) {
        inappPurchases.clear();
        inappPurchases.addAll(Arrays.asList(purchases));
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void endConnection() {
        ready = false;
    }

    /** The flow shows no store page: the listener hears that it ended with nothing bought. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "");
        }
        if (listener != null) {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), Collections.emptyList());
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /** No subscriptions; the one-time purchases a test set, if any. */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        int code = ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
        responseListener.onQueryPurchasesResponse(new BillingResult(code, ""),
                ready && SkuType.INAPP.equals(skuType) ? new ArrayList<>(inappPurchases) : Collections.emptyList());
    }
}
