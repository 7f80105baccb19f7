// Stand-in for the repackaged ad-SDK internals (com.belrenor) behind com.belrenor.endcardclick: plain.
package com.belrenor.event;

/** Takes end-card events (type, code); with no ad pipeline behind it, there is nowhere to send them. */
public class EventDispatcher {
    public void dispatch(int type, int code) {
    }
}
