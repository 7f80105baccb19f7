/*
 * Scrapes novel sites with Jsoup for search results, chapter catalogs, chapter text and
 * detail-page cover and intro. searchNovel sends one keyword to six per-site search functions on
 * the IO dispatcher; each calls searchBase, which builds the query URL and goes through fetch. The
 * merged results are then ranked and de-duplicated by URL. getChapterList and fetchNovelDetailMeta
 * share parseCatalog. Most public methods catch exceptions, log them and return an empty value,
 * but fetchNovelDetailMeta lets fetch errors reach the caller.
 */
package com.priratra.xiniubox

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import java.net.URLEncoder

object Crawler {
    private const val TAG = "Crawler"
    private const val USER_AGENT = "Mozilla/5.0 (Linux; Android 14) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Mobile Safari/537.36"
    /**
     * Jsoup request timeout in milliseconds, so each fetch waits at most 15 seconds before
     * throwing.
     */
    private const val TIMEOUT_MS = 15000

    /**
     * Blocks the calling thread and throws on network errors and, with Jsoup defaults, on non-OK
     * HTTP status; every caller except fetchNovelDetailMeta catches this.
     */
    private fun fetch(url: String): Document =
        Jsoup.connect(url).userAgent(USER_AGENT).timeout(TIMEOUT_MS).get()

    fun searchDingdian(keyword: String): List<Book> =
        searchBase("https://www.dingdian888.com/so/", "dingdian888", keyword, "顶点小说")

    fun search3yt(keyword: String): List<Book> =
        searchBase("https://www.3ytxs.com/so/", "3ytxs", keyword, "3yt")

    fun searchBxsw7(keyword: String): List<Book> =
        searchBase("https://www.bxsw7.com/so/", "bxsw7", keyword, "新笔趣阁")

    fun searchTushumi(keyword: String): List<Book> =
        searchBase("https://www.tushumi.cc/so/", "tushumi", keyword, "图书迷")

    fun searchXqht(keyword: String): List<Book> =
        searchBase("https://www.xqhtian.com/so/", "xqhtian", keyword, "仙气好天蜜")

    fun searchMiaobi(keyword: String): List<Book> =
        searchBase("https://www.miaobikuxs.com/so/", "369koolearn", keyword, "妙笔库")

    /**
     * Searches one site: GET baseUrl?q=keyword&s=site, one Book per `.result-item`. A failing site
     * gives an empty list so the other sites still show.
     */
    fun searchBase(baseUrl: String, site: String, keyword: String, sourceName: String): List<Book> {
        return try {
            // Both values are URL-encoded as UTF-8, so a space becomes "+"; keyword "a b" with
            // site "3ytxs" gives ".../so/?q=a+b&s=3ytxs".
            val url = baseUrl + "?q=" + URLEncoder.encode(keyword, "UTF-8") + "&s=" + URLEncoder.encode(site, "UTF-8")
            fetch(url).select("div.result-item").mapNotNull { item ->
                val link = item.selectFirst("a.title") ?: return@mapNotNull null
                Book(
                    title = link.text().trim(),
                    url = link.absUrl("href"),
                    coverUrl = item.selectFirst("img.cover")?.absUrl("src") ?: "",
                    author = item.selectFirst(".author")?.text()?.trim() ?: "未知",
                    intro = item.selectFirst(".intro")?.text()?.trim() ?: "暂无简介",
                    source = sourceName,
                    score = item.selectFirst(".score")?.text()?.trim() ?: "0.0",
                    category = item.selectFirst(".category")?.text()?.trim() ?: ""
                )
            }
        } catch (e: Exception) {
            Log.e(TAG, "$sourceName 搜索失败: ${e.message}")
            emptyList()
        }
    }

    /** The book's catalog from its detail page; empty on failure. */
    fun getChapterList(bookUrl: String): List<Chapter> {
        return try {
            parseCatalog(fetch(bookUrl))
        } catch (e: Exception) {
            Log.e(TAG, "获取目录失败: ${e.message}")
            emptyList()
        }
    }

    /**
     * Chapters keep the document order of the catalog list.
     */
    private fun parseCatalog(doc: Document): List<Chapter> =
        doc.select("ul.catalog li a").map { Chapter(it.text().trim(), it.absUrl("href")) }

    /** Blocking: the chapter's paragraphs separated by a blank line; "" on failure. */
    fun getContent(chapterUrl: String): String {
        return try {
            // Blank paragraphs are filtered out, so the joined text never has runs of empty lines.
            fetch(chapterUrl).select("#content p")
                .map { it.text().trim() }
                .filter { it.isNotEmpty() }
                .joinToString("\n\n")
        } catch (e: Exception) {
            Log.e(TAG, "获取正文失败: ${e.message}")
            ""
        }
    }

    /** Blocking: the cover from the book's detail page; "" when there is none. */
    fun fetchCoverFromDetail(bookUrl: String): String {
        return try {
            fetch(bookUrl).selectFirst(".book-info img.cover")?.absUrl("src") ?: ""
        } catch (e: Exception) {
            Log.e(TAG, "获取封面失败: ${e.message}")
            ""
        }
    }

    /** Blocking: (intro, chapters) from the book's detail page. */
    fun fetchNovelDetailMeta(url: String): Pair<String, List<Chapter>> {
        // Not wrapped in try, so fetch exceptions reach the caller instead of becoming empty
        // values.
        val doc = fetch(url)
        val intro = doc.selectFirst(".book-info .intro")?.text()?.trim() ?: ""
        // One fetch supplies both the intro and the catalog.
        return Pair(intro, parseCatalog(doc))
    }

    suspend fun searchNovel(keyword: String): List<Book> = coroutineScope {
        // A blank keyword returns before any request is made.
        if (keyword.isBlank()) return@coroutineScope emptyList()
        
        // All six searches start at once; awaiting them in order still waits for the slowest.
        // searchBase catches its own exceptions, so one failing site does not cancel the scope.
        val jobDingdian = async(Dispatchers.IO) { searchDingdian(keyword) }
        val job3yt = async(Dispatchers.IO) { search3yt(keyword) }
        val jobBxsw7 = async(Dispatchers.IO) { searchBxsw7(keyword) }
        val jobTushumi = async(Dispatchers.IO) { searchTushumi(keyword) }
        val jobXqht = async(Dispatchers.IO) { searchXqht(keyword) }
        val jobMiaobi = async(Dispatchers.IO) { searchMiaobi(keyword) }
        
        val allBooks = mutableListOf<Book>()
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
        // compareBy puts false before true, and sortedWith is stable. For keyword "x" and titles
        // "x", "xy", "ab" from one source, the order is x, xy, ab. Because de-duplication runs
        // after sorting, the better-ranked copy of a shared URL is kept.
        val seenUrls = mutableSetOf<String>()
        for (book in sortedBooks) {
            // add returns false for a URL already seen, so only the first occurrence is kept;
            // books with an empty URL also collapse to one.
            if (seenUrls.add(book.url)) {
                distinctBooks.add(book)
            }
        }
        
        distinctBooks
    }
}
