/*
 * When a red packet page animation ends, this listener hides the hint and shows the content fully
 * opaque. It then restarts a pulse on the title, reaching the page through the holder's container.
 */
package com.belrenor.endcardclick;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrenor.anim.Animation;
import com.belrenor.anim.PulseAnimator;
import com.belrenor.sdk.basead.ui.component.emdcardimprove.RedPacketPage;

public final class RedPacketPageAnimationListener extends AnimatorListenerAdapter {
    public final PageHolder owner;

    public RedPacketPageAnimationListener(PageHolder holder) {
        super();
        owner = holder;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        View hintView = this.owner.container.page.hintView;
        if (hintView != null) {
            // 8 is View.GONE, so the hint leaves the layout instead of just turning invisible.
            hintView.setVisibility(8);
        }
        RelativeLayout contentLayout = this.owner.container.page.contentLayout;
        if (contentLayout != null) {
            // Alpha is reset to 1 so the content is fully opaque when made visible (0 is
            // View.VISIBLE).
            contentLayout.setAlpha(1.0F);
            this.owner.container.page.contentLayout.setVisibility(0);
        }
        RedPacketPage page = this.owner.container.page;
        TextView titleView = page.titleView;
        // Without a title there is nothing to pulse, and any animator already on the page keeps
        // running.
        if (titleView == null) {
            return;
        }
        Animation animator2 = page.animator;
        // The old animator is stopped before it is replaced, so it does not keep running next to
        // the new pulse.
        if (animator2 != null) {
            animator2.stop();
        }
        PulseAnimator pulse = new PulseAnimator(titleView);
        page.animator = pulse;
        // The scale is set before start so the very first pulse already uses 0.85.
        pulse.scaleFactor = 0.85F;
        pulse.start();
    }
}
