/*
 * Stand-in for Google Play Billing Library (2.x-4.x API), which no reachable registry serves.
 * Only the members the game calls. It has no store behind it: no purchase ever completes.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String originalJson;

    public SkuDetails(String jsonSkuDetails) {
        originalJson = jsonSkuDetails;
    }

    public String getSku() {
        try {
            return new JSONObject(originalJson).optString("productId");
        } catch (JSONException e) {
            return "";
        }
    }

    @Override
    public String toString() {
        return "SkuDetails: " + originalJson;
    }
}
