/*
 * Click listener that sends event 15 with value 38 through the second end card view's dispatcher
 * when tapped.
 */
package com.belrenor.endcardclick;

import android.view.View;

import com.belrenor.event.EventDispatcher;
import com.belrenor.sdk.basead.ui.component.emdcardimprove.SecondEndCardView;

public final class SecondEndCardThirdClick implements View.OnClickListener {
    public final SecondEndCardView view;

    public SecondEndCardThirdClick(SecondEndCardView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View view) {
        // The dispatcher is read at click time, so one set later is still used. A null dispatcher
        // makes the click do nothing.
        EventDispatcher eventDispatcher = this.view.eventDispatcher;
        if (eventDispatcher != null) {
            eventDispatcher.dispatch(15, 38);
        }
    }
}
