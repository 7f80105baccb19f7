/*
 * Counts down in one-second ticks that do nothing, then shows, enables and makes the close view
 * fully opaque when it finishes.
 */
package com.priratra.xiniubox

import android.os.CountDownTimer
import android.view.View

class CloseCircleCountDownTimer(
    private val closeCircle: View,
    millisInFuture: Long
) : CountDownTimer(millisInFuture, 1000) {

    override fun onTick(millisUntilFinished: Long) {}

    override fun onFinish() {
        // 倒计时结束后显示关闭按钮
        closeCircle.visibility = View.VISIBLE
        closeCircle.isEnabled = true
        closeCircle.alpha = 1.0f
    }
}
