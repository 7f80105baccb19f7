/*
 * Runs the reader and listen screens under Robolectric, with ShadowMediaPlayer reporting each
 * clip's duration, to check listening end to end. The tests cover chapter paragraphs shown and
 * highlighted in turn, seeking, a second book stopping the first, the floating ball closing
 * playback, and how chapter text is split into chunks. Each test reaches the listen screen through
 * the Intent the reader starts, and tears down the activities it built through pause, stop and
 * destroy.
 */
package com.priratra.xiniubox

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import com.priratra.xiniubox.listen.engine.ListenStateManager
import com.priratra.xiniubox.listen.engine.PlayChunk
import com.priratra.xiniubox.listen.engine.TalkifyMicrosoftEngineBridge
import com.priratra.xiniubox.listen.ui.ListenActivity
import org.evredex.libreadview.basic.BasicReadView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer

/** Listening from the reader: TTS of the local server, played by Robolectric's MediaPlayer. */
@RunWith(RobolectricTestRunner::class)
class ListenTest {
    private val app = RuntimeEnvironment.getApplication()
    private val bridge get() = TalkifyMicrosoftEngineBridge.getInstance(app)
    private val daodejing = Book(title = "道德经", url = "https://www.dingdian888.com/xiaoshuo/1001/", author = "老子", source = "顶点小说")
    private val libai = Book(title = "李白诗选", url = "https://www.3ytxs.com/book/1002/", author = "李白", source = "3yt")

