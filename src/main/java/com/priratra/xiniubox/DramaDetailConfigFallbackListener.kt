/*
 * Confirms every unlock request at once, with no extra step, and only logs the start and end of
 * each flow with a fallback tag so its lines can be told apart in the log.
 */
package com.priratra.xiniubox

import android.util.Log
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener
import com.bytedance.sdk.djx.model.DJXDrama

/**
 * 短剧解锁流程监听（反射创建配置失败时直接创建配置所用）
 */
class DramaDetailConfigFallbackListener : IDJXDramaUnlockListener {

    override fun unlockFlowStart(drama: DJXDrama, callback: IDJXDramaUnlockListener.UnlockCallback) {
        Log.d("DJX-VIDEO", "[fallback] unlockFlowStart: id=${drama.id} index=${drama.index}")
        callback.onConfirm()
    }

    override fun unlockFlowEnd(drama: DJXDrama, success: Boolean) {
        Log.d("DJX-VIDEO", "[fallback] unlockFlowEnd: id=${drama.id} index=${drama.index} success=$success")
    }
}
