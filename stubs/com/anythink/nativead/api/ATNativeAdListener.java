// Stand-in for the TopOn/Taku ad SDK (com.anythink): plain, no real ads.
package com.anythink.nativead.api;

import com.anythink.core.api.ATAdInfo;

/** Show and click of the ad rendered in an ATNativeAdView (the app binds it by reflection). */
public interface ATNativeAdListener {
    void onAdShow(ATAdInfo adInfo);

    void onAdClick(ATAdInfo adInfo);
}
