/*
 * Checks the ad-switch rules by feeding configs straight into static config objects and reading
 * the switches back. defaults() runs before every test because these statics can carry over
 * between tests in the same JVM. Server responses are parsed with Gson from inline JSON. Private
 * statics and the private handleResponse are reached by reflection to simulate a fresh start or a
 * raw response.
 */
package com.priratra.xiniubox

import android.app.Application
import android.content.Context
import com.google.gson.Gson
import com.priratra.xiniubox.api.manager.TokenManager
import com.priratra.xiniubox.api.model.AdConfigData
import com.priratra.xiniubox.api.model.LoginResponse
import com.priratra.xiniubox.api.model.SystemInfoResponse
import com.priratra.xiniubox.api.service.SystemInfoService
import com.priratra.xiniubox.utils.UserAdConfigNormalUpdater
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import kotlin.math.abs

/**
 * The rules the ad flows rest on: AdConfig's switches from the user config and the server config,
 * SystemInfoService's fallbacks, ChapterAdConfig, and TokenManager's expiry. A plain Application,
 * so MyApplication's start-up requests don't change the static config while these run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdConfigRulesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val gson = Gson()

    /**
     * Sets a static field reflectively; the null receiver is what makes this a static access.
     */
    private fun setStatic(cls: Class<*>, field: String, value: Any?) =
        cls.getDeclaredField(field).apply { isAccessible = true }.set(null, value)

    private fun user(json: String) = gson.fromJson(json, SystemInfoResponse.UserAdConfig::class.java)

    @Before
    fun defaults() {
        // Order matters. Stored config is loaded first, then the switches and the server config
        // are reset, so values a previous test persisted do not reach the next one. The server
        // test's first assertions (3 ads, status type 0) show the resulting state.
        AdConfig.loadLocalConfig(app)
        AdConfig.resetToDefault()
        AdConfig.updateFromServer(null)
        ChapterAdConfig.resetToDefault(app)
    }

    @Test
    fun userConfigSetsEachSwitchAndTheMasterSwitchWins() {
        // Here 0 turns a switch off and 1 or 2 turns it on. The exception is the global
        // interstitial, which is off at 0 and, further down, also off at 2.
        AdConfig.setCurrentUserAdConfig(user("""{"rewardAd":0,"splashAd":2,"bannerAd":1,"feedAd":0,
            "globalInterstitialAd":0,"pageInterstitialAd":1,"globalInterstitialInterval":60}"""))
        assertFalse(AdConfig.isRewardVideoAdsEnabled())
        assertTrue(AdConfig.isSplashAdsEnabled())
        assertTrue(AdConfig.isBannerAdsEnabled())
        assertFalse(AdConfig.isNativeAdsEnabled())
        assertTrue(AdConfig.isInterstitialAdsEnabled())
        assertFalse(AdConfig.isGlobalInterstitialEnabled())
        // A null config keeps the switches; global interstitials need exactly 1.
        AdConfig.setCurrentUserAdConfig(null)
        // This is still false from the config above, because a null config leaves the switches as
        // they were.
        assertFalse(AdConfig.isRewardVideoAdsEnabled())
        AdConfig.setCurrentUserAdConfig(user("""{"globalInterstitialAd":2,"pageInterstitialAd":0,"globalInterstitialInterval":60}"""))
        // Interstitials stay on even though pageInterstitialAd is 0 and globalInterstitialAd is 2,
        // while the global switch itself stays off.
        assertTrue(AdConfig.isInterstitialAdsEnabled())
        assertFalse(AdConfig.isGlobalInterstitialEnabled())
        assertEquals(60, AdConfig.getGlobalInterstitialInterval())
        // ENABLE_ADS acts as a master switch: false turns off every kind checked here, whatever
        // the user config says.
        AdConfig.ENABLE_ADS = false
        assertFalse(AdConfig.isInterstitialAdsEnabled() || AdConfig.isSplashAdsEnabled() || AdConfig.isBannerAdsEnabled())

        // The diagnostic updater pushes its config the same way; reset brings every switch back.
        UserAdConfigNormalUpdater.testWithSpecificConfig(1, 0, 0, 1, 0)
        // ENABLE_ADS was left false above, so it is restored before the updater's result is
        // checked. The assertions show reward and native on, and splash, banner and interstitial
        // off.
        AdConfig.ENABLE_ADS = true
        assertTrue(AdConfig.isRewardVideoAdsEnabled() && AdConfig.isNativeAdsEnabled())
        assertFalse(AdConfig.isSplashAdsEnabled() || AdConfig.isBannerAdsEnabled() || AdConfig.isInterstitialAdsEnabled())
        UserAdConfigNormalUpdater.resetToDefault()
        assertTrue(AdConfig.isSplashAdsEnabled() && AdConfig.isInterstitialAdsEnabled() && !AdConfig.hasUserAdConfig())
    }

    @Test
    fun serverConfigDefaultsButtonTextsAndRestoreAfterRestart() {
        // These are the defaults before any server config: 3 ads, status type 0, the default
        // button text, and combined interstitials off.
        assertEquals(3, AdConfig.getServerNumberOfAds())
        assertEquals(0, AdConfig.getServerStatusType())
        assertEquals("观看广告", AdConfig.getExternalModeButtonText())
        assertFalse(AdConfig.isCombineInterstitialEnabled())

        // The first button setting supplies the built-in mode text. The second has an empty text,
        // so the external mode text keeps its default.
        AdConfig.updateFromServer(gson.fromJson("""{"numberOfAds":2,"statusType":3,"buttonCooldown":5,
            "combineInterstitial":1,"buttonSettings":[{"button1Text":"看视频"},{"button1Text":""}]}""", AdConfigData::class.java))
        assertEquals(2, AdConfig.getServerNumberOfAds())
        assertEquals(3, AdConfig.getServerStatusType())
        assertEquals(5, AdConfig.getServerButtonCooldown())
        assertTrue(AdConfig.isCombineInterstitialEnabled())
        assertEquals("看视频", AdConfig.getBuiltInModeButtonText())
        assertEquals("观看广告", AdConfig.getExternalModeButtonText())

        // The next start (nothing in memory) restores what the server sent.
        setStatic(AdConfig::class.java, "serverConfig", null)
        // Clearing serverConfig above stands for a new process. The assertions require
        // loadLocalConfig to bring back the status type and ad count, so updateFromServer must
        // have persisted them.
        AdConfig.loadLocalConfig(app)
        assertEquals(3, AdConfig.getServerStatusType())
        assertEquals(2, AdConfig.getServerNumberOfAds())
    }

    @Test
    fun systemInfoFallsBackToMemberThenDefaultConfigAndRejectsErrors() {
        val service = SystemInfoService(app)
        val handle = SystemInfoService::class.java.getDeclaredMethod("handleResponse",
            String::class.java, SystemInfoService.SystemInfoCallback::class.java).apply { isAccessible = true }
        var answer: Any? = null
        val callback = object : SystemInfoService.SystemInfoCallback {
            // answer holds the response code on success or the error text on failure, so one
            // variable tells which callback ran.
            override fun onSuccess(response: SystemInfoResponse) { answer = response.code }
            override fun onError(e: String) { answer = e }
        }
        // Only the member config is present, and it is applied: rewardAd 0 turns reward videos
        // off.
        handle.invoke(service, """{"code":200,"data":{"userAdConfigMember":{"rewardAd":0,"splashAd":1,"chapterAd":1}}}""", callback)
        assertEquals(200, answer)
        assertFalse(AdConfig.isRewardVideoAdsEnabled())
        // Code 0 still reaches onSuccess. With no user config in data, the defaults apply, such as
        // an interval of 180 and global interstitials on.
        handle.invoke(service, """{"code":0,"data":{}}""", callback)
        assertEquals(0, answer)
        assertEquals(180, AdConfig.getGlobalInterstitialInterval())
        assertTrue(AdConfig.isGlobalInterstitialEnabled() && AdConfig.isRewardVideoAdsEnabled())
        AdConfig.resetToDefault()
        // A 500 reaches onError with the server message prefixed, and its userAdConfigNormal is
        // not applied.
        handle.invoke(service, """{"code":500,"message":"bad","data":{"userAdConfigNormal":{"rewardAd":0}}}""", callback)
        assertEquals("API返回错误: bad", answer)
        assertFalse(AdConfig.hasUserAdConfig())
    }

    @Test
    fun chapterAdsFollowServerNormalConfigAndAdSwitches() {
        assertTrue(ChapterAdConfig.isChapterAdEnabled(app))
        // -1 is the raw value while the server has sent nothing.
        assertEquals(-1, ChapterAdConfig.getRawChapterAdConfig(app))
        // Only a code-200 response counts, only the normal user's chapterAd == 1 enables.
        ChapterAdConfig.updateFromServer(app, gson.fromJson("""{"code":0,"data":{"userAdConfigNormal":{"chapterAd":0}}}""", SystemInfoResponse::class.java))
        assertEquals(-1, ChapterAdConfig.getRawChapterAdConfig(app))
        // Only userAdConfigNormal counts, so chapterAd 2 disables chapter ads even though the
        // member value is 1.
        ChapterAdConfig.updateFromServer(app, gson.fromJson("""{"code":200,"data":{"userAdConfigNormal":{"chapterAd":2},
            "userAdConfigMember":{"chapterAd":1}}}""", SystemInfoResponse::class.java))
        assertFalse(ChapterAdConfig.isChapterAdEnabled(app))
        assertEquals(2, ChapterAdConfig.getRawChapterAdConfig(app))
        // The local setting overrides the server value without changing the raw value.
        ChapterAdConfig.setChapterAdEnabled(app, true)
        assertTrue(ChapterAdConfig.isChapterAdEnabled(app))
        assertEquals(2, ChapterAdConfig.getRawChapterAdConfig(app))
        // The interstitial switch also gates chapter ads, whatever the local setting says.
        AdConfig.ENABLE_INTERSTITIAL_ADS = false
        assertFalse(ChapterAdConfig.isChapterAdEnabled(app))
    }

    @Test
    fun tokenLasts24HoursLessFiveMinutesAndClears() {
        // Dropping the singleton makes getInstance read the stored token and expiry again.
        setStatic(TokenManager::class.java, "instance", null)
        val tokens = TokenManager.getInstance(app)
        tokens.saveToken(gson.fromJson("""{"token":"","uid":"u"}""", LoginResponse::class.java))
        assertNull(tokens.token)
        tokens.saveToken(gson.fromJson("""{"token":"t1","uid":"u","riskStatus":2}""", LoginResponse::class.java))
        assertEquals("t1", tokens.token)
        // The expiry is about 24 hours from now, allowing 5 seconds of slack.
        assertTrue(abs(tokens.expireTime - System.currentTimeMillis() - 24 * 3600_000L) < 5000)
        assertEquals(2, tokens.riskStatus)

        // A later start reads the stored expiry: 6 minutes left is valid, 4 minutes is not.
        val prefs = app.getSharedPreferences("auth_prefs", Context.MODE_PRIVATE)
        // With 6 minutes left the token is still returned, and with 4 minutes it is not, so the
        // cut-off lies between the two. commit writes synchronously before the new instance reads.
        for ((left, valid) in listOf(6 to true, 4 to false)) {
            prefs.edit().putLong("expire_time", System.currentTimeMillis() + left * 60_000L).commit()
            setStatic(TokenManager::class.java, "instance", null)
            assertEquals(if (valid) "t1" else null, TokenManager.getInstance(app).token)
        }
        TokenManager.getInstance(app).clearToken()
        assertNull(TokenManager.getInstance(app).token)
        // clearToken removes both the token key and the expiry key from storage.
        assertFalse(prefs.contains("auth_token") || prefs.contains("expire_time"))
    }
}
