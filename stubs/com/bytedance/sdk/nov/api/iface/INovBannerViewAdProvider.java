// Stand-in for the Pangle novel SDK's banner provider: the banner at the bottom of the reader.
package com.bytedance.sdk.nov.api.iface;

import com.bytedance.sdk.nov.api.widget.AbsNovBannerView;

public interface INovBannerViewAdProvider {
    AbsNovBannerView createBannerView();
}
