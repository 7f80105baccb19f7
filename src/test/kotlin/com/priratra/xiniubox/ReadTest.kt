/*
 * Drives ReadActivity under Robolectric with a three-chapter book passed as the book_data extra.
 * Synthetic taps at fractions of the reader's width do the work: the middle opens the menu, the
 * right side turns forward and the left side turns back. Each test destroys the activity and opens
 * it again to check that progress, shelf state and style settings are restored.
 */
package com.priratra.xiniubox

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import org.evredex.libreadview.basic.BasicReadView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The paged reader on a book of the local server's 顶点小说 site. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReadTest {
    private val app = RuntimeEnvironment.getApplication()
    private val book = Book(title = "陶渊明文集", url = "https://www.dingdian888.com/xiaoshuo/1003/", author = "陶渊明", source = "顶点小说")

    /**
     * setup runs the activity to resumed. Waiting until there is more than one page ensures the
     * first chapter is loaded and paginated before any tap.
     */
    private fun open() = Robolectric.buildActivity(
        ReadActivity::class.java, Intent(app, ReadActivity::class.java).putExtra("book_data", book)
    ).setup().also { c -> idleUntil("chapter pages") { c.get().findViewById<BasicReadView>(R.id.readView).curChapPageCount > 1 } }

    private fun tap(view: View, xFraction: Float) {
        // x is a fraction of the view width, so 0.9 of a 1080-pixel view is 972. y is fixed at
        // 100, and both events share time 0.
        val x = view.width * xFraction
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 100f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 100f, 0))
    }

    @Test
    fun readerTurnsPagesAndChaptersKeepsShelfAndRestoresProgress() {
        val controller = open()
        val reader = controller.get()
        val view = reader.findViewById<BasicReadView>(R.id.readView)
        val header = reader.findViewById<TextView>(R.id.tvStickyHeader)
        assertEquals(listOf("桃花源记", "五柳先生传", "饮酒·其五"), reader.chapterList.map { it.title })
        assertEquals("桃花源记", header.text)

        tap(view, 0.5f)
        assertEquals(View.VISIBLE, reader.findViewById<View>(R.id.topMenu).visibility)
        val pages = view.curChapPageCount
        // Page indexes start at 1, so a 5-page chapter reaches index 5 after 4 forward taps. The
        // menu is closed again afterwards.
        repeat(pages - 1) { tap(view, 0.9f) }
        assertEquals(pages, view.curChapPageIndex)
        assertEquals(View.GONE, reader.findViewById<View>(R.id.topMenu).visibility)
        // Going forward from the last page opens the next chapter. Chapter indexes also start at
        // 1, so the second chapter is index 2, which is chapterList[1].
        tap(view, 0.9f)
        idleUntil("next chapter") { view.curChapIndex == 2 && reader.chapterContentCache[reader.chapterList[1].url] != null }
        // A real sleep plus idling lets background loading finish and its main-thread posts run
        // before the header is checked.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("五柳先生传", header.text)
        // Going back from the first page of a chapter lands on the last page of the previous one.
        tap(view, 0.1f)
        assertEquals(1, view.curChapIndex)
        assertEquals(pages, view.curChapPageIndex)

        val add = reader.findViewById<TextView>(R.id.btnAddToBookshelf)
        add.performClick()
        assertEquals("已加书架", add.text)
        assertTrue(BookshelfManager.isBookOnShelf(app, book.url))

        controller.pause().stop().destroy()
        assertEquals(book.url, HistoryManager.getHistoryList(app).first().book.url)
        assertEquals("桃花源记", HistoryManager.getHistoryList(app).first().chapterName)

        val again = open().get()
        val reopened = again.findViewById<BasicReadView>(R.id.readView)
        // Reopening restores the last page of the first chapter, where reading stopped.
        assertEquals(1, reopened.curChapIndex)
        assertEquals(pages, reopened.curChapPageIndex)
        assertEquals("已加书架", again.findViewById<TextView>(R.id.btnAddToBookshelf).text)
        // Catalog position 2 is the third chapter, which becomes chapter index 3.
        again.findViewById<ListView>(R.id.lvCatalog).performItemClick(null, 2, 2)
        idleUntil("catalog jump") { reopened.curChapIndex == 3 }
        assertEquals("饮酒·其五", again.findViewById<TextView>(R.id.tvStickyHeader).text)
    }

    @Test
    fun settingsButtonsChangeThePageAndTheNextOpenKeepsThem() {
        val controller = open()
        val reader = controller.get()
        val view = reader.findViewById<BasicReadView>(R.id.readView)
        // Samples the pixel at (1,1) of a fresh rendering of the view to read its background
        // colour.
        val background = { v: View -> Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888).also { v.draw(Canvas(it)) }.getPixel(1, 1) }
        val pages = view.curChapPageCount
        tap(view, 0.5f)
        repeat(4) { reader.findViewById<View>(R.id.btnFontBig).performClick() }
        assertEquals("22", reader.findViewById<TextView>(R.id.tvFontSizeNum).text)
        val bigger = view.curChapPageCount
        // Larger text must produce more pages, and more line spacing below must add more pages
        // still.
        assertTrue(bigger > pages)
        repeat(20) { reader.findViewById<View>(R.id.btnLineSpacingPlus).performClick() }
        val styled = view.curChapPageCount
        assertTrue(styled > bigger)
        reader.findViewById<ViewGroup>(R.id.colorContainer).getChildAt(4).performClick() // 棕色
        assertEquals(0xFF664F4A.toInt(), background(view))
        reader.findViewById<ViewGroup>(R.id.effectContainer).getChildAt(0).performClick() // 平移
        tap(view, 0.9f)
        // After a forward tap with the slide effect, the first child is shifted by the full view
        // width.
        assertEquals(view.width.toFloat(), view.getChildAt(0).translationX)
        controller.pause().stop().destroy()

        // A new activity must reproduce the same page count, colour and slide effect from the
        // saved settings.
        val again = open().get().findViewById<BasicReadView>(R.id.readView)
        assertEquals(styled, again.curChapPageCount)
        assertEquals(0xFF664F4A.toInt(), background(again))
        tap(again, 0.9f)
        assertEquals(again.width.toFloat(), again.getChildAt(0).translationX)
    }
}
