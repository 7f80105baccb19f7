/*
 * Builds the locker page that the reader shows in front of a locked chapter. It is a vertical
 * column holding a message and a button, and tapping the button hands control back to the reader
 * through the unlock Runnable.
 */
package com.priratra.xiniubox

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.bytedance.sdk.nov.api.iface.INovLockerViewProvider
import com.bytedance.sdk.nov.api.model.NovStory

/**
 * 自定义解锁页：提示文字 + 观看视频解锁按钮
 */
class ReaderLockerViewProvider : INovLockerViewProvider {

    override fun createLockerView(context: Context, story: NovStory, unlock: Runnable): View {
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            addView(TextView(context).apply {
                text = "本章需观看视频解锁"
                gravity = Gravity.CENTER
            })
            addView(Button(context).apply {
                text = "观看视频解锁"
                // The view never unlocks anything on its own. Only this tap runs unlock.
                setOnClickListener { unlock.run() }
            })
        }
    }
}
