/*
 * The gap is the constructor value, and each createPageView call builds a new ad page view on the
 * given context.
 */
package com.priratra.xiniubox

import android.content.Context
import com.bytedance.sdk.nov.api.iface.INovMiddlePageAdProvider
import com.bytedance.sdk.nov.api.widget.AbsNovPageView

/**
 * 章间插页广告：每隔 interval 次翻章插入一个 NovelMiddlePageAdView
 */
class MiddlePageAdProvider(private val interval: Int, private val context: Context) : INovMiddlePageAdProvider {

    override fun getInterval(): Int = interval

    override fun createPageView(): AbsNovPageView = NovelMiddlePageAdView(context)
}
