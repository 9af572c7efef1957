/*
 * Stand-in for the Unity Ads SDK (3.x API), which no reachable registry serves.
 * Only the members the game calls. There is no ad network behind it: no ad is ever ready or shown.
 */
package com.unity3d.ads;

public interface IUnityAdsListener {
    void onUnityAdsReady(String placementId);

    void onUnityAdsStart(String placementId);

    void onUnityAdsFinish(String placementId, UnityAds.FinishState result);

    void onUnityAdsError(UnityAds.UnityAdsError error, String message);
}
