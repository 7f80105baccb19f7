package com.priratra.xiniubox

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class Crawler {
    /**
     * Runs every source search in parallel and merges the results in one fixed source order. A
     * blank keyword returns an empty list without any network calls. If any one search throws,
     * coroutineScope cancels the others and the exception propagates to the caller.
     */
    suspend fun searchNovel(keyword: String): List<Book> = coroutineScope {
        if (keyword.isBlank()) return@coroutineScope emptyList()
        
        val jobDingdian = async(Dispatchers.IO) { searchDingdian(keyword) }
        val job3yt = async(Dispatchers.IO) { search3yt(keyword) }
        val jobBxsw7 = async(Dispatchers.IO) { searchBxsw7(keyword) }
        val jobTushumi = async(Dispatchers.IO) { searchTushumi(keyword) }
        val jobXqht = async(Dispatchers.IO) { searchXqht(keyword) }
        val jobMiaobi = async(Dispatchers.IO) { searchMiaobi(keyword) }
        
        val allBooks = mutableListOf<Book>()
        // Awaiting in a fixed order keeps the merged order stable. The later sort is stable too,
        // so books that tie keep this source order.
        allBooks.addAll(jobDingdian.await())
        allBooks.addAll(job3yt.await())
        allBooks.addAll(jobBxsw7.await())
        allBooks.addAll(jobTushumi.await())
        allBooks.addAll(jobXqht.await())
        allBooks.addAll(jobMiaobi.await())
        
        // 排序：最契合的在最前面
        // 1. 书名是否等于查询词 (优先级最高)
        // 2. 书名是否包含查询词
        // 3. 按照来源顺序排序（顶点小说、3yt、新笔趣阁...）
        val sortedBooks = allBooks.sortedWith(compareBy(
            { !it.title.equals(keyword, ignoreCase = true) },
            { !it.title.contains(keyword, ignoreCase = true) },
            { when(it.source) {
                "顶点小说" -> 0
                "3yt" -> 1
                "新笔趣阁" -> 2
                "图书迷" -> 3
                "妙笔库" -> 4
                "仙气好天蜜" -> 5
                else -> 6
            }}
        ))
        
        // 根据 URL 去重
        val distinctBooks = mutableListOf<Book>()
        val seenUrls = mutableSetOf<String>()
        for (book in sortedBooks) {
            // Because the list is already sorted, the first book seen for each URL wins, which is
            // the best-ranked copy.
            if (seenUrls.add(book.url)) {
                distinctBooks.add(book)
            }
        }
        
        distinctBooks
    }
}
