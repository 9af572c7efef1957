/*
 * Stand-in for Google Play Billing Library (2.x-4.x API), which no reachable registry serves.
 * Only the members the game calls. It has no store behind it: no purchase ever completes.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new StandIn(listener);
        }
    }

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract void endConnection();

    public abstract boolean isReady();

    public abstract void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener);

    public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

    public abstract void consumeAsync(ConsumeParams params, ConsumeResponseListener listener);

    public abstract Purchase.PurchasesResult queryPurchases(String skuType);

    /** The store that never sells: every purchase flow ends as cancelled by the user. */
    private static final class StandIn extends BillingClient {
        private final PurchasesUpdatedListener listener;
        private boolean ready = false;

        StandIn(PurchasesUpdatedListener listener) {
            this.listener = listener;
        }

        @Override public void startConnection(BillingClientStateListener stateListener) {
            ready = true;
            // like the library, the answer comes later on the main thread, not inside this call
            new Handler(Looper.getMainLooper()).post(
                    () -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
        }

        @Override public void endConnection() {
            ready = false;
        }

        @Override public boolean isReady() {
            return ready;
        }

        @Override public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
            List<SkuDetails> list = new ArrayList<>();
            for (String sku : params.skus) {
                // Every id is answered OK with details made from the id and type alone, at once
                // and on the calling thread, unlike the library, which asks the store
                // asynchronously.
                list.add(new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"" + params.type + "\"}"));
            }
            detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), list);
        }

        @Override public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            BillingResult cancelled = new BillingResult(BillingResponseCode.USER_CANCELED);
            // The listener hears the cancellation inside this call, before it returns, unlike the
            // library, which opens the store's purchase screen and reports through the listener
            // later.
            listener.onPurchasesUpdated(cancelled, null);
            return cancelled;
        }

        @Override public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
            // nothing was ever sold here, so there is nothing this store knows to consume
            consumeListener.onConsumeResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken);
        }

        @Override public Purchase.PurchasesResult queryPurchases(String skuType) {
            return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), new ArrayList<>());
        }
    }
}
