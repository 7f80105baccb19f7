// Stand-in for com.bytedance.sdk.djx.IDJXWidgetFactory of the Pangle short-drama SDK: builds the drama
// home and drama detail widgets as plain fragments showing what they were given.
package com.bytedance.sdk.djx;

import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams;
import com.bytedance.sdk.djx.params.DJXWidgetDramaHomeParams;

public final class IDJXWidgetFactory {
    public IDJXWidget createDramaHome(DJXWidgetDramaHomeParams params) {
        DJXDramaFragment fragment = new DJXDramaFragment();
        fragment.setup(0, params.config);
        return new IDJXWidget(fragment);
    }

    public IDJXWidget createDramaDetail(DJXWidgetDramaDetailParams params) {
        DJXDramaFragment fragment = new DJXDramaFragment();
        fragment.setup(params.dramaId, params.config);
        fragment.setIndex(params.index);
        return new IDJXWidget(fragment);
    }
}
