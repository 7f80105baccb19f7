// Stand-in for the TopOn/Taku ad SDK (com.anythink): plain, no real ads.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;

/** A load is ready at once; a show plays start, reward, end and close, and uses the ad up. */
public class ATRewardVideoAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    private ATRewardVideoListener listener;
    private ATAdInfo ready;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        main.post(() -> {
            if (placementId == null || placementId.isEmpty()) {
                if (listener != null) listener.onRewardedVideoAdFailed(new AdError("4001", "placement id is empty"));
                return;
            }
            ready = new ATAdInfo(placementId);
            if (listener != null) listener.onRewardedVideoAdLoaded();
        });
    }

    public boolean isAdReady() {
        return ready != null;
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(ready);
    }

    /**
     * The real SDK plays a video and reports reward and close as the viewer goes through it. Here
     * all four callbacks run in one post, with nothing shown.
     */
    public void show(Activity activity) {
        final ATAdInfo info = ready;
        if (info == null) return;
        ready = null;
        main.post(() -> {
            if (listener != null) listener.onRewardedVideoAdPlayStart(info);
            if (listener != null) listener.onReward(info);
            if (listener != null) listener.onRewardedVideoAdPlayEnd(info);
            if (listener != null) listener.onRewardedVideoAdClosed(info);
        });
    }
}
