// Stand-in for the TopOn/Taku ad SDK (com.anythink): plain, no real ads.
package com.anythink.core.api;

import java.util.UUID;

/** One loaded ad: its placement, a fixed eCPM and its own request and show ids. */
public class ATAdInfo {
    private final String placementId;
    private final String requestId = UUID.randomUUID().toString();
    private final String showId = UUID.randomUUID().toString();

    public ATAdInfo(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getShowId() {
        return showId;
    }

    /**
     * Fixed at 10 here; the real SDK reports each ad's own eCPM.
     */
    public double getEcpm() {
        return 10.0;
    }

    public String getNetworkName() {
        return "";
    }

    public int getNetworkFirmId() {
        return 0;
    }
}
