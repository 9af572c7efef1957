/*
 * Stand-in for the Unity Ads SDK (3.x API), which no reachable registry serves.
 * Only the members the game calls. There is no ad network behind it: no ad is ever ready or shown.
 */
package com.unity3d.ads;

import android.app.Activity;

public final class UnityAds {
    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED, SHOW_ERROR }

    private static IUnityAdsListener listener;

    public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener) {
        listener = adsListener;
    }

    /** No ad is ever filled. */
    public static boolean isReady() {
        return false;
    }

    public static void show(Activity activity, String placementId) {
        if (listener != null) {
            listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "no ad for " + placementId);
        }
    }
}
