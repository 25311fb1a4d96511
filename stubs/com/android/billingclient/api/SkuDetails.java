/*
 * Stand-in for the Play Billing client's SkuDetails (com.android.billingclient.api), which no
 * registry here serves: the product a purchase flow is for, read from its JSON.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    public SkuDetails(String jsonSkuDetails) throws JSONException {
        new JSONObject(jsonSkuDetails);
    }
}
