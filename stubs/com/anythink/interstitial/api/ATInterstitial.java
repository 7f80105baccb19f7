// Stand-in for the TopOn/Taku ad SDK (com.anythink): plain, no real ads.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;

/** A load is ready at once; a show reports show then close, and uses the ad up. */
public class ATInterstitial {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    private ATInterstitialListener listener;
    private ATAdInfo ready;

    public ATInterstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        main.post(() -> {
            if (placementId == null || placementId.isEmpty()) {
                if (listener != null) listener.onInterstitialAdLoadFail(new AdError("4001", "placement id is empty"));
                return;
            }
            ready = new ATAdInfo(placementId);
            if (listener != null) listener.onInterstitialAdLoaded();
        });
    }

    public boolean isAdReady() {
        return ready != null;
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(ready);
    }

    /**
     * The real SDK opens a full-screen ad and reports close only when the user dismisses it. This
     * stub shows nothing and posts show and close together.
     */
    public void show(Activity activity) {
        final ATAdInfo info = ready;
        if (info == null) return;
        ready = null;
        main.post(() -> {
            if (listener != null) listener.onInterstitialAdShow(info);
            if (listener != null) listener.onInterstitialAdClose(info);
        });
    }
}
