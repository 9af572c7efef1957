/*
 * Wraps the Play Billing client for in-app products and reports each stage to a single Callback.
 * The constructor connects and signals onInit once setup succeeds; asyncGetReadyToBuy then fetches
 * SkuDetails, which the caller hands to asyncLaunchFlow to open the purchase screen. Results
 * arrive in onPurchasesUpdated, which sends each completed purchase through handlePurchase to be
 * consumed, and onConsumeResponse reports success using the purchase kept in curPurchase. resume
 * repeats the consume step for purchases left unacknowledged, and dispose closes the connection.
 */
package com.prinolor.iap3;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

public class BillingModule implements PurchasesUpdatedListener, ConsumeResponseListener {

    BillingClient billingClient = null;
    Activity callActivity = null;
    Callback callBack = null;
    /**
     * Holds the purchase most recently sent to consumeAsync, because the consume callback only
     * receives a token and onSuccess needs the whole Purchase.
     */
    private Purchase curPurchase = null;

    //생성자
    public BillingModule(Activity activity, Callback callback) {
        // Passing this as the listener routes every purchase result to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        //-----------------------------------------------------------------------
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only a successful setup reaches the callback, so onInit is only ever called with
                // OK; other setup codes and disconnects produce no callback.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    callBack.onInit(BillingClient.BillingResponseCode.OK);
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        //-----------------------------------------------------------------------



        callActivity = activity;
        callBack = callback;
    }

    public void dispose() {
        billingClient.endConnection();
    }

    //구매 가능한 아이템 목록을 얻음
    public void asyncGetReadyToBuy(List<String> listSku) {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // Only one-time in-app products are queried, not subscriptions.
        params.setSkusList(listSku).setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    // The result code is not checked here, so the list is forwarded exactly as the
                    // client delivers it.
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // Process the result.
                        callBack.onBillingModulesIsReady(skuDetailsList);
                    }
                });
    }

    //디테일 가격표를 이용하여 상품을 구매 처리함
    public int asyncLaunchFlow(SkuDetails skuDetails) {
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        // The returned code only says whether the purchase screen could be opened; the purchase
        // outcome arrives later in onPurchasesUpdated.
        BillingResult billingResult = billingClient.launchBillingFlow(callActivity, billingFlowParams);
        int responseCode = billingResult.getResponseCode();
        return responseCode;
    }

    //영수증을 처리함
    void handlePurchase(Purchase purchase) {
        // Pending or unspecified purchases are skipped here and get no callback.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }
        curPurchase = purchase;
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        // Consuming lets the same product be bought again, and the result comes back to
        // onConsumeResponse.
        billingClient.consumeAsync(consumeParams, this);
    }

    //콜백
    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
                                   List<Purchase> purchases) {
        final int responseCode = billingResult.getResponseCode();
        // Any other code, or OK with a null list, goes to onFailure; for example a user cancelling
        // reports the cancel code, and OK with no list reports OK itself as a failure.
        if (responseCode == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            // Handle the success of the purchase flow.
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else {
            callBack.onFailure(responseCode);
        }
    }

    //문제가 발생한 아이템이 있다면 처리함
    public void resume(String type) {
        // When the client is not connected this does nothing.
        if (billingClient.isReady() ) {
            Purchase.PurchasesResult pr = billingClient.queryPurchases(type);
            List<Purchase> purchases = pr.getPurchasesList();
            for (Purchase purchase : purchases) {
                // Consumed purchases count as acknowledged, so this picks up purchases that were
                // bought but never consumed.
                if (!purchase.isAcknowledged() && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    handlePurchase(purchase);
                }
            }
        }
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {

        int responseCode = billingResult.getResponseCode();
        // A failed consume is not reported to the callback.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            callBack.onSuccess(curPurchase);
        }

    }

    public interface Callback {
        void onInit(int ResponseCode);
        //새로운 구매 가능한 아이템 정보를 수신하면 호출됨
        void onBillingModulesIsReady(List<SkuDetails> skuDetails);
        //아이템 구매에 성공한 경우 호출됨
        void onSuccess(Purchase purchase);
        //아이템 구매에 실패한 경우 호출됨
        void onFailure(int responedCode);
    }
}
