// Stand-in for the TopOn/Taku ad SDK (com.anythink): plain, no real ads.
package com.anythink.core.api;

import android.content.Context;

/** Nothing to set up: no network is used and no ad is fetched. */
public class ATSDK {
    public static void setNetworkLogDebug(boolean debug) {
    }

    /**
     * Does nothing here; the real init sets up the SDK with these keys.
     */
    public static void init(Context context, String appId, String appKey) {
    }
}
