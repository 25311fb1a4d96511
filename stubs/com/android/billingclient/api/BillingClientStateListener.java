/*
 * Stand-in for the Play Billing client (com.android.billingclient.api), which no registry here
 * serves. It talks to no store: the connection always comes up, and every query answers that
 * nothing was bought.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
