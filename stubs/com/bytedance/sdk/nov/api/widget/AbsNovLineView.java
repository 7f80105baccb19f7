// Stand-in for com.bytedance.sdk.nov.api.widget.AbsNovLineView of the Pangle novel SDK: the base of the
// app's reader middle-line ad view (placed between paragraphs). The reader asks its real height and tells it the theme colour.
package com.bytedance.sdk.nov.api.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class AbsNovLineView extends FrameLayout {
    public AbsNovLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract int getRealMeasureHeight();

    public abstract void updateByTheme(int currentThemeColor);
}
