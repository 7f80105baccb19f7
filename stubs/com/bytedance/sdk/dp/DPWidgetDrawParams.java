// Stand-in for com.bytedance.sdk.dp.DPWidgetDrawParams of the Pangle video-feed SDK (the app reaches it by
// reflection): whether the close button is hidden, its listener and the video scale mode.
package com.bytedance.sdk.dp;

import android.view.View;

public class DPWidgetDrawParams {
    public boolean hideClose;
    public View.OnClickListener closeListener;
    public int videoScaleMode;

    public static DPWidgetDrawParams obtain() {
        return new DPWidgetDrawParams();
    }

    public DPWidgetDrawParams hideClose(boolean hide, View.OnClickListener listener) {
        hideClose = hide;
        closeListener = listener;
        return this;
    }

    public DPWidgetDrawParams setVideoScaleMode(int mode) {
        videoScaleMode = mode;
        return this;
    }
}
