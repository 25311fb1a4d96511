/*
 * Stand-in for the Play Billing client (com.android.billingclient.api), which no registry here
 * serves. It talks to no store: the connection always comes up, and every query answers that
 * nothing was bought.
 */
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