    /**
     * Each clip reports a 400 ms duration and no preparation delay, so paragraphs are spoken and
     * highlighted in quick succession.
     */
    @Before
    fun audio() = ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(400, 0) }

    /**
     * setup takes the reader through create, start and resume; the test then waits until the
     * chapter's first page is laid out and the chapter list is loaded.
     */
    private fun reader(book: Book) = Robolectric.buildActivity(
        ReadActivity::class.java, Intent(app, ReadActivity::class.java).putExtra("book_data", book)
    ).setup().also { c -> idleUntil("catalog") { c.get().findViewById<BasicReadView>(R.id.readView).curChapPageCount > 0 && c.get().chapterList.isNotEmpty() } }

    /** Taps the reader's listen button and opens the ListenActivity it starts. */
    private fun listenFrom(reader: ReadActivity): ActivityController<ListenActivity> {
        reader.findViewById<View>(R.id.btnListen).performClick()
        // Takes started intents in order until one targets ListenActivity, skipping the others; if
        // none is found, first throws and the test fails.
        val intent = generateSequence { shadowOf(app).nextStartedActivity }
            .first { it.component?.className == ListenActivity::class.java.name }
        return Robolectric.buildActivity(ListenActivity::class.java, intent).setup()
    }

    private fun paragraphs(listen: ListenActivity) =
        listen.findViewById<ViewGroup>(R.id.scroll_container).getChildAt(0) as ViewGroup

    /**
     * A paragraph counts as highlighted when its text size is 22.
     */
    private fun highlighted(listen: ListenActivity, i: Int) = (paragraphs(listen).getChildAt(i) as? TextView)?.textSize == 22f

    @Test
    fun listenShowsChapterInParagraphsAndHighlightsWhileSpeaking() {
        val listen = listenFrom(reader(daodejing).get())
        val activity = listen.get()
        val expected = Crawler.getContent(ListenStateManager.getCurrentChapterUrl()).split("\n\n")
        // The chapter is expected to hold exactly three paragraphs separated by blank lines, shown
        // as one view each.
        assertEquals(3, expected.size)
        idleUntil("paragraphs") { paragraphs(activity).childCount == 3 }
        assertEquals(expected, (0 until paragraphs(activity).childCount).map { (paragraphs(activity).getChildAt(it) as TextView).text.toString() })
        idleUntil("first paragraph spoken") { highlighted(activity, 0) }
        assertTrue(bridge.isPlaying && ListenStateManager.isPlayingFlow.value)
        idleUntil("second paragraph spoken") { highlighted(activity, 1) }
        assertFalse(highlighted(activity, 0))
        // Dropping the seek bar at the end goes on from the last chunk, not from the chapter's start.
        val seekBar = activity.findViewById<SeekBar>(R.id.seekbar)
        seekBar.progress = seekBar.max
        shadowOf(seekBar).onSeekBarChangeListener.onStopTrackingTouch(seekBar)
        // The expected progress is where the last paragraph starts in the text joined with blank
        // lines: paragraphs of 10, 12 and 8 characters give 26.
        assertEquals(expected.joinToString("\n\n").lastIndexOf(expected.last()), seekBar.progress)
        listen.pause().stop().destroy()
    }

    @Test
    fun readerStopAndFloatingBallCloseEndListening() {
        // Clips of 60 seconds keep the first book on its first paragraph while the second book's
        // reader opens.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        val firstListen = listenFrom(reader(daodejing).get())
        val first = firstListen.get()
        idleUntil("speaking") { highlighted(first, 0) }

        val other = reader(libai)
        val ball = other.get().findViewById<TextView>(R.id.tvFloatingText)
        // The second book's reader shows the floating ball with the first book's title and
        // chapter.
        assertEquals("道德经 · 第一章", ball.text.toString())
        val second = listenFrom(other.get())           // another book: the reader emits STOP first
        idleUntil("STOP") { first.isFinishing }
        val playing = second.get()
        idleUntil("other book spoken") { highlighted(playing, 0) }
        assertEquals(libai.url, ListenStateManager.currentBookUrlFlow.value)

        // Pausing and resuming the reader shows the ball again, now with the second book.
        other.pause().resume()
        assertEquals("李白诗选 · 静夜思", other.get().findViewById<TextView>(R.id.tvFloatingText).text.toString())
        // Closing the ball finishes the listen screen, stops the engine and removes the ball from
        // the page.
        other.get().findViewById<View>(R.id.btnFloatingClose).performClick()
        idleUntil("close") { playing.isFinishing }
        assertFalse(bridge.isPlaying)
        assertNull(other.get().findViewById<View>(R.id.tvFloatingText))
        firstListen.pause().stop().destroy()
        second.pause().stop().destroy()
    }

    @Test
    fun chunksStayWithin120CharactersAndCutAfterPunctuation() {
        val chapter = Crawler.getChapterList("https://www.dingdian888.com/xiaoshuo/1003/").first()
        val intent = Intent(app, ListenActivity::class.java)
            .putExtra("extra_chapter_url", chapter.url).putExtra("extra_chapter_title", chapter.title)
        val listen = Robolectric.buildActivity(ListenActivity::class.java, intent).setup()
        // Reads the private chunk list by reflection, since the activity builds it after the
        // chapter loads.
        val field = ListenActivity::class.java.getDeclaredField("allChunks").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        fun chunks() = field.get(listen.get()) as List<PlayChunk>
        idleUntil("chunks") { chunks().isNotEmpty() }
        val chunks = chunks()
        val text = Crawler.getContent(chapter.url)
        val paras = text.split("\n\n")
        // Requires a paragraph over 120 characters, so splitting is actually exercised.
        assertTrue(paras.any { it.length > 120 })
        for ((i, para) in paras.withIndex()) {
            val own = chunks.filter { it.paragraphIndex == i }
            // A paragraph's chunks join back to exactly that paragraph; all but the last are at
            // most 120 characters and end on one of the listed punctuation marks.
            assertEquals(para, own.joinToString("") { it.text })
            own.dropLast(1).forEach { assertTrue(it.text.length <= 120 && it.text.last() in "。！？；”，,") }
        }
        // Each chunk's offset and length locate its own text within the whole chapter.
        assertTrue(chunks.all { it.textLength <= 120 && text.substring(it.charOffset, it.charOffset + it.textLength) == it.text })
        listen.pause().stop().destroy()
    }
}
