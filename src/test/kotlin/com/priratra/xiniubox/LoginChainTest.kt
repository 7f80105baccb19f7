package com.priratra.xiniubox

import android.content.Context
import com.priratra.xiniubox.api.manager.TokenManager
import com.priratra.xiniubox.api.service.UserService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** MyApplication's start-up chain against the local server: device id + system info, login, ad config. */
@RunWith(RobolectricTestRunner::class)
class LoginChainTest {
    private val app = RuntimeEnvironment.getApplication() as MyApplication

    /**
     * get and set on a static field take null as the receiver, which is why every call below
     * passes null.
     */
    private fun static(cls: Class<*>, field: String) = cls.getDeclaredField(field).apply { isAccessible = true }
    private fun prefs(name: String) = app.getSharedPreferences(name, Context.MODE_PRIVATE)

    @Test
    fun startChainLogsInSavesTokenAndAppliesBothAdConfigs() {
        // The chain logs in once per process: let this app's own run finish, then forget the
        // login of earlier tests in this JVM and run the chain again as onCreate does.
        val loggedIn = static(MyApplication::class.java, "hasLoggedIn")
        // Wait for the app's own login first, so it cannot set hasLoggedIn back to true after the
        // reset below.
        idleUntil("first login") { loggedIn.getBoolean(null) }
        loggedIn.setBoolean(null, false)
        static(UserService::class.java, "hasCalledOpenApp").setBoolean(null, false)
        // The cached instance is dropped so the token read below is not left over from an earlier
        // test.
        static(TokenManager::class.java, "instance").set(null, null)
        // Together with the null update, this clears the ad config, so hasServerConfig in the wait
        // below needs this run's response.
        AdConfig.resetToDefault()
        AdConfig.updateFromServer(null)
        // The method is private, so it is called by reflection. The chain it starts runs
        // asynchronously, so each result is waited for below.
        MyApplication::class.java.getDeclaredMethod("initializeDeviceInfoAndSystemInfo")
            .apply { isAccessible = true }.invoke(app)

        idleUntil("login, ad config and open-app record") {
            loggedIn.getBoolean(null) && AdConfig.hasServerConfig() && prefs("app_info").contains("open_app_id")
        }
        val token = TokenManager.getInstance(app).token
        assertNotNull(token)
        // The token must also be stored in auth_prefs, not only held in memory.
        assertEquals(token, prefs("auth_prefs").getString("auth_token", null))
        assertTrue(prefs("user_info").getString("user_uid", "")!!.isNotEmpty())

        // System info (api.json, package default): the normal user's switches.
        val user = AdConfig.getCurrentUserAdConfig()
        // Expected values come from the local server's api.json.
        assertEquals(120, user.pageInterstitialInterval)
        assertTrue(AdConfig.isInterstitialAdsEnabled() && AdConfig.isSplashAdsEnabled())
        assertFalse(AdConfig.isGlobalInterstitialEnabled())
        assertTrue(ChapterAdConfig.isChapterAdEnabled(app))
        assertTrue(InterstitialPositionManager.getInstance().isPositionEnabled("bookstore"))

        // Ad config for channel 890: the server's default entry.
        assertEquals(3, AdConfig.getServerNumberOfAds())
        assertEquals(1, AdConfig.getServerStatusType())
        assertEquals("观看广告免费阅读", AdConfig.getBuiltInModeButtonText())
        assertEquals("https://config.example/img/open_screen.jpg", AdConfig.getServerOpenScreenImage())
    }
}
