// Stand-in for the TopOn/Taku ad SDK (com.anythink): plain, no real ads.
package com.anythink.nativead.api;

import android.content.Context;
import android.widget.FrameLayout;

/** Container the app fills itself for self-rendered ads. */
public class ATNativeView extends FrameLayout {
    public ATNativeView(Context context) {
        super(context);
    }
}
