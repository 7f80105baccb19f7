/*
 * Checks the content SDKs and the novel store against the content API the app talks to. One long
 * test restarts PangleSDKManager by resetting its static flags through reflection, opens and
 * recreates the SDK's novel page, waits for NovelDataRepo's sync to fill both its cache and
 * allStories, then opens an SDK book from a BookAdapter row and steps through its chapters in
 * NovReaderActivity. A second test calls StoryApi directly. Answer collects each callback, and its
 * await() idles the looper until data or an error has arrived. texts() flattens the reader's
 * screen into strings so chapters can be checked by their text.
 */
package com.priratra.xiniubox

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.bytedance.sdk.djx.model.DJXError
import com.bytedance.sdk.djx.model.DJXOthers
import com.bytedance.sdk.djx.proguard2.story.StoryApi
import com.bytedance.sdk.nov.api.INovCallback
import com.bytedance.sdk.nov.api.NovReaderActivity
import com.bytedance.sdk.nov.api.model.NovStory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The content SDKs and the store's data from the content API of the local server. */
@RunWith(RobolectricTestRunner::class)
class ContentTest {
    private val app = RuntimeEnvironment.getApplication()

    /** What a StoryApi call answered: data and paging, or the error. */
    private class Answer<T> : INovCallback<T> {
        // Each field stays null until its callback arrives; onSuccess fills data and others,
        // onError fills error.
        var data: T? = null
        var others: DJXOthers? = null
        var error: DJXError? = null
        override fun onSuccess(data: T, others: DJXOthers?) { this.data = data; this.others = others }
        override fun onError(error: DJXError) { this.error = error }
        // Returns the same Answer once either result is set, so a call can be chained straight
        // into reading data or error.
        fun await() = also { idleUntil("answer") { data != null || error != null } }
    }

