/*
 * Builds a new NovelReaderBannerView on the given context each time the reader asks for a banner.
 */
package com.priratra.xiniubox

import android.content.Context
import com.bytedance.sdk.nov.api.iface.INovBannerViewAdProvider
import com.bytedance.sdk.nov.api.widget.AbsNovBannerView

/**
 * 阅读器底部 Banner：NovelReaderBannerView
 */
class BannerViewAdProvider(private val context: Context) : INovBannerViewAdProvider {

    override fun createBannerView(): AbsNovBannerView = NovelReaderBannerView(context)
}
