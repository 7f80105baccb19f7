/*
 * Answers each unlock start by confirming at once, so the SDK continues with its own unlock flow,
 * and logs the drama id, its index and the final success flag.
 */
package com.priratra.xiniubox

import android.util.Log
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener
import com.bytedance.sdk.djx.model.DJXDrama

/**
 * 短剧解锁流程监听（MODE_COMMON：解锁广告由 SDK 播放，这里确认并记录）
 */
class DramaDetailConfigListener : IDJXDramaUnlockListener {

    override fun unlockFlowStart(drama: DJXDrama, callback: IDJXDramaUnlockListener.UnlockCallback) {
        Log.d("DJX-VIDEO", "unlockFlowStart: id=${drama.id} index=${drama.index}")
        callback.onConfirm()
    }

    override fun unlockFlowEnd(drama: DJXDrama, success: Boolean) {
        Log.d("DJX-VIDEO", "unlockFlowEnd: id=${drama.id} index=${drama.index} success=$success")
    }
}
