package com.priratra.xiniubox

import android.content.Context
import android.view.View
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** MainActivity's rules for the remote tab config: tab flags, main-tab mapping, readTabOpen. */
@RunWith(RobolectricTestRunner::class)
class MainTabRulesTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * keys[i] and containers[i] are the same tab, at position i + 1 in the remote config.
     */
    private val keys = listOf("open_store", "open_drama", "open_video", "open_welfare", "open_shelf", "open_settings", "open_link")
    private val containers = listOf(R.id.tab_store2_container, R.id.tab_drama_container, R.id.tab_video_container,
        R.id.tab_welfare_container, R.id.tab_shelf_container, R.id.tab_settings_container, R.id.tab_link_container)

    // Created only: the remote config fetched in onCreate is not applied while the looper is not run.
    private val main by lazy { Robolectric.buildActivity(MainActivity::class.java).create().get() }

    /**
     * The rule methods are private and take a parsed JSONObject, so they are called by reflection.
     */
    private fun apply(method: String, json: String) = MainActivity::class.java
        .getDeclaredMethod(method, JSONObject::class.java).apply { isAccessible = true }.invoke(main, JSONObject(json))

    private fun prefs() = app.getSharedPreferences("bottom_tab_config", Context.MODE_PRIVATE)
    private fun cached() = keys.map { prefs().getBoolean(it, false) }
    private fun shown() = containers.map { main.findViewById<View>(it).visibility == View.VISIBLE }

    @Test
    fun tabFlagsArePaddedOpenAndJunkCountsAsOpen() {
        // "0, x,0" yields three entries: the two "0" close tabs 1 and 3, and " x" counts as open.
        // The four missing entries are padded open. interAd 0 turns interstitials off.
        apply("applyBottomTabSwitchFromNewFormat", """{"tab":"0, x,0","interAd":0,"splashAd":1}""")
        val flags = listOf(false, true, false, true, true, true, true)
        assertEquals(flags, cached())
        assertEquals(flags, shown())
        assertFalse(AdConfig.ENABLE_INTERSTITIAL_ADS)
        // No "tab" and no ad fields: everything open and on.
        apply("applyBottomTabSwitchFromNewFormat", "{}")
        assertEquals(List(7) { true }, cached())
        assertTrue(AdConfig.ENABLE_INTERSTITIAL_ADS && AdConfig.ENABLE_NATIVE_ADS)
    }

    @Test
    fun mainTabMapsOneToSevenAndFallsBackToTheStore() {
        // maintab is 1-based, so n maps to index n - 1. 9 is out of range and falls back to the
        // store at 0.
        for ((maintab, index) in listOf(2 to 1, 4 to 3, 7 to 6, 9 to 0)) {
            apply("applyMainTab", """{"maintab":$maintab}""")
            assertEquals("maintab $maintab", index, prefs().getInt("main_tab_index", -1))
        }
        // A main tab that the same config closes is not kept.
        apply("applyBottomTabSwitchFromNewFormat", """{"tab":"1,1,1,1,0","maintab":5}""")
        assertEquals(0, prefs().getInt("main_tab_index", -1))
    }

    @Test
    fun olderPerTabFormatReadsOpenAsBooleanNumberOrString() {
        apply("applyBottomTabSwitch", """{"1":{"open":"yes"},"2":{"open":0},"3":{"open":"TRUE"},
            "4":{"open":[1]},"5":{"open":"1"},"6":{"open":false}}""")
        // "yes" is closed, an array keeps the default (open); the link tab has no key and stays open.
        assertEquals(listOf(false, false, true, true, true, false, true), cached())
        // Each call rewrites all seven tabs: ones not listed reopen, an empty entry keeps the
        // default, and a number other than 0 counts as open.
        apply("applyBottomTabSwitch", """{"2":{},"6":{"open":2}}""")
        assertEquals(List(7) { true }, cached())
    }
}
