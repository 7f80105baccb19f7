/*
 * Exercises two config lookups directly. Tools.matchWelfareConfig runs on inline JSON, and
 * InterstitialPositionManager is fed a hand-built user ad config. That config is cleared in
 * finally so the shared singleton does not carry it into other tests.
 */
package com.priratra.xiniubox

import com.priratra.xiniubox.api.model.SystemInfoResponse
import com.priratra.xiniubox.utils.Tools
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the remote tab config and the interstitial positions rest on. */
@RunWith(RobolectricTestRunner::class)
class ConfigRulesTest {

    @Test
    fun welfareConfigMatchesExactThenChannelOneThenFirst() {
        val config = JSONObject(
            """{"welfareInfo":[{"channel":5,"sub_channel_id":1,"tab":"a"},
               {"channel":1,"sub_channel_id":9,"tab":"b"},{"channel":5,"sub_channel_id":2,"tab":"c"}]}"""
        )
        // An exact match on channel and sub_channel_id wins over an earlier entry with the same
        // channel.
        assertEquals("c", Tools.matchWelfareConfig(config, 5, 2).getString("tab"))
        // With no match, the channel-1 entry is used.
        assertEquals("b", Tools.matchWelfareConfig(config, 7, 7).getString("tab"))
        val noDefault = JSONObject("""{"welfareInfo":[{"channel":5,"tab":"a"},{"channel":6,"tab":"d"}]}""")
        // With no match and no channel-1 entry, the first entry is used.
        assertEquals("a", Tools.matchWelfareConfig(noDefault, 6, 3).getString("tab"))
        // An empty list or a null config gives null.
        assertNull(Tools.matchWelfareConfig(JSONObject("""{"welfareInfo":[]}"""), 1, 1))
        assertNull(Tools.matchWelfareConfig(null, 1, 1))
    }

    @Test
    fun interstitialPositionsPreferPageListThenLegacyArray() {
        awaitAppStart() // its system info would replace the test's positions
        val manager = InterstitialPositionManager.getInstance()
        val user = SystemInfoResponse.UserAdConfig()
        // The page list enables reader, while the legacy position array decides bookstore
        // (disabled) and outAdsBack (enabled).
        user.setPageInterstitialPages(arrayOf<Any>(mapOf("pageCode" to "reader", "pageName" to "阅读")))
        val off = SystemInfoResponse.UserAdConfig.InterstitialPositionConfig().apply { setCode("bookstore"); setEnabled(0) }
        val on = SystemInfoResponse.UserAdConfig.InterstitialPositionConfig().apply { setCode("outAdsBack"); setEnabled(1) }
        user.setInterstitialPositionConfig(arrayOf(off, on))
        manager.setCurrentUserAdConfig(user)
        try {
            assertTrue(manager.isPositionEnabled("reader"))
            assertFalse(manager.isPositionEnabled("bookstore"))
            assertTrue(manager.shouldShowInterstitialOnOutAdsBack())
            // Codes are compared case-sensitively, and a position that appears in neither list is
            // off.
            assertFalse(manager.isPositionEnabled("Reader"))
            assertFalse(manager.shouldShowInterstitialOnDrama())
        } finally {
            manager.setCurrentUserAdConfig(null)
        }
        // Once the config is cleared, reader is off again.
        assertFalse(manager.isPositionEnabled("reader"))
    }
}
