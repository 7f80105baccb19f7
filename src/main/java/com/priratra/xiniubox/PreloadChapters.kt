package com.priratra.xiniubox

import kotlinx.coroutines.delay

// 预加载函数：逐章抓取并缓存后续章节内容
suspend fun preloadChapters(activity: ReadActivity, currentChapIndex: Int, range: Int) {
    delay(2000) // 睡眠 2 秒
    // Chapter indices here are 1-based: with size 10, current 3 and range 5, chapters 4 to 8 are
    // loaded from list slots 3 to 7.
    val endIdx = minOf(activity.chapterList.size, currentChapIndex + range)
    for (i in (currentChapIndex+1)..endIdx) {
        val chap = activity.chapterList.getOrNull(i - 1)
        if (chap != null && !activity.chapterContentCache.containsKey(chap.url)) {
            try {
                val content = Crawler.getContent(chap.url)
                // Blank content is stored as well; loadChap treats it as missing and fetches
                // again.
                activity.chapterContentCache[chap.url] = content
                delay(1000) // 每爬取一章暂停1秒
            } catch (e: Exception) {
                // 忽略预加载异常
            }
        }
    }
}
