package com.belrenor.endcardclick;

import com.belrenor.sdk.basead.ui.component.emdcardimprove.RedPacketPage;

/**
 * Owner of a RedPacketPageAnimationListener: holds the container of the red packet page that the
 * listener updates when the animation ends.
 */
public final class PageHolder {
    /**
     * Starts null; the listener reaches the page through this container once the animation ends.
     */
    public Container container;

    public static final class Container {
        public RedPacketPage page;
    }
}
