// Stand-in for com.bytedance.sdk.djx.utils.UIUtil of the Pangle content SDK.
package com.bytedance.sdk.djx.utils;

import android.content.res.Resources;

public final class UIUtil {
    private UIUtil() {
    }

    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
