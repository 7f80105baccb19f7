package com.bytedance.sdk.djx.proguard2.page

/**
 * 阅读器一页的数据：章内页序号（从 0 开始）与本章页数
 */
open class PageData(val index: Int, val count: Int)
