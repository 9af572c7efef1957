/*
 * Stand-in for the Unity Ads SDK (3.x API), which no reachable registry serves.
 * Only the members the game calls. There is no ad network behind it: no ad is ever ready or shown.
 */
package com.unity3d.ads.metadata;

import android.content.Context;

public class PlayerMetaData {
    private String serverId;

    public PlayerMetaData(Context context) {
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void commit() {
    }
}
