// Stand-in for the TopOn/Taku ad SDK (com.anythink): plain, no real ads.
package com.anythink.nativead.api;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;

/** One loaded template ad: it renders a plain "广告" label and reports one impression once on a window. */
public class NativeAd {
    private final ATAdInfo info;
    private ATNativeEventListener eventListener;
    private ATNativeAdView view;
    private boolean impressed;

    NativeAd(ATAdInfo info) {
        this.info = info;
    }

    public boolean isNativeExpress() {
        return true;
    }

    /** A template ad carries no self-render material. */
    public ATNativeMaterial getAdMaterial() {
        return null;
    }

    public void setNativeEventListener(ATNativeEventListener listener) {
        eventListener = listener;
    }

    public void setDislikeCallbackListener(ATNativeDislikeListener listener) {
        // No close button is drawn, so there is no dislike to report.
    }

    public void renderAdContainer(ATNativeAdView adView, View customView) {
        TextView label = new TextView(adView.getContext());
        label.setText("\u5e7f\u544a");
        label.setGravity(Gravity.CENTER);
        label.setOnClickListener(v -> {
            if (eventListener != null) eventListener.onAdClicked(adView, info);
            if (adView.nativeAdListener != null) adView.nativeAdListener.onAdClick(info);
        });
        adView.removeAllViews();
        adView.addView(label);
        view = adView;
        adView.renderedAd = this;
        if (adView.isAttachedToWindow()) adView.post(this::impress);
    }

    void impress() {
        if (impressed || view.renderedAd != this) return;
        impressed = true;
        if (eventListener != null) eventListener.onAdImpressed(view, info);
        if (view.nativeAdListener != null) view.nativeAdListener.onAdShow(info);
    }
}
