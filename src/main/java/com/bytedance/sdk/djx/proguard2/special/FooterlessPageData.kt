package com.bytedance.sdk.djx.proguard2.special

import com.bytedance.sdk.djx.proguard2.page.PageData

/**
 * 不绘制页脚的特殊页（如插页广告页）
 */
class FooterlessPageData(index: Int, count: Int) : PageData(index, count)
