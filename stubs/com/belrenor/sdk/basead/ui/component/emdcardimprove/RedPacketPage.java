// Stand-in for the repackaged ad-SDK internals (com.belrenor) behind com.belrenor.endcardclick: plain.
package com.belrenor.sdk.basead.ui.component.emdcardimprove;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrenor.anim.Animation;

/** The red-packet end-card page's parts: hint, content, title and the title's running animator. */
public class RedPacketPage {
    public View hintView;
    public RelativeLayout contentLayout;
    public TextView titleView;
    public Animation animator;
}
