// Stand-in for the repackaged ad-SDK internals (com.belrenor) behind com.belrenor.endcardclick: plain.
package com.belrenor.sdk.basead.ui.component.emdcardimprove;

import android.content.Context;
import android.widget.FrameLayout;

import com.belrenor.event.EventDispatcher;

/** End-card view; its click listeners send their events to eventDispatcher when one is set. */
public class SecondEndCardView extends FrameLayout {
    public EventDispatcher eventDispatcher;

    public SecondEndCardView(Context context) {
        super(context);
    }
}
