package com.priratra.xiniubox

import com.priratra.xiniubox.listen.engine.ListenStateManager
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun awaitListenProgress(stateListener: ListenStateSyncListener) {
    try {
        // Never resumed, so the listener stays registered until this coroutine is cancelled.
        suspendCancellableCoroutine<Unit> {
            // 挂起不恢复，直到协程被取消
        }
    } catch (_: Exception) {} finally {
        // Runs on cancellation too, so the listener is always unregistered.
        ListenStateManager.removeListener(stateListener)
    }
}
