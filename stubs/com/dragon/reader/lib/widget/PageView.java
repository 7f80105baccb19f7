// Stand-in for com.dragon.reader.lib.widget.PageView of the Dragon reader engine inside the Pangle novel
// SDK (not served by any registry): the view of one reader page.
package com.dragon.reader.lib.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class PageView extends FrameLayout {
    public PageView(Context context) {
        super(context);
    }
}
