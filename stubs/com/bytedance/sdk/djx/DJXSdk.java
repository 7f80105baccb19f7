// Stand-in for com.bytedance.sdk.djx.DJXSdk, the entry of the Pangle short-drama SDK (not served by any
// registry). init keeps the application; start reports success on the main looper.
package com.bytedance.sdk.djx;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class DJXSdk {
    private static Context sContext;
    private static boolean sStartSuccess;
    private static final IDJXWidgetFactory FACTORY = new IDJXWidgetFactory();
    private static final IDJXService SERVICE = new IDJXService();

    public interface StartListener {
        void onStartComplete(boolean isSuccess, String message, Throwable e);
    }

    private DJXSdk() {
    }

    public static void init(Context context, String configName, DJXSdkConfig config) {
        sContext = context.getApplicationContext();
    }

    public static void start(StartListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            sStartSuccess = sContext != null;
            if (listener != null) {
                listener.onStartComplete(sStartSuccess, sStartSuccess ? "success" : "not initialised", null);
            }
        });
    }

    public static boolean isStartSuccess() {
        return sStartSuccess;
    }

    /** The application given to init; the other content stand-ins (dp, nov) share it. */
    public static Context getContext() {
        return sContext;
    }

    public static IDJXWidgetFactory factory() {
        return FACTORY;
    }

    public static IDJXService service() {
        return SERVICE;
    }
}
