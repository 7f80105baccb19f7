/*
 * Checks bookshelf and reading-history rules under Robolectric, through the managers and the
 * shared preferences they store into.
 */
package com.priratra.xiniubox

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Bookshelf and reading-history order and limits. */
@RunWith(RobolectricTestRunner::class)
class ShelfRulesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun bookshelfPutsNewBooksFirstOnceEachAndFetchesMissingCovers() {
        val a = Book(title = "A", url = "https://www.dingdian888.com/xiaoshuo/1001/", coverUrl = "x.jpg")
        val b = Book(title = "B", url = "https://www.bxsw7.com/biquge/1002/")
        val start = System.currentTimeMillis()
        BookshelfManager.addBook(app, a)
        BookshelfManager.addBook(app, b)
        // Re-adding an existing URL is ignored: the title stays "A" and A stays behind the later
        // B.
        BookshelfManager.addBook(app, a.copy(title = "A again"))
        val added = start..System.currentTimeMillis()
        Thread.sleep(5) // a time stamped on reading would be later
        val shelf = BookshelfManager.getAllBooks(app)
        assertEquals(listOf("B", "A"), shelf.map { it.title })
        // B had no cover, so the expected cover is one filled in from its URL.
        assertEquals("https://www.bxsw7.com/cover/1002.jpg", shelf[0].coverUrl)
        assertTrue(shelf.all { it.addedTime in added })

        // Removal matches B by id despite its different URL, and A by URL alone.
        BookshelfManager.removeBooks(app, listOf(Book(url = "other", id = b.id), Book(url = a.url)))
        assertTrue(BookshelfManager.getAllBooks(app).isEmpty())

        // Unreadable JSON under the shelf key reads as an empty shelf.
        app.getSharedPreferences("app_bookshelf", 0).edit().putString("my_books", "{broken").commit()
        assertTrue(BookshelfManager.getAllBooks(app).isEmpty())
        // Unreadable shelf data is left in place, not overwritten by the empty list.
        assertEquals("{broken", app.getSharedPreferences("app_bookshelf", 0).getString("my_books", null))
    }

    @Test
    fun historyKeepsOneNewestEntryPerBookAndAtMostFifty() {
        // With 51 books, u0 is the oldest and is dropped at the 50-entry limit; saving u3 again
        // moves it to the front with its new chapter and leaves only one u3 entry.
        repeat(51) { HistoryManager.saveHistory(app, Book(title = "b$it", url = "u$it"), "c$it", 1, 1) }
        HistoryManager.saveHistory(app, Book(title = "b3", url = "u3"), "again", 2, 1)
        val history = HistoryManager.getHistoryList(app)
        assertEquals(50, history.size)
        assertEquals(listOf("u3", "u50", "u49"), history.take(3).map { it.book.url })
        assertEquals("again", history[0].chapterName)
        assertEquals(1, history.count { it.book.url == "u3" })
        assertTrue("u0" !in history.map { it.book.url })
    }
}
