/*
 * Follows the app from start-up to its main screen: the splash hand-off, the bottom tabs driven by
 * the remote tab config and cached in SharedPreferences, each tab's page, the drama and video
 * tabs, and the keep-alive job. @Before waits for the app's own system-info fetch to write its
 * preferences, then resets AdConfig, so that fetch cannot overwrite a test's state later. main()
 * builds MainActivity and idles until its first page is visible. Pages are read back from the
 * fragment manager: visiblePage() picks the single visible fragment in fragment_container, and
 * withText() finds views by their text. Most steps click a tab and then idle the main looper, so
 * the fragment transaction has run before the checks.
 */
package com.priratra.xiniubox

import android.app.Activity
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bytedance.sdk.dp.DPDrawFragment
import com.priratra.xiniubox.Taku.SplashAdShowActivity
import com.priratra.xiniubox.service.KeepAliveJobService
import com.priratra.xiniubox.ui.bookshelf.BookshelfFragment
import com.priratra.xiniubox.ui.settings.SettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/** Start-up to the main screen, the remote tab config, each tab, the drama and video tabs and the keep-alive job. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Opens the app's named SharedPreferences in private mode, the same store the app reads and
     * writes.
     */
    private fun prefs(name: String) = app.getSharedPreferences(name, Context.MODE_PRIVATE)

    @Before
    fun freshAdState() {
        // Static across tests in one JVM: start each from the app's defaults, after the app's own
        // system-info fetch (started by MyApplication) has applied its user ad config.
        idleUntil("system info") { prefs("chapter_ad_config").contains("chapter_ad_enabled") }
        AdConfig.resetToDefault()
        AdConfig.updateFromServer(null)
    }

    /** MainActivity after its delayed first tab switch, so a later tap isn't undone by it. */
    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        .also { activity -> idleUntil("the first page") { visiblePage(activity) != null } }

    @Test
    fun startupShowsSplashAdThenMainScreenWithItsTabs() {
        // The splash intent is already queued by setup() alone, before any idling.
        Robolectric.buildActivity(StartupProgressActivity::class.java).setup()
        val toSplash = shadowOf(app).nextStartedActivity
        assertEquals(SplashAdShowActivity::class.java.name, toSplash.component!!.className)
        assertTrue(toSplash.getBooleanExtra("from_startup", false))

        Robolectric.buildActivity(SplashAdShowActivity::class.java, toSplash).setup()
        var toMain: Intent? = null
        // The intent is kept inside the condition because nextStartedActivity removes what it
        // returns.
        idleUntil("splash to finish") { shadowOf(app).nextStartedActivity?.also { toMain = it } != null }
        assertEquals(MainActivity::class.java.name, toMain!!.component!!.className)
        // The splash ad was shown: its request, show and close went to the tracking server.
        idleUntil("splash reports") {
            // containsAll allows further behaviours besides request, show and close.
            adReports().filter { it.getInt("adType") == 2 }.map { it.getInt("adBehavior") }.containsAll(listOf(1, 2, 4))
        }

        val activity = Robolectric.buildActivity(MainActivity::class.java, toMain).setup().get()
        // 400 ms lets MainActivity's delayed first tab switch run before the labels and the
        // visible page are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        val tabs = listOf(R.id.tv_tab_store2, R.id.tv_tab_drama, R.id.tv_tab_video, R.id.tv_tab_welfare,
            R.id.tv_tab_shelf, R.id.tv_tab_settings, R.id.tv_tab_link).map { activity.findViewById<TextView>(it).text.toString() }
        // Labels are read in this fixed order, so it also checks which label sits on which tab.
        assertEquals(listOf("书城", "短剧", "视频", "福利", "书架", "设置", "商店"), tabs)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layout_bottom_nav).visibility)
        assertTrue(visiblePage(activity) is StoreCsjFragment)
    }

    @Test
    fun remoteTabConfigOpensTabsSetsAdsAndIsCachedForNextStart() {
        // welfare3009.json for channel 890 / sub 1: tab "1,1,1,1,1,1,1", maintab 1, splashAd 0
        prefs("bottom_tab_config").edit().putInt("main_tab_index", 4).apply()
        val first = main()
        // open_store is written together with the other switches, so its presence means the whole
        // config has been stored.
        idleUntil("remote tab config") { prefs("bottom_tab_config").contains("open_store") }
        val sp = prefs("bottom_tab_config")
        assertTrue(sp.getBoolean("open_drama", false))
        assertTrue(sp.getBoolean("open_link", false))
        assertTrue(sp.getBoolean("open_welfare", false))
        assertEquals(0, sp.getInt("main_tab_index", -1))
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.tab_drama_container).visibility)
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.tab_link_container).visibility)
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.tab_video_container).visibility)
        // splashAd 0 in the served config turns splash ads off, while interstitials stay on.
        assertFalse(AdConfig.isSplashAdsEnabled())
        assertTrue(AdConfig.isInterstitialAdsEnabled())
        assertEquals("https://welfare.example/h5/store.html",
            prefs("store_webview_config").getString("cached_tab0_link_0", null))

        // The next start shows the cached switches (one closed here) before any fetch returns.
        sp.edit().putBoolean("open_drama", false).apply()
        // create() only, with no idling, so the tab visibility can come only from the cached
        // switches and not from a new fetch.
        val next = Robolectric.buildActivity(MainActivity::class.java).create().get()
        // The drama tab closed in the cache is hidden, while the shelf tab stays shown.
        assertEquals(View.GONE, next.findViewById<View>(R.id.tab_drama_container).visibility)
        assertEquals(View.VISIBLE, next.findViewById<View>(R.id.tab_shelf_container).visibility)
    }

    @Test
    fun eachTabOpensItsPage() {
        val activity = main()
        // Waiting for the remote config first keeps the tab switches from changing while the tabs
        // are being clicked.
        idleUntil("remote tab config") { prefs("bottom_tab_config").contains("open_store") }
        val pages = listOf(
            R.id.tab_store2_container to StoreCsjFragment::class.java,
            R.id.tab_drama_container to DramaFragment::class.java,
            R.id.tab_video_container to VideoFragment::class.java,
            R.id.tab_shelf_container to BookshelfFragment::class.java,
            R.id.tab_settings_container to SettingsFragment::class.java,
            R.id.tab_link_container to StoreWebViewFragment::class.java,
        )
        for ((tab, page) in pages) {
            activity.findViewById<View>(tab).performClick()
            // Idling runs the fragment transaction the click queued, so the page is visible before
            // it is checked.
            shadowOf(Looper.getMainLooper()).idle()
            val shown = visiblePage(activity)
            assertSame(page, shown?.javaClass)
            // The page has also built its view, not just been added.
            assertNotNull(shown!!.view)
        }
        // Welfare: locked at first, its tab shows the unlock dialog and stays on the last page.
        activity.findViewById<View>(R.id.tab_welfare_container).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(visiblePage(activity) is StoreWebViewFragment)
        // The welfare fragment is already in the fragment manager while locked, hidden behind the
        // current page.
        val welfare = pagesOf(activity).filterIsInstance<WelfareWebViewFragment>().single()
        welfare.markWelfareUnlockedPermanent()
        activity.findViewById<View>(R.id.tab_welfare_container).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Once unlocked, the same fragment instance is shown and the bottom bar is hidden.
        assertSame(welfare, visiblePage(activity))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layout_bottom_nav).visibility)
        // Back leaves welfare for the main tab, or for the store when welfare is the main tab.
        prefs("bottom_tab_config").edit().putInt("main_tab_index", 3).commit()
        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(visiblePage(activity) is StoreCsjFragment)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layout_bottom_nav).visibility)
    }

    @Test
    fun recreatedMainScreenHoldsEachPageOnce() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.recreate()
        idleUntil("the first page") { visiblePage(controller.get()) != null }
        // Only fragments in fragment_container count as pages; other fragments the manager holds
        // are left out.
        val pages = pagesOf(controller.get()).filter { it.id == R.id.fragment_container }
        assertEquals(7, pages.size)
        // Seven pages of seven different classes: recreate left no page duplicated.
        assertEquals(7, pages.map { it.javaClass }.toSet().size)
    }

    @Test
    fun dramaTabPlaysServedDramasAndVideoTabKeepsItsDrawPage() {
        val activity = main()
        // Clicks a tab and then idles, so the page switch has finished when this returns.
        fun tab(id: Int) = activity.findViewById<View>(id).performClick().also { shadowOf(Looper.getMainLooper()).idle() }
        tab(R.id.tab_video_container)
        idleUntil("draw page") { pagesOf(activity).any { it is DPDrawFragment && it.isVisible } }
        // single() fails if the video tab created a second draw fragment.
        val draw = pagesOf(activity).single { it is DPDrawFragment }

        tab(R.id.tab_drama_container)
        val drama = visiblePage(activity)!!.requireView()
        // Waits until all four titles served for the drama tab are on screen.
        idleUntil("served dramas") { listOf("归乡路", "山海之约", "雪夜来信", "长街灯火").all { drama.withText(it).isNotEmpty() } }
        drama.withText("山海之约").single().performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Opening a drama shows episode 1.
        assertEquals(1, drama.withText("第 1 集").size)
        // Past the free episodes, the next one goes through the app's unlock listener (id 3002 is 山海之约).
        val locked = AppConfigManager.dramaFreeSet + 1
        repeat(locked - 1) { drama.withText("下一集").single().performClick() }
        // Exactly one unlock start and one successful end are logged, both for that episode and no
        // other.
        assertEquals(listOf("unlockFlowStart: id=3002 index=$locked", "unlockFlowEnd: id=3002 index=$locked success=true"),
            ShadowLog.getLogsForTag("DJX-VIDEO").map { it.msg }.filter { it.startsWith("unlockFlow") })
        assertEquals(1, drama.withText("第 $locked 集").size)

        tab(R.id.tab_video_container)
        // Going back to the video tab shows the same draw fragment instance again rather than a
        // new one.
        assertTrue(visiblePage(activity) is VideoFragment && draw.isVisible)
    }

    @Test
    fun keepAliveJobIsScheduledAtStart() {
        val scheduler = app.getSystemService(JobScheduler::class.java)
        // single() requires exactly one pending job, scheduled during app start.
        val job = scheduler.allPendingJobs.single()
        assertEquals(KeepAliveJobService::class.java.name, job.service.className)
        assertTrue(job.isPeriodic)
        // 15 minutes in milliseconds, 900000.
        assertEquals(15 * 60 * 1000L, job.intervalMillis)
        assertTrue(job.isPersisted)
    }

    private fun pagesOf(activity: Activity) = (activity as MainActivity).supportFragmentManager.fragments

    /**
     * Returns null when no fragment, or more than one, is visible in fragment_container.
     */
    private fun visiblePage(activity: Activity): Fragment? =
        pagesOf(activity).singleOrNull { it.isVisible && it.id == R.id.fragment_container }

    /**
     * Collects every view under this one whose text contains the given text, ignoring case.
     */
    private fun View.withText(text: String) = ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }
}
