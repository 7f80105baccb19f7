// Stand-in for com.bytedance.sdk.nov.api.widget.AbsNovPageView of the Pangle novel SDK: the base of the
// app's reader middle-page ad view (a whole page between chapters). The reader tells it the theme colour.
package com.bytedance.sdk.nov.api.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class AbsNovPageView extends FrameLayout {
    public AbsNovPageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void updateByTheme(int currentThemeColor);
}
