// Stand-in for the repackaged ad-SDK internals (com.belrenor) behind com.belrenor.endcardclick: plain.
package com.belrenor.event;

import android.util.Log;

/** Takes end-card events (type, code); with no ad pipeline behind it, they are logged. */
public class EventDispatcher {
    public void dispatch(int type, int code) {
        Log.d("EventDispatcher", "dispatch type=" + type + " code=" + code);
    }
}
