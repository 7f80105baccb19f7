package com.priratra.xiniubox

// 挂起函数：先查缓存，没有再联网获取并保存
suspend fun loadChapterList(activity: ReadActivity, book: Book): List<Chapter> {
    // 1. 尝试从本地缓存加载
    val cached = ChapterCacheManager.load(activity, book.url)
    // An empty cached list counts as a miss, so a cached empty result never blocks a fresh fetch.
    if (cached.isNotEmpty()) {
        return cached
    }

    // 2. 缓存没有，则联网获取
    val list = Crawler.getChapterList(book.url)

    // 3. 如果获取成功，保存到本地
    if (list.isNotEmpty()) {
        // Empty results are not saved, so a failed fetch is retried on the next call.
        ChapterCacheManager.save(activity, book.url, list)
    }

    return list
}
