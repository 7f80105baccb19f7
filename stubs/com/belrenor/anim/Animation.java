// Stand-in for the repackaged ad-SDK internals (com.belrenor) behind com.belrenor.endcardclick: plain.
package com.belrenor.anim;

public abstract class Animation {
    public abstract void stop();
}
