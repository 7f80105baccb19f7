/*
 * Runs each ad placement of the app under Robolectric and checks both what appears on screen and
 * the ad events that adReports() records. The ad singletons AdConfig and InterstitialAdManager
 * outlive a single test in one JVM, so @Before returns them to defaults and stops the interstitial
 * timer. Each test then feeds its own server or user config as Gson-parsed JSON, builds the
 * activity, dialog or view that hosts the placement, and advances the main looper with idleFor or
 * idleUntil until the expected reports appear. Reports are matched on their adType, adBehavior and
 * triggerPoint fields.
 */
package com.priratra.xiniubox

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.platform.ComposeView
import com.anythink.banner.api.ATBannerView
import com.anythink.nativead.api.ATNativeAdView
import com.google.gson.Gson
import com.priratra.xiniubox.api.model.AdConfigData
import com.priratra.xiniubox.api.model.SystemInfoResponse
import com.priratra.xiniubox.dialog.BeautifulAdsDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Each ad flow through the app's managers over the ad stand-ins, with its reports to the tracking server. */
@RunWith(RobolectricTestRunner::class)
class AdFlowsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val gson = Gson()

    /**
     * Parses the JSON into AdConfigData and hands it to AdConfig.updateFromServer, so a test sets
     * only the server fields it needs, such as numberOfAds or buttonCooldown.
     */
    private fun serverConfig(json: String) = AdConfig.updateFromServer(gson.fromJson(json, AdConfigData::class.java))
    /**
     * Parses a per-user ad config; callers pass it either to AdConfig or to
     * InterstitialPositionManager.
     */
    private fun user(json: String) = gson.fromJson(json, SystemInfoResponse.UserAdConfig::class.java)
    /**
     * Advances the main looper's clock by ms and runs every posted or delayed task that falls due,
     * so idleFor(1500) runs anything scheduled within 1.5 s.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * Returns the matching reports as a list so a test can count them; only adBehavior 2 is kept,
     * for one adType and one trigger point.
     */
    private fun shown(type: Int, at: String) =
        adReports().filter { it.getInt("adType") == type && it.getInt("adBehavior") == 2 && it.getString("triggerPoint") == at }

    @Before
    fun freshAdState() {
        // The first start in this JVM loads system info, logs in and loads its ad config, which would replace a test's own.
        awaitAppStart()
        // Both resets come after awaitAppStart, so the app's own first start cannot apply its
        // config over them later.
        AdConfig.resetToDefault()
        AdConfig.updateFromServer(null)
        // Stops a timer that an earlier test's MainActivity may have started, so its interstitials
        // cannot add to this test's counts.
        InterstitialAdManager.getInstance().stop()
    }

    @Test
    fun timedInterstitialShowsEachGlobalInterval() {
        AdConfig.setCurrentUserAdConfig(user("""{"globalInterstitialAd":1,"globalInterstitialInterval":2}"""))
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // 1.5 s is shorter than the 2 s interval, so no timed show may have been reported yet.
        idleFor(1500)
        assertTrue(shown(4, "inter_category_timing").isEmpty())
        // The timer goes on after each ad closes: a second one follows two seconds later.
        idleUntil("two timed interstitials") { shown(4, "inter_category_timing").size >= 2 }
    }

    @Test
    fun outAdsBackInterstitialIsShownAndReported() {
        InterstitialPositionManager.getInstance().setCurrentUserAdConfig(
            user("""{"interstitialPositionConfig":[{"code":"outAdsBack","enabled":1}]}"""))
        // The extra asks MainActivity to show the out-ads-back interstitial as soon as it starts.
        val back = Intent(app, MainActivity::class.java).putExtra("SHOW_OUT_ADS_BACK_INTERSTITIAL", true)
        Robolectric.buildActivity(MainActivity::class.java, back).setup()
        // A lambda rather than a value, because adReports() grows while the looper runs and each
        // check must read it afresh.
        val events = { adReports().filter { it.getInt("adType") == 4 && it.getString("triggerPoint") == "inter_out_in_main" } }
        idleUntil("interstitial events") { events().size == 3 }
        // Exactly three events, one each of behaviours 1, 2 and 4; sorting lets them arrive in any
        // order.
        assertEquals(listOf(1, 2, 4), events().map { it.getInt("adBehavior") }.sorted())
    }

    @Test
    fun rewardVideoInBuiltInDialogCountsToTheServersNumber() {
        // A cooldown of 0 keeps the second click on the dialog's button from being held back.
        serverConfig("""{"numberOfAds":2,"statusType":1,"buttonCooldown":0,"combineInterstitial":0}""")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleFor(2500) // MainActivity preloads the reward video after 2 s
        var completed = 0
        // onAdFailed throws, so any failed ad fails the test with the SDK's error text.
        BuiltInAdManager(activity).startRewardAdSequence(object : BuiltInAdManager.AdCompleteListener {
            override fun onAdCompleted() { completed++ }
            override fun onAdFailed(error: String) = throw AssertionError(error)
        })
        // The cast fails the test if the latest dialog is not the built-in ad dialog.
        val dialog = ShadowDialog.getLatestDialog() as BeautifulAdsDialog
        val progress = dialog.findViewById<TextView>(R.id.progressText)
        // The progress text reads watched over required, here (0/2) against numberOfAds 2.
        assertEquals("(0/2)", progress.text.toString())
        assertTrue(BuiltInAdManager.isDialogShowing())

        dialog.findViewById<View>(R.id.sure).performClick()
        idleFor(300)
        assertEquals("(1/2)", progress.text.toString())
        // After one of two ads the dialog stays open for the second.
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.sure).performClick()
        idleFor(800)
        // The second click reaches numberOfAds, so the dialog closes and the manager's flag is
        // cleared.
        assertFalse(dialog.isShowing)
        assertFalse(BuiltInAdManager.isDialogShowing())
        assertTrue(completed >= 1)
        // Two reward shows, one per click, are reported under reward_main.
        idleUntil("reward reports") { shown(1, "reward_main").size == 2 }
    }

    @Test
    fun rewardVideoInExternalModeThenBackToMainWithItsInterstitial() {
        serverConfig("""{"numberOfAds":2,"statusType":3,"buttonCooldown":0,"combineInterstitial":0,
            "buttonSettings":[{"button1Text":"观看广告","enabled":1},{"button1Text":"观看视频领福利","enabled":1}]}""")
        val ads = Robolectric.buildActivity(AdsActivity3::class.java).setup().get()
        idleFor(200)
        val button = ads.findViewById<View>(R.id.button)
        // The button is visible because buttonSettings holds enabled entries.
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        idleUntil("first reward") { shown(1, "reward_out").size == 1 }
        // After one of two required ads nothing has been started yet.
        assertTrue(shadowOf(app).nextStartedActivity == null)
        button.performClick()
        var toMain: Intent? = null
        // nextStartedActivity removes the intent it returns, so the condition keeps it in toMain
        // for the checks below.
        idleUntil("back to main") { toMain = shadowOf(app).nextStartedActivity; toMain != null }
        assertEquals(MainActivity::class.java.name, toMain!!.component!!.className)
        assertTrue(toMain!!.getBooleanExtra("SHOW_OUT_ADS_BACK_INTERSTITIAL", false))
        // AdsActivity3 finishes itself once it hands back to MainActivity.
        assertTrue(ads.isFinishing)
        idleUntil("reward reports") { shown(1, "reward_out").size == 2 }
    }

    @Test
    fun nativeAdFillsTheReadersMiddlePage() {
        // The page's first child is the container the ad is rendered into.
        val page = MiddlePageAdProvider(3, app).createPageView() as ViewGroup
        val container = page.getChildAt(0) as ViewGroup
        idleUntil("native ad") { container.getChildAt(0) is ATNativeAdView }
        // Exactly one child: the native ad view is added only once.
        assertEquals(1, container.childCount)
    }

    @Test
    fun nativeAdItemsInOneListEachRenderAnAdAndReportItsEcpm() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // Two NativeAdItem composables in one Column check that each item loads and renders on its
        // own.
        activity.setContentView(ComposeView(activity).apply { setContent { Column { NativeAdItem(); NativeAdItem() } } })
        // Walks the view tree depth first and collects every ATNativeAdView, since the composables
        // host them as Android views.
        fun slots(view: View): List<ATNativeAdView> = when (view) {
            is ATNativeAdView -> listOf(view)
            is ViewGroup -> (0 until view.childCount).flatMap { slots(view.getChildAt(it)) }
            else -> emptyList()
        }
        // Both slots exist and each holds exactly one child, the rendered ad.
        idleUntil("both native ads") { slots(activity.window.decorView).let { it.size == 2 && it.all { slot -> slot.childCount == 1 } } }
        idleUntil("load reports") { adReports().count { it.getInt("adType") == 5 && it.getInt("adBehavior") == 1 } == 2 }
        // The delta 0.0 requires the reported ecpm to equal 10.0 exactly.
        assertEquals(10.0, adReports().last { it.getInt("adType") == 5 && it.getInt("adBehavior") == 1 }.getDouble("ecpm"), 0.0)
    }

    @Test
    fun bannerShowsAtTheSearchPagesBottom() {
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        idleUntil("banner reports") { shown(7, "banner_search_bottom").isNotEmpty() }
        val container = search.findViewById<ViewGroup>(R.id.banner_ad_container)
        assertEquals(View.VISIBLE, container.visibility)
        // The banner view is the container's first child and the container is made visible.
        assertTrue(container.getChildAt(0) is ATBannerView)
    }
}
