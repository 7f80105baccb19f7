// Stand-in for the Pangle novel SDK's middle-line ad provider: an ad line after startLine paragraphs and
// then every interval paragraphs.
package com.bytedance.sdk.nov.api.iface;

import com.bytedance.sdk.nov.api.widget.AbsNovLineView;

public interface INovMiddleLineAdProvider {
    int getStartLine();

    int getInterval();

    AbsNovLineView createLineView();
}
