package com.android.billingclient.api;

/**
 * Tests only: the answers a store that was paid would hand the game. The billing stand-in itself
 * never sells; a test that wants a paid purchase hands these to the game's
 * PurchasesUpdatedListener and ConsumeResponseListener itself.
 */
public final class PaidStore {
	private PaidStore() {
	}

	/** The store's "OK". */
	public static BillingResult ok() {
		return new BillingResult(BillingClient.BillingResponseCode.OK);
	}

	/** A purchased, not yet consumed product, as the store reports it. */
	public static Purchase purchased(String productId, String token) {
		return new Purchase("{\"orderId\":\"GPA.0000-" + token + "\",\"productId\":\"" + productId
				+ "\",\"purchaseState\":0,\"purchaseToken\":\"" + token + "\",\"acknowledged\":false}", "signature-" + token);
	}
}
