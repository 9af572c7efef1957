/*
 * Stand-in for the Unity Ads SDK (3.x API), which no reachable registry serves.
 * Only the members the game calls. There is no ad network behind it: no ad is ever ready or shown.
 */
package com.unity3d.ads.metadata;

import android.content.Context;

public class MediationMetaData {
    private int ordinal;

    public MediationMetaData(Context context) {
    }

    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    public void commit() {
    }
}
