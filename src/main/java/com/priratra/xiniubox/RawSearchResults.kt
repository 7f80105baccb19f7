package com.priratra.xiniubox

/**
 * Passes the keyword straight to the crawler without filtering or deduplicating the results.
 */
private suspend fun rawSearchResults(keyword: String): List<Book> {
    return Crawler.searchNovel(keyword)
}
