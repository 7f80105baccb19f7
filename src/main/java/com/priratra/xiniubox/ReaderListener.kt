/*
 * Reacts to the reader opening and closing a story. Entry calls
 * ContentSDKIntegration.tryMoveBannerWithRetry, exit runs the optional onNovelExitCallback, and
 * both log the story title.
 */
package com.priratra.xiniubox

import android.content.Context
import android.util.Log
import com.bytedance.sdk.nov.api.iface.INovReaderListener
import com.bytedance.sdk.nov.api.model.NovStory

/**
 * 阅读器进出监听：进入时把 Banner 移到底部（插屏由书城点击展示），退出时回调 onNovelExitCallback
 */
class ReaderListener(private val context: Context) : INovReaderListener {

    override fun onEnter(story: NovStory) {
        Log.d("ContentSDK", "进入阅读器：${story.title}")
        ContentSDKIntegration.tryMoveBannerWithRetry()
    }

    override fun onExit(story: NovStory) {
        Log.d("ContentSDK", "退出阅读器：${story.title}")
        ContentSDKIntegration.onNovelExitCallback?.invoke()
    }
}
