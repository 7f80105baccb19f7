// Stand-in for com.bytedance.sdk.djx.model.DJXDramaDetailConfig of the Pangle short-drama SDK: the
// unlock mode, the number of free episodes, the unlock listener and what the player page hides.
package com.bytedance.sdk.djx.model;

import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener;

public class DJXDramaDetailConfig {
    public final DJXDramaUnlockAdMode mode;
    public final int freeSet;
    public final IDJXDramaUnlockListener unlockListener;
    public boolean hideLike;
    public boolean hideFavor;
    public boolean hideTop;
    public boolean hideBottom;

    private DJXDramaDetailConfig(DJXDramaUnlockAdMode mode, int freeSet, IDJXDramaUnlockListener listener) {
        this.mode = mode;
        this.freeSet = freeSet;
        this.unlockListener = listener;
    }

    public static DJXDramaDetailConfig obtain(DJXDramaUnlockAdMode mode, int freeSet, IDJXDramaUnlockListener listener) {
        return new DJXDramaDetailConfig(mode, freeSet, listener);
    }

    public DJXDramaDetailConfig hideLikeButton(boolean hide) {
        hideLike = hide;
        return this;
    }

    public DJXDramaDetailConfig hideFavorButton(boolean hide) {
        hideFavor = hide;
        return this;
    }

    public DJXDramaDetailConfig hideTopInfo(boolean hide) {
        hideTop = hide;
        return this;
    }

    public DJXDramaDetailConfig hideBottomInfo(boolean hide) {
        hideBottom = hide;
        return this;
    }
}
