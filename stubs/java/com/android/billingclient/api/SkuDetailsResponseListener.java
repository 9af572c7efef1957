/*
 * Stand-in for Google Play Billing Library (2.x-4.x API), which no reachable registry serves.
 * Only the members the game calls. It has no store behind it: no purchase ever completes.
 */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
