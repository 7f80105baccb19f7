// Stand-in for com.bytedance.sdk.dp.DPSdk, the entry of the Pangle video-feed SDK (not served by any
// registry). start reports success on the main looper; the factory builds the draw (video feed) widget.
package com.bytedance.sdk.dp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class DPSdk {
    private static Context sContext;
    private static final DPWidgetFactory FACTORY = new DPWidgetFactory();

    public interface StartListener {
        void onStartComplete(boolean isSuccess, String message);
    }

    private DPSdk() {
    }

    public static void init(Context context, String configName, DPSdkConfig config) {
        sContext = context.getApplicationContext();
    }

    public static void start(StartListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean ok = sContext != null;
            if (listener != null) {
                listener.onStartComplete(ok, ok ? "success" : "not initialised");
            }
        });
    }

    public static DPWidgetFactory factory() {
        return FACTORY;
    }
}
