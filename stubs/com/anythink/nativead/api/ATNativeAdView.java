// Stand-in for the TopOn/Taku ad SDK (com.anythink): plain, no real ads.
package com.anythink.nativead.api;

import android.content.Context;
import android.widget.FrameLayout;

/** Container a NativeAd renders into; the ad counts as shown once the view is on a window. */
public class ATNativeAdView extends FrameLayout {
    ATNativeAdListener nativeAdListener;
    NativeAd renderedAd;

    public ATNativeAdView(Context context) {
        super(context);
    }

    public void setNativeAdListener(ATNativeAdListener listener) {
        nativeAdListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (renderedAd != null) post(renderedAd::impress);
    }
}
