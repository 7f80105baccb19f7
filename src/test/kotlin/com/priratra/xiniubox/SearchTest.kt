/*
 * Drives book search two ways against the local server's book list: through the search screen, and
 * through Crawler.searchNovel called directly. The screen test types a query, clicks the search
 * button and pumps the main looper with idleUntil until the loading overlay hides, then reads the
 * visible rows. The rows it expects are the first hit for each title, in the crawler's ranked
 * order.
 */
package com.priratra.xiniubox

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Search over the six novel sites of the local server (stubs/server/books.txt). */
@RunWith(RobolectricTestRunner::class)
class SearchTest {

    @Test
    fun searchShowsRankedDistinctBooksAndTellsWhenNothingIsFound() {
        val activity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val input = activity.findViewById<EditText>(R.id.et_search)
        val button = activity.findViewById<View>(R.id.btn_do_search)
        val list = activity.findViewById<RecyclerView>(R.id.rv_search_results)
        val loading = activity.findViewById<View>(R.id.loading_layout)
        // Kept so the blank-query step can show that the loading overlay was never toggled.
        val loadingBefore = loading.visibility

        // A whitespace-only query must start nothing: the overlay keeps its state and the list
        // stays empty, matching the crawler returning an empty list for " ".
        input.setText("   ")
        button.performClick()
        assertEquals(loadingBefore, loading.visibility)
        assertEquals(0, list.adapter!!.itemCount)

        // "子": 孙子兵法 by title (3 sites), 道德经 by 老子 and 论语选读 by 孔子 (3 sites each)
        input.setText("子")
        button.performClick()
        // The overlay is shown at once on click, before any network answer arrives.
        assertEquals(View.VISIBLE, loading.visibility)
        idleUntil("search") { loading.visibility == View.GONE }
        // childCount counts laid-out row views rather than adapter items, and layout can lag the
        // adapter update, so this waits for it separately.
        idleUntil("result rows") { list.childCount == 3 }
        val rows = (0 until list.childCount).map { i ->
            val row = list.getChildAt(i)
            row.findViewById<TextView>(R.id.tv_title).text.toString() + "/" + row.findViewById<TextView>(R.id.tv_status).text
        }
        // The crawler's nine hits shrink to the first hit per title: 孙子兵法 from 新笔趣阁, 道德经 from 顶点小说
        // (fourth hit) and 论语选读 from 3yt (fifth hit).
        assertEquals(listOf("孙子兵法/新笔趣阁", "道德经/顶点小说", "论语选读/3yt"), rows)

        input.setText("没有这本书")
        button.performClick()
        idleUntil("empty search") { loading.visibility == View.GONE }
        assertEquals(0, list.adapter!!.itemCount)
        assertEquals("未找到相关书籍", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun crawlerRanksTitleMatchesFirstThenBySourceOrder() = runBlocking {
        val books = Crawler.searchNovel("子")
        // Title matches come first, then author matches. Within each group the order follows the
        // sites, which this expected list puts as 新笔趣阁, 顶点小说, 3yt, 图书迷, 妙笔库, 仙气好天蜜.
        assertEquals(
            listOf(
                "孙子兵法/新笔趣阁", "孙子兵法/图书迷", "孙子兵法/仙气好天蜜",
                "道德经/顶点小说", "论语选读/3yt", "道德经/图书迷", "道德经/妙笔库", "论语选读/妙笔库", "论语选读/仙气好天蜜"
            ),
            books.map { "${it.title}/${it.source}" }
        )
        // Every hit has its own url, so no book is listed twice from the same site.
        assertEquals(books.size, books.map { it.url }.toSet().size)
        // The first two distinct authors tie 孙子兵法 to 孙武, and show that 道德经 matched "子" through its
        // author 老子.
        assertEquals(listOf("孙武", "老子"), books.map { it.author }.distinct().take(2))
        assertTrue(Crawler.searchNovel(" ").isEmpty())
    }
}
