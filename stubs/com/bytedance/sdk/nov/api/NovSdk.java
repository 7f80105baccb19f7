// Stand-in for com.bytedance.sdk.nov.api.NovSdk, the entry of the Pangle novel SDK (not served by any
// registry). It shares the application given to DJXSdk.init.
package com.bytedance.sdk.nov.api;

public final class NovSdk {
    private static final NovWidgetFactory FACTORY = new NovWidgetFactory();
    private static final NovService SERVICE = new NovService();

    private NovSdk() {
    }

    public static NovWidgetFactory factory() {
        return FACTORY;
    }

    public static NovService service() {
        return SERVICE;
    }
}
