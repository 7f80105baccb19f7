/*
 * Checks two tabs of MainActivity under Robolectric. The settings test clicks each of three items,
 * takes the Intent the click started and builds TextDetailActivity from it to check its title and
 * content heading. The welfare test waits for app start-up, a stored welfare config and a loaded
 * reward video. It then watches three stubbed videos through the unlock dialog and checks that the
 * welfare page loads. Finally it calls the page's JavaScript bridge and decodes the answers that
 * come back through evaluated script.
 */
package com.priratra.xiniubox

import android.content.Context
import android.util.Base64
import android.view.View
import android.widget.TextView
import com.priratra.xiniubox.Taku.TakuSDKMgr
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The settings tab's text pages, and the welfare tab: its gate, its page and the page's JavaScript interface. */
@RunWith(RobolectricTestRunner::class)
class SettingsAndWelfareTest {
    /**
     * The Robolectric application, used both for shared preferences and, through its shadow, to
     * read activities started by clicks.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun settingsItemsOpenTheirOwnTexts() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tab_settings_container).performClick()
        // The settings page is built only after its tab is clicked, so its items are not found
        // until the looper has run.
        idleUntil("settings page") { main.findViewById<View>(R.id.item_about_us) != null }
        for ((item, title) in listOf(R.id.item_user_agreement to "用户协议", R.id.item_privacy_policy to "隐私政策", R.id.item_about_us to "关于我们")) {
            main.findViewById<View>(item).performClick()
            // nextStartedActivity removes the Intent it returns, so each pass of the loop sees
            // only the one its own click started.
            val intent = shadowOf(app).nextStartedActivity
            assertEquals(TextDetailActivity::class.java.name, intent.component!!.className)
            val page = Robolectric.buildActivity(TextDetailActivity::class.java, intent).setup().get()
            assertEquals(title, page.findViewById<TextView>(R.id.tv_title).text)
            // The content opens with the bracketed title and a newline, e.g. "【隐私政策】\n".
            assertTrue(page.findViewById<TextView>(R.id.tv_content).text.startsWith("【$title】\n"))
        }
    }

    @Test
    fun welfareGateUnlocksAfterItsVideosAndThePageAnswersItsScript() {
        // Lets the start-up requests (login, ad config) finish first, so they do not overlap with
        // the welfare flow.
        awaitAppStart()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val gate = app.getSharedPreferences("welfare_gate", Context.MODE_PRIVATE)
        idleUntil("welfare config and reward video") {
            // The key appears once the welfare config has been saved. The reward video must
            // already be loaded, because the stub's show does nothing when no ad is ready.
            gate.contains("tab3_link_0") && TakuSDKMgr.getInstance().isRewardVideoAdReady
        }
        // single() fails unless exactly one welfare fragment has been added.
        val welfare = main.supportFragmentManager.fragments.filterIsInstance<WelfareWebViewFragment>().single()
        main.findViewById<View>(R.id.tab_welfare_container).performClick()
        // The dialog shows progress before each video: 0/3, then 1/3, then 2/3. Each click plays a
        // stubbed video that rewards and closes right away.
        for (watched in 0 until 3) {
            val dialog = ShadowDialog.getLatestDialog()
            assertEquals("$watched/3", dialog.findViewById<TextView>(R.id.tv_unlock_progress).text)
            dialog.findViewById<View>(R.id.btn_watch_video).performClick()
            // The wait ends when a new dialog replaces this one (progress moved on), or, after the
            // third video, when the welfare page itself becomes visible.
            idleUntil("reward closed") { ShadowDialog.getLatestDialog() != dialog || welfare.isVisible }
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(welfare.isVisible)
        val web = shadowOf(welfare.webView)
        assertEquals("https://welfare.example/h5/welfare.html", web.lastLoadedUrl)

        // The page's script calls "Android" and gets its answer through the named callback.
        val bridge = web.getJavascriptInterface("Android") as WelfareWebViewFragment.WelfareJsBridge
        // Runs one bridge call with the callback's name, waits for the script that invokes
        // window.<callback>(, and returns that script.
        fun answer(callback: String, call: (String) -> Unit): String {
            call(callback)
            // The bridge answers later, through evaluated JavaScript rather than a return value,
            // so the main looper is pumped until the callback's script appears.
            idleUntil(callback) { web.lastEvaluatedJavascript?.contains("window.$callback(") == true }
            return web.lastEvaluatedJavascript
        }
        // JSON answers arrive Base64-encoded inside atob('…'). This takes the text between the
        // quotes and decodes it with flags 0, the default alphabet.
        fun decoded(js: String) = String(Base64.decode(js.substringAfter("atob('").substringBefore("'"), 0))
        val found = JSONArray(decoded(answer("onSearch") { bridge.searchNovel("陶渊明", it) })).getJSONObject(0)
        assertEquals("陶渊明文集", found.getString("title"))
        // The detail is looked up by the url of the first search hit, and its chapter list is read
        // from "chapters".
        val detail = JSONObject(decoded(answer("onDetail") { bridge.getNovelDetail(found.getString("url"), it) }))
        assertEquals("桃花源记", detail.getJSONArray("chapters").getJSONObject(0).getString("title"))
        val cover = answer("onCover") { bridge.fetchCover(found.getString("url"), it) }
        // The cover comes back as a JSON-quoted URL, not as Base64. It is the last argument, so
        // the script ends in "); }".
        assertTrue(cover.endsWith(", ${JSONObject.quote("https://www.dingdian888.com/files/article/image/1003/1003s.jpg")}); }"))

        bridge.watchAdToClaim("https://welfare.example/h5/claim.html")
        // After its ad, watchAdToClaim loads the URL it was given into the same WebView.
        idleUntil("claim page") { web.lastLoadedUrl.endsWith("claim.html") }
    }
}
