/*
 * Loads a book's chapter list from the cache first, then from the network. It also prefetches
 * chapter texts into the activity's content cache; both functions suspend, so they run inside a
 * coroutine.
 */
package com.priratra.xiniubox

import kotlinx.coroutines.delay

object ReaderHelper {
    // 挂起函数：先查缓存，没有再联网获取并保存
    suspend fun loadChapterList(activity: ReadActivity, book: Book): List<Chapter> {
        // 1. 尝试从本地缓存加载
        val cached = ChapterCacheManager.load(activity, book.url)
        // An empty cache counts as a miss, and an empty network result is not saved, so the next
        // call tries the network again.
        if (cached.isNotEmpty()) {
            return cached
        }

        // 2. 缓存没有，则联网获取
        val list = Crawler.getChapterList(book.url)

        // 3. 如果获取成功，保存到本地
        if (list.isNotEmpty()) {
            ChapterCacheManager.save(activity, book.url, list)
        }

        return list
    }

    // 预加载函数：逐章抓取并缓存后续章节内容
    suspend fun preloadChapterContent(currentChapIndex: Int, activity: ReadActivity, range: Int) {
        delay(2000) // 睡眠 2 秒
        // The end is capped at the list size. For example, currentChapIndex 3, range 5 and 100
        // chapters fetch list positions 3 to 7, pausing a second only after each successful fetch.
        val endIdx = minOf(activity.chapterList.size, currentChapIndex + range)
        for (i in (currentChapIndex+1)..endIdx) {
            val chap = activity.chapterList.getOrNull(i - 1)
            if (chap != null && !activity.chapterContentCache.containsKey(chap.url)) {
                try {
                    val content = Crawler.getContent(chap.url)
                    activity.chapterContentCache[chap.url] = content
                    delay(1000) // 每爬取一章暂停1秒
                } catch (e: Exception) {
                    // 忽略预加载异常
                }
            }
        }
    }
}
