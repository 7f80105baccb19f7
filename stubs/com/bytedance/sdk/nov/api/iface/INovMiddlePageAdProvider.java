// Stand-in for the Pangle novel SDK's middle-page ad provider: an ad page every interval chapters.
package com.bytedance.sdk.nov.api.iface;

import com.bytedance.sdk.nov.api.widget.AbsNovPageView;

public interface INovMiddlePageAdProvider {
    int getInterval();

    AbsNovPageView createPageView();
}
