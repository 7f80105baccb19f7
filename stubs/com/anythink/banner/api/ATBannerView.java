// Stand-in for the TopOn/Taku ad SDK (com.anythink): plain, no real ads.
package com.anythink.banner.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;

/** An empty banner: a load is ready at once, and it is shown if the app left it visible. */
public class ATBannerView extends FrameLayout {
    private final Handler main = new Handler(Looper.getMainLooper());
    private String placementId;
    private ATBannerExListener listener;
    private ATAdInfo ready;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setBannerAdListener(ATBannerExListener listener) {
        this.listener = listener;
    }

    /**
     * The real SDK fetches a banner over the network and may report no fill. This stub fills any
     * non-empty placement id on the next main-thread turn and adds no content.
     */
    public void loadAd() {
        main.post(() -> {
            if (placementId == null || placementId.isEmpty()) {
                if (listener != null) listener.onBannerFailed(new AdError("4001", "placement id is empty"));
                return;
            }
            final ATAdInfo info = new ATAdInfo(placementId);
            ready = info;
            if (listener != null) listener.onBannerLoaded();
            main.post(() -> {
                if (listener != null && ready == info && getVisibility() == View.VISIBLE) listener.onBannerShow(info);
            });
        });
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(ready);
    }

    public void destroy() {
        listener = null;
        ready = null;
    }
}
