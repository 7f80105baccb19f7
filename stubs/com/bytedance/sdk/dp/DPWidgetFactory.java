// Stand-in for the widget factory of the Pangle video-feed SDK (DPSdk.factory()); the app calls it by
// reflection, so it and its widget are public classes.
package com.bytedance.sdk.dp;

public class DPWidgetFactory {
    public DPWidget createDraw(DPWidgetDrawParams params) {
        return new DPWidget(DPDrawFragment.newInstance(params));
    }
}