    /**
     * Collects the text of every TextView in the tree, depth first.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun sdksStartStoreFillsAndCachesStoriesAndSdkBookReadsEachChapterToTheEnd() {
        // Earlier tests of this JVM left the SDKs started, and maybe a store sync running, on their own
        // Application: start afresh on this one.
        for (flag in listOf("isDjxReady", "isTTAdReady", "isInitializing")) {
            // setBoolean(null, …) works only because these fields are static; a renamed field
            // throws NoSuchFieldException and fails the test.
            PangleSDKManager::class.java.getDeclaredField(flag).apply { isAccessible = true }.setBoolean(null, false)
        }
        // Without clearing isSyncing, a sync left running by an earlier test could keep
        // startPreload from starting one for this Application.
        NovelDataRepo::class.java.getDeclaredField("isSyncing").apply { isAccessible = true }.setBoolean(null, false)
        NovelDataRepo.allStories = emptyList()
        var ready: Boolean? = null
        PangleSDKManager.initAndStart(app) { ready = it }
        idleUntil("SDK start") { ready != null }
        // The callback must report true and the manager must agree.
        assertTrue(ready!! && PangleSDKManager.isSDKReady())

        // The SDK's novel page shown full screen comes back once after the screen is recreated.
        val host = Robolectric.buildActivity(FragmentContainerActivity::class.java,
            Intent(app, FragmentContainerActivity::class.java).putExtra("fragment_type", "novel")).setup()
        idleUntil("novel page") { host.get().supportFragmentManager.fragments.isNotEmpty() }
        host.recreate()
        idleUntil("novel page again") { host.get().supportFragmentManager.fragments.any { it.view != null } }
        // After recreate exactly one fragment remains, so the restored page is not added a second
        // time.
        assertEquals(1, host.get().supportFragmentManager.fragments.size)

        NovelDataRepo.startPreload(app)
        // isSyncing is already true right after startPreload returns, before any idling.
        assertTrue(NovelDataRepo.isSyncing)
        val all = setOf(1001L, 1002L, 1003L, 1004L, 1005L, 1006L)
        // The cache must hold exactly the six ids 1001 to 1006, with none missing and none extra.
        idleUntil("store sync") { NovelDataRepo.loadCacheImmediately(app).map { it.id }.toSet() == all }
        assertEquals(all, NovelDataRepo.allStories.map { it.id }.toSet())

        val shelf = Robolectric.buildActivity(Activity::class.java).setup().get()
        val adapter = BookAdapter(mutableListOf(Book(title = "论语选读", url = "sdk://1004", source = "SDK")))
        // Creates a row for viewType 0 under a FrameLayout parent in the shelf activity, then
        // binds position 0 to it.
        val row = adapter.onCreateViewHolder(FrameLayout(shelf), 0).also { adapter.onBindViewHolder(it, 0) }
        row.itemView.performClick()
        // Peeks so the intent is left in place for nextStartedActivity to take on the next line.
        idleUntil("novel reader") { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(NovReaderActivity::class.java.name, intent.component!!.className)
        val reader = Robolectric.buildActivity(NovReaderActivity::class.java, intent).setup().get()
        // A lambda, so each check reads the screen as it is at that moment.
        val page = { texts(reader.window.decorView) }
        assertTrue(page().any { it.startsWith("论语选读") })

        // Each chapter shows its own title and paragraphs from books.txt; past the last one the reader says so.
        val next = ArrayList<View>().also { reader.window.decorView.findViewsWithText(it, "下一章", View.FIND_VIEWS_WITH_TEXT) }.single()
        idleUntil("chapter 1") { "学而篇" in page() }
        assertTrue("曾子曰：“吾日三省吾身：为人谋而不忠乎？与朋友交而不信乎？传不习乎？”" in page())
        next.performClick()
        idleUntil("chapter 2") { "为政篇" in page() }
        // A new chapter replaces the previous one's text instead of being added below it.
        assertTrue("子曰：“温故而知新，可以为师矣。”" in page() && "学而篇" !in page())
        next.performClick()
        idleUntil("chapter 3") { "里仁篇" in page() }
        next.performClick()
        // A third click past the last chapter shows the end toast.
        idleUntil("the end") { ShadowToast.getTextOfLatestToast() == "已是最后一章" }
        // The last chapter's text stays on screen after the end toast.
        assertTrue("子曰：“德不孤，必有邻。”" in page())
    }

    @Test
    fun storyApiChecksParametersBeforeAskingAndPassesServerErrors() {
        // These three fail before any request is sent, so error is set synchronously and no await
        // is needed: an empty query gives -101, null ids -102 and an empty id list -103.
        assertEquals(-101, Answer<List<NovStory>>().also { StoryApi.searchStories("", false, 1, 10, it) }.error!!.code)
        assertEquals(-102, Answer<List<NovStory>>().also { StoryApi.loadStoriesByIds(null, 0, 1, 10, it) }.error!!.code)
        assertEquals(-103, Answer<List<NovStory>>().also { StoryApi.loadStoriesByIdList(emptyList(), 1, 10, it) }.error!!.code)

        // A single space passes the local check, so the request is sent and the server's code 1001
        // comes back.
        assertEquals(1001, Answer<List<NovStory>>().also { StoryApi.searchStories(" ", false, 1, 10, it) }.await().error!!.code)
        assertEquals(1004, Answer<Boolean>().also { StoryApi.setStoryFlag(9999, true, it) }.await().error!!.code)
        // Only the flag for 1001 succeeds; 9999 above gets code 1004.
        assertEquals(true, Answer<Boolean>().also { StoryApi.setStoryFlag(1001, true, it) }.await().data)

        val byIds = Answer<List<NovStory>>().also { StoryApi.loadStoriesByIdList(listOf(1003, 9, 1001), 1, 10, it) }.await()
        // The unknown id 9 is dropped, and the rest keep the order they were asked in.
        assertEquals(listOf(1003L, 1001L), byIds.data!!.map { it.id })
        val exact = Answer<List<NovStory>>().also { StoryApi.searchStories("孙子兵法", true, 1, 10, it) }.await()
        // With exact matching on, only the story with exactly that title is returned.
        assertEquals(listOf("孙子兵法"), exact.data!!.map { it.title })

        // 文学 (1) holds 诗词 and 散文: three stories; page size comes before page
        val page1 = Answer<List<NovStory>>().also { StoryApi.loadStoriesByCategory(1, 2, 1, it) }.await()
        val page2 = Answer<List<NovStory>>().also { StoryApi.loadStoriesByCategory(1, 2, 2, it) }.await()
        assertEquals(2, page1.data!!.size)
        assertTrue(page1.others!!.hasMore)
        assertEquals(1, page2.data!!.size)
        // Three stories at page size 2 split as 2 then 1, and hasMore is true only on the first
        // page.
        assertEquals(false, page2.others!!.hasMore)
    }
}
