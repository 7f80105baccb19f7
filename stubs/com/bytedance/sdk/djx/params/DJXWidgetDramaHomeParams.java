// Stand-in for com.bytedance.sdk.djx.params.DJXWidgetDramaHomeParams of the Pangle short-drama SDK.
package com.bytedance.sdk.djx.params;

import com.bytedance.sdk.djx.model.DJXDramaDetailConfig;

public class DJXWidgetDramaHomeParams {
    public final DJXDramaDetailConfig config;

    private DJXWidgetDramaHomeParams(DJXDramaDetailConfig config) {
        this.config = config;
    }

    public static DJXWidgetDramaHomeParams obtain(DJXDramaDetailConfig config) {
        return new DJXWidgetDramaHomeParams(config);
    }
}
