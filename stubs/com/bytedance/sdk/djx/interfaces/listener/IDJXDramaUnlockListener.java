// Stand-in for com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener of the Pangle
// short-drama SDK: told when an episode's unlock flow starts (the app confirms or cancels) and ends.
package com.bytedance.sdk.djx.interfaces.listener;

import com.bytedance.sdk.djx.model.DJXDrama;

public interface IDJXDramaUnlockListener {
    interface UnlockCallback {
        void onConfirm();

        void onCancel();
    }

    void unlockFlowStart(DJXDrama drama, UnlockCallback callback);

    void unlockFlowEnd(DJXDrama drama, boolean success);
}
