/*
 * Stand-in for Google Play Billing Library (2.x-4.x API), which no reachable registry serves.
 * Only the members the game calls. It has no store behind it: no purchase ever completes.
 */
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
