/*
 * Click listener that sends event 15 with value 35 through the red packet end card view's
 * dispatcher when tapped.
 */
package com.belrenor.endcardclick;

import android.view.View;

import com.belrenor.event.EventDispatcher;
import com.belrenor.sdk.basead.ui.component.emdcardimprove.RPSecondEndCardView;

public final class RedPacketEndCardThirdClick implements View.OnClickListener {
    public final RPSecondEndCardView view;

    public RedPacketEndCardThirdClick(RPSecondEndCardView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View view) {
        // The dispatcher is read at click time, so one set after the listener is attached is still
        // used. A null dispatcher makes the click do nothing.
        EventDispatcher eventDispatcher = this.view.eventDispatcher;
        if (eventDispatcher != null) {
            eventDispatcher.dispatch(15, 35);
        }
    }
}
