// Stand-in for the TopOn/Taku ad SDK (com.anythink): plain, no real ads.
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdSourceStatusListener;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.ATShowConfig;
import com.anythink.core.api.AdError;

/** A load is ready at once (never timed out); a show reports show then dismiss, and uses the ad up. */
public class ATSplashAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    private ATSplashExListener listener;
    private ATAdSourceStatusListener sourceListener;
    private ATAdInfo ready;

    /**
     * fetchAdTimeout is ignored here, whereas the real SDK uses it to cut a slow load short and
     * report a timeout.
     */
    public ATSplashAd(Context context, String placementId, ATSplashExListener listener, int fetchAdTimeout) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setAdListener(ATSplashExListener listener) {
        this.listener = listener;
    }

    public void setAdSourceStatusListener(ATAdSourceStatusListener sourceListener) {
        this.sourceListener = sourceListener;
    }

    public void loadAd() {
        main.post(() -> {
            if (placementId == null || placementId.isEmpty()) {
                if (listener != null) listener.onNoAdError(new AdError("4001", "placement id is empty"));
                return;
            }
            ATAdInfo info = new ATAdInfo(placementId);
            if (sourceListener != null) {
                sourceListener.onAdSourceAttempt(info);
                sourceListener.onAdSourceLoadFilled(info);
            }
            ready = info;
            if (listener != null) listener.onAdLoaded(false);
        });
    }

    public boolean isAdReady() {
        return ready != null;
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(ready);
    }

    /** skipInfo: the SDK's custom skip-button info; none is drawn here. */
    public void show(Activity activity, ViewGroup container, Object skipInfo, ATShowConfig showConfig) {
        // The container is left untouched, while the real SDK draws the splash into it. Show and
        // dismiss follow at once.
        final ATAdInfo info = ready;
        if (info == null) return;
        ready = null;
        main.post(() -> {
            if (listener != null) listener.onAdShow(info);
            if (listener != null) listener.onAdDismiss(info, new ATSplashAdExtraInfo());
        });
    }
}
