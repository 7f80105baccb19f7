/*
 * The reader asks it for the first line, the gap and a new ad view. The first line is fixed, the
 * gap comes from the constructor, and each view is built on the given context.
 */
package com.priratra.xiniubox

import android.content.Context
import com.bytedance.sdk.nov.api.iface.INovMiddleLineAdProvider
import com.bytedance.sdk.nov.api.widget.AbsNovLineView

/**
 * 段间广告：从第 5 行开始，每隔 interval 行插入一个 NovelMiddleLineAdView
 */
class MiddleLineAdProvider(private val interval: Int, private val context: Context) : INovMiddleLineAdProvider {

    override fun getStartLine(): Int = 5

    override fun getInterval(): Int = interval

    override fun createLineView(): AbsNovLineView = NovelMiddleLineAdView(context)
}
