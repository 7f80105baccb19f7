/*
 * Runs a repeating timer on the main thread that, while started, tries to show an interstitial ad
 * through TakuSDKMgr, and also offers one-off shows for entering the main page from outside mode
 * and for entering or leaving the reader. start() reads interval settings from AdConfig (global
 * timing first, then per-page timing), preloads the "All" placement and posts the first delayed
 * check through scheduleNextAd(). Each check looks at local and SDK ad-showing state and the
 * built-in dialog; in page mode it also asks InterstitialPositionManager whether the current
 * screen is enabled. It then either calls showInterstitialAd() or posts the next check. The
 * isWaitingForNextAd flag stops more than one check from being outstanding, the show callbacks
 * clear it and reschedule, and stop() removes all posted work and resets the flags.
 */
package com.priratra.xiniubox

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.priratra.xiniubox.Taku.PlacementIdUtil
import com.priratra.xiniubox.Taku.TakuSDKMgr
import com.priratra.xiniubox.utils.AdTriggerPoint

/**
 * 插屏广告管理器
 * 负责定时触发插屏广告展示
 */
class InterstitialAdManager private constructor() {
    
    /**
     * Bound to the main looper, so every posted check runs on the main thread.
     * removeCallbacksAndMessages(null) in stop() and pauseOnAppBackground() removes all pending
     * checks in one call.
     */
    private var handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Set only by start() and cleared only by stop(). scheduleNextAd() and each posted check
     * return at once while it is false, so stop() also ends the cycle.
     */
    private var isStarted = false
    /**
     * Written through setStoreTabActive() and reset by stop(). It is read only for log output and
     * by isStoreTabActive(); the decision inside the posted check does not use it.
     */
    private var isStoreTabActive = false
    /**
     * True from the timed callback's onAdShow until its onAdClosed or onAdLoadFailed. While it is
     * true, a posted check refuses to show and waits another full interval.
     */
    private var isAdShowing = false
    /**
     * True from the moment scheduleNextAd() posts a check until that check skips, until a show
     * attempt fails, or until the show callbacks report back. While it is true, scheduleNextAd()
     * returns early, so a second check is not stacked on top of one that is still outstanding.
     */
    private var isWaitingForNextAd = false
    /**
     * Set by start() and updateActivity() and cleared by stop(). It supplies the placements, the
     * trigger point and the page identifier. showInterstitialAd() and
     * checkIfPageInterstitialAllowed() treat null as "nothing to show".
     */
    private var currentActivity: Activity? = null
    
    // 当前间隔时间
    private var currentIntervalTime: Long = DEFAULT_INTERVAL_TIME
    
    // 全局定时插屏配置变量
    private var isGlobalInterstitialEnabled: Boolean = false
    private var isCurrentTabSettings: Boolean = false
    /**
     * Forced to 0 whenever global timing is disabled, so a positive value implies that
     * isGlobalInterstitialEnabled is true.
     */
    private var globalIntervalSeconds: Int = 0 // 全局插屏间隔（秒）
    
    // 应用退到后台时为 true，回到前台时为 false
    private var isAppInBackground = false
    
    // 后台暂停全局定时插屏时为 true
    private var globalTimerPaused: Boolean = false
    
    // ✅ 上次广告展示时间戳（用于防止快速连续展示）
    private var lastAdShowTimestamp: Long = 0
    
    /**
     * The constants plus the lazily created single instance; the manager is only reached through
     * getInstance().
     */
    companion object {
        private const val TAG = "InterstitialAdManager"
        /**
         * 180000 ms is 180 s. It stays in effect only until a config method writes a positive
         * interval, and nothing resets currentIntervalTime back to it. A value set in one started
         * session therefore carries into the next start() unless the config overwrites it.
         */
        private const val DEFAULT_INTERVAL_TIME = 180000L  // ✅ 默认 3 分钟
        
        /**
         * Volatile so that the unsynchronized first read in getInstance() sees an instance that
         * was fully published by another thread.
         */
        @Volatile
        private var INSTANCE: InterstitialAdManager? = null
        
        /**
         * Double-checked locking. The fast path returns an existing instance without locking, and
         * the second null check inside synchronized ensures that two racing callers create only
         * one manager.
         */
        fun getInstance(): InterstitialAdManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: InterstitialAdManager().also { INSTANCE = it }
            }
        }
    }
    
    /**
     * 设置插屏广告展示间隔时间
     * @param intervalTime 间隔时间（毫秒）
     */
    fun setInterstitialInterval(intervalTime: Long) {
        // No range check is made here. The value takes effect the next time scheduleNextAd()
        // posts; a check that is already posted keeps the delay it was posted with.
        currentIntervalTime = intervalTime
        Log.d(TAG, "设置插屏广告间隔时间为：${intervalTime}ms (${intervalTime / 1000}秒)")
    }
    
    /**
     * 根据服务器下发的配置更新插屏广告间隔时间
     * @param globalInterval 全局插屏间隔（秒）
     * @param pageInterval 页面插屏间隔（秒）
     * @param useGlobal 是否使用全局间隔
     */
    fun updateIntervalFromServer(globalInterval: Int, pageInterval: Int, useGlobal: Boolean = true) {
        // Multiplying by 1000L makes this Long arithmetic, so large second counts do not overflow
        // Int. For example, useGlobal true with globalInterval 60 gives 60000 ms. Zero is passed
        // through unchanged.
        val interval = (if (useGlobal) globalInterval else pageInterval) * 1000L
        android.util.Log.d("InterstitialAdManager", "根据服务器配置更新间隔时间 - 全局间隔: ${globalInterval}秒, 页面间隔: ${pageInterval}秒, 使用配置: ${if (useGlobal) "全局" else "页面"}")
        setInterstitialInterval(interval)
    }
    
    /**
     * 开始定时展示插屏广告
     * @param activity 当前 Activity
     */
    fun start(activity: Activity) {
        // 防止重复调用 start()
        if (isStarted) {
            // A repeated call returns without replacing currentActivity; updateActivity() is the
            // way to change it while running.
            android.util.Log.d("InterstitialAdManager", "⚠️ 定时器已在运行，重复调用 start()")
            return
        }
        
        // 检查插屏广告是否启用
        if (!AdConfig.isInterstitialAdsEnabled()) {
            // Returning here leaves isStarted false, so refreshGlobalInterstitialConfig() ignores
            // later refreshes until a start() succeeds.
            android.util.Log.d("InterstitialAdManager", "❌ 插屏广告已禁用，不启动定时器")
            return
        }
        
        currentActivity = activity
        // isStarted must be true and isWaitingForNextAd false before the config checks run. When
        // global timing is enabled, checkAndConfigGlobalInterstitial() then posts the first check
        // itself, and the scheduleNextAd() call at the end of start() finds the waiting flag set
        // and returns.
        isStarted = true
        isWaitingForNextAd = false
        
        // 确保 globalIntervalSeconds 和 currentIntervalTime 已设置
        checkAndConfigGlobalInterstitial()  // 先检查并配置全局定时插屏
        // Runs second because it returns at once when global timing is on. Page settings therefore
        // never override a global interval: global 60 s plus page 90 s leaves 60000 ms.
        checkAndConfigPageInterstitial()    // 再检查并配置页面定时插屏
        
        android.util.Log.d("InterstitialAdManager", "✅✅✅ 开始插屏广告定时器 ===")
        android.util.Log.d("InterstitialAdManager", "   isStarted=$isStarted")
        android.util.Log.d("InterstitialAdManager", "   currentIntervalTime=${currentIntervalTime}ms (${currentIntervalTime/1000}秒)")
        android.util.Log.d("InterstitialAdManager", "   isGlobalInterstitialEnabled=$isGlobalInterstitialEnabled")
        android.util.Log.d("InterstitialAdManager", "   globalIntervalSeconds=$globalIntervalSeconds")
        
        // 加载单广告（key 为 "All"）
        try {
            // Preloads the "All" placement so that TakuSDKMgr can report the ad as ready when the
            // first check fires. A missing ID or an exception is only logged, and the timer is
            // still scheduled below.
            val interPlacements = PlacementIdUtil.getInterstitialPlacements(activity)
            val placementId = interPlacements["All"]
            if (!placementId.isNullOrEmpty()) {
                val takuSDK = TakuSDKMgr.getInstance()
                android.util.Log.d("InterstitialAdManager", "开始加载插屏广告，placementId: $placementId")
                takuSDK.loadInterstitialAd(activity, placementId)
            } else {
                android.util.Log.w("InterstitialAdManager", "未找到插屏广告 ID，无法加载")
            }
        } catch (e: Exception) {
            android.util.Log.e("InterstitialAdManager", "加载插屏广告失败", e)
        }
        
        // 使用统一的 scheduleNextAd() 方法安排插屏广告展示
        scheduleNextAd()
    }
    
    /**
     * 检查并配置全局定时插屏
     */
    private fun checkAndConfigGlobalInterstitial() {
        // Reads both the global switch and the interval from AdConfig on every call, so the cached
        // fields always match the latest config.
        val globalInterstitialEnabled = AdConfig.isGlobalInterstitialEnabled()
        val globalInterstitialInterval = AdConfig.getGlobalInterstitialInterval()
        isGlobalInterstitialEnabled = globalInterstitialEnabled
        // For example, enabled with 120 gives 120, and disabled gives 0 whatever interval AdConfig
        // returns.
        globalIntervalSeconds = if (globalInterstitialEnabled) {
            globalInterstitialInterval
        } else {
            0
        }
        
        android.util.Log.d("InterstitialAdManager", "=== 全局定时插屏配置 ===")
        android.util.Log.d("InterstitialAdManager", "是否开启：$isGlobalInterstitialEnabled")
        android.util.Log.d("InterstitialAdManager", "间隔时间：${globalIntervalSeconds}秒")
        
        // Enabled with an interval of 0 keeps isGlobalInterstitialEnabled true but leaves
        // currentIntervalTime unchanged. Because checkAndConfigPageInterstitial() tests only the
        // flag, page settings are then skipped as well.
        if (isGlobalInterstitialEnabled && globalIntervalSeconds > 0) {
            val globalIntervalTime = globalIntervalSeconds * 1000L
            setInterstitialInterval(globalIntervalTime)
            android.util.Log.d("InterstitialAdManager", "已设置全局定时插屏间隔为：${globalIntervalTime}ms")
            
            // 定时器已启动且未在等待时，立即重新安排广告展示
            if (isStarted && !isWaitingForNextAd) {
                // When this runs from refreshGlobalInterstitialConfig() while a check is already
                // posted, the waiting flag is set and nothing is rescheduled. The new interval
                // then applies only from the next post.
                android.util.Log.d("InterstitialAdManager", "全局定时插屏已启用，立即重新安排广告展示")
                scheduleNextAd()
            }
        } else {
            android.util.Log.d("InterstitialAdManager", "全局定时插屏未启用或使用默认间隔")
        }
    }
    
    /**
     * 检查并配置页面定时插屏
     */
    private fun checkAndConfigPageInterstitial() {
        // 全局定时插屏已启用时，不再设置页面定时间隔时间
        if (isGlobalInterstitialEnabled) {
            // The early return also skips handing the user config to InterstitialPositionManager
            // further down.
            android.util.Log.d("InterstitialAdManager", "✅ 全局定时插屏已启用，跳过页面定时插屏配置")
            return
        }
        
        // 检查用户配置，确定间隔时间
        val userAdConfig = AdConfig.getCurrentUserAdConfig()
        if (userAdConfig == null) {
            // With no user config, the interval stays at whatever value it held before.
            android.util.Log.d("InterstitialAdManager", "用户广告配置为空，不处理页面定时插屏")
            return
        }
        
        // ✅ 同步配置到 InterstitialPositionManager
        InterstitialPositionManager.getInstance().setCurrentUserAdConfig(userAdConfig)
        
        // pageInterstitialAd must equal exactly 1 to enable page timing. For example, an interval
        // of 90 then becomes 90000 ms.
        val pageInterstitialAd = userAdConfig.pageInterstitialAd
        val pageInterstitialInterval = userAdConfig.pageInterstitialInterval
        
        android.util.Log.d("InterstitialAdManager", "=== 页面定时插屏配置 ===")
        android.util.Log.d("InterstitialAdManager", "pageInterstitialAd: $pageInterstitialAd")
        android.util.Log.d("InterstitialAdManager", "pageInterstitialInterval: $pageInterstitialInterval 秒")
        
        // 配置页面定时插屏
        if (pageInterstitialAd == 1 && pageInterstitialInterval > 0) {
            val pageIntervalTime = pageInterstitialInterval * 1000L
            setInterstitialInterval(pageIntervalTime)
            android.util.Log.d("InterstitialAdManager", "✅ 已设置页面定时插屏间隔为：${pageIntervalTime}ms (${pageInterstitialInterval}秒)")
        } else {
            android.util.Log.d("InterstitialAdManager", "⚠️ 页面定时插屏未启用或间隔无效，使用默认间隔")
        }
    }
    
    /**
     * 刷新全局插屏配置
     */
    fun refreshGlobalInterstitialConfig() {
        // Re-runs only the global check. If global timing has just been turned off, the flag
        // becomes false and the seconds become 0, but currentIntervalTime keeps the old global
        // value, because page settings are not re-read here.
        android.util.Log.d("InterstitialAdManager", "=== 收到全局插屏配置刷新请求 ===")
        if (isStarted) {
            checkAndConfigGlobalInterstitial()
        } else {
            android.util.Log.d("InterstitialAdManager", "定时器未启动，暂不处理配置刷新")
        }
    }
    
    /**
     * 应用进入后台时调用，暂停全局定时插屏广告
     * 立即停止定时器，并取消正在等待中的广告
     */
    fun pauseOnAppBackground() {
        // With global timing off, this method does nothing and any posted check stays queued.
        if (!isGlobalInterstitialEnabled) {
            return  // 未启用全局定时插屏，不需要暂停
        }
        
        // isAppInBackground is the flag that resumeOnAppForeground() requires before it
        // reschedules.
        isAppInBackground = true
        globalTimerPaused = true
        
        // 立即清除所有定时器和等待状态
        handler?.removeCallbacksAndMessages(null)
        // Clearing the flag after removing the messages lets resumeOnAppForeground() post a fresh
        // check instead of hitting the duplicate guard.
        isWaitingForNextAd = false
        
        android.util.Log.d("InterstitialAdManager", "=== 应用进入后台，暂停全局定时插屏 ===")
    }
    
    /**
     * 应用回到前台时调用，恢复全局定时插屏广告
     */
    fun resumeOnAppForeground() {
        // Acts only after a pause made by pauseOnAppBackground(). The next check gets a full
        // currentIntervalTime delay, not the remainder of the interrupted one.
        if (isGlobalInterstitialEnabled && isAppInBackground) {
            isAppInBackground = false
            globalTimerPaused = false
            android.util.Log.d("InterstitialAdManager", "=== 应用回到前台，恢复全局定时插屏 ===")
            
            // ✅ 使用统一的调度方法（复用整个流程）
            scheduleNextAd()
        }
    }
    
    /**
     * 安排下次广告展示
     * @param immediateAfterClose 广告关闭后立即安排时为 true，跳过冷却检查
     */
    private fun scheduleNextAd(immediateAfterClose: Boolean = false) {
        // Returns without posting anything when the manager has not been started or has been
        // stopped.
        if (!isStarted) return
        
        // ✅ 第一步：防止重复调度
        if (isWaitingForNextAd) {
            android.util.Log.d("InterstitialAdManager", "⚠️ 已经在等待下次广告，跳过本次安排")
            return
        }
        
        // ✅ 第二步：验证时间间隔（防止快速连续展示，但广告关闭后立即安排下次广告时跳过检查）
        if (!immediateAfterClose) {
            val currentTime = System.currentTimeMillis()
            val timeSinceLastShow = currentTime - lastAdShowTimestamp
            
            // A cooldown guard. For example, with an ad shown at t=1,000,000 and a call at
            // t=1,003,000, the gap is 3000 < 5000, so the method returns and posts nothing. While
            // lastAdShowTimestamp is still 0, no ad has been shown and the guard never blocks.
            if (timeSinceLastShow < 5000L && lastAdShowTimestamp > 0) {
                android.util.Log.d("InterstitialAdManager", 
                    "⚠️ 距离上次广告展示仅 ${timeSinceLastShow}ms，小于最小间隔 5000ms，跳过本次安排")
                return
            }
        } else {
            android.util.Log.d("InterstitialAdManager", "✅ 广告关闭后的立即安排，跳过冷却检查")
        }
        
        // Set before posting so that any call arriving before the check runs returns at the
        // duplicate guard.
        isWaitingForNextAd = true
        android.util.Log.d("InterstitialAdManager", "✅ 安排下次广告展示，${currentIntervalTime/1000}秒后执行")
        android.util.Log.d("InterstitialAdManager", "   当前状态：isStarted=$isStarted, isStoreTabActive=$isStoreTabActive, isAdShowing=$isAdShowing")
        android.util.Log.d("InterstitialAdManager", "   全局插屏：isGlobalInterstitialEnabled=$isGlobalInterstitialEnabled, globalIntervalSeconds=$globalIntervalSeconds")
        android.util.Log.d("InterstitialAdManager", "   距上次广告展示：${if (immediateAfterClose) "N/A (immediate)" else (System.currentTimeMillis() - lastAdShowTimestamp)}ms")
        
        // The delay is read now. A later setInterstitialInterval() call does not change this
        // pending check, only the next one.
        handler?.postDelayed({
            // Guards against a check that runs after isStarted was cleared.
            if (!isStarted) {
                android.util.Log.d("InterstitialAdManager", "❌ 定时器未启动，取消展示")
                return@postDelayed
            }
            
            android.util.Log.d("InterstitialAdManager", "⏰ === ${currentIntervalTime / 1000}秒定时到达 ===")
            android.util.Log.d("InterstitialAdManager", "   当前间隔时间：${currentIntervalTime}ms")
            android.util.Log.d("InterstitialAdManager", "   界面状态：isStoreTabActive=$isStoreTabActive")
            android.util.Log.d("InterstitialAdManager", "   本地广告状态：isAdShowing=$isAdShowing")
            
            // ✅ 关键：检查所有前置条件
            // 1️⃣ 检查 SDK 全局是否有广告正在展示
            val takuSDK = TakuSDKMgr.getInstance()
            // The SDK-wide flag covers ads that other code shows through TakuSDKMgr, not only the
            // ones this manager tracks in isAdShowing.
            val isAnyAdShowing = takuSDK.isAnyAdShowing()
            val currentAdType = takuSDK.getCurrentAdType()
            android.util.Log.d("InterstitialAdManager", "   SDK 全局状态：isAnyAdShowing=$isAnyAdShowing, type=$currentAdType")
            
            // 2️⃣ 检查内置广告弹窗是否正在显示
            val isBuiltInDialogShowing = BuiltInAdManager.isDialogShowing()
            // In global mode, the three "nothing is showing" tests are enough. In page mode,
            // checkIfPageInterstitialAllowed() must also pass; it returns false when no activity
            // is held or when pageInterstitialAd is not 1.
            android.util.Log.d("InterstitialAdManager", "   内置广告弹窗状态：isBuiltInDialogShowing=$isBuiltInDialogShowing")
            
            // 3️⃣ 检查条件：是否允许展示插屏广告
            val canShowInterstitial = if (isGlobalInterstitialEnabled) {
                // ✅ 全局定时插屏：只要没有广告在展示，就可以展示
                !isAdShowing && !isAnyAdShowing && !isBuiltInDialogShowing
            } else {
                // ✅ 普通定时插屏：需要检查 pageInterstitialPages 配置
                val isCurrentPageAllowed = checkIfPageInterstitialAllowed()
                android.util.Log.d("InterstitialAdManager", "   普通定时 - 当前页面是否允许展示：$isCurrentPageAllowed")
                
                isCurrentPageAllowed && !isAdShowing && !isAnyAdShowing && !isBuiltInDialogShowing
            }
            
            if (canShowInterstitial) {
                if (isGlobalInterstitialEnabled) {
                    android.util.Log.d("InterstitialAdManager", "✅✅✅ 全局定时插屏条件满足，准备展示 ===")
                } else {
                    android.util.Log.d("InterstitialAdManager", "✅✅✅ 普通定时插屏条件满足，准备展示 ===")
                }
                // On this path isWaitingForNextAd stays true. The next cycle is scheduled only
                // from onAdLoadFailed, onAdClosed or the not-ready and failed-show branches in showInterstitialAd.
                showInterstitialAd(isGlobalTiming = isGlobalInterstitialEnabled)
            } else {
                // Only logs why the show was skipped; rescheduling happens after the logging.
                android.util.Log.d("InterstitialAdManager", "❌❌❌ 跳过广告展示 ===")
                if (isGlobalInterstitialEnabled) {
                    if (isAdShowing) {
                        android.util.Log.d("InterstitialAdManager", "   原因：本地有广告正在展示 (isAdShowing=$isAdShowing)")
                    }
                    if (isAnyAdShowing) {
                        android.util.Log.d("InterstitialAdManager", "   原因:SDK 全局有广告正在展示 (type=$currentAdType)")
                    }
                    if (isBuiltInDialogShowing) {
                        android.util.Log.d("InterstitialAdManager", "   原因：内置广告弹窗正在显示 (isBuiltInDialogShowing=$isBuiltInDialogShowing)")
                    }
                } else {
                    if (!isStoreTabActive) {
                        android.util.Log.d("InterstitialAdManager", "   原因 1：不在书城界面 (isStoreTabActive=$isStoreTabActive)")
                    }
                    if (isAdShowing) {
                        android.util.Log.d("InterstitialAdManager", "   原因 2：本地广告状态显示有广告展示中 (isAdShowing=$isAdShowing)")
                    }
                    if (isAnyAdShowing) {
                        android.util.Log.d("InterstitialAdManager", "   原因 3:SDK 全局状态显示有广告展示中 (type=$currentAdType)")
                    }
                    if (isBuiltInDialogShowing) {
                        android.util.Log.d("InterstitialAdManager", "   原因 4：内置广告弹窗正在显示 (isBuiltInDialogShowing=$isBuiltInDialogShowing)")
                    }
                }
                
                // ✅ 关键：如果条件不满足，重置等待状态，继续等待下一个周期
                isWaitingForNextAd = false
                // The flag has to be cleared first, or the scheduleNextAd() call below would
                // return at the duplicate guard. The call does not skip the cooldown, so the 5000
                // ms guard still applies.
                android.util.Log.d("InterstitialAdManager", "🔄 将在${currentIntervalTime/1000}秒后再次尝试")
                
                // 继续等待下一个周期
                scheduleNextAd()
            }
        }, currentIntervalTime)
    }
    
    /**
     * 停止定时展示
     */
    fun stop() {
        // Removes every pending check. lastAdShowTimestamp and currentIntervalTime are left as
        // they are, so the next start() inherits them unless the config overwrites them.
        handler?.removeCallbacksAndMessages(null)
        isStarted = false
        isStoreTabActive = false
        isAdShowing = false
        isWaitingForNextAd = false
        currentActivity = null
        android.util.Log.d("InterstitialAdManager", "停止插屏广告定时器")
    }
    
    /**
     * 展示插屏广告
     * @param isGlobalTiming 是否为全局定时插屏（true 时跳过页面配置检查）
     */
    private fun showInterstitialAd(isGlobalTiming: Boolean = false) {
        // Returns at once when no activity is held.
        val activity = currentActivity ?: return
        
        // 只有普通定时插屏才需要检查页面配置
        if (!isGlobalTiming) {
            // On the timed path in page mode, the posted check has already passed this test with
            // the same inputs; the test is repeated here before anything is shown.
            if (!checkIfPageInterstitialAllowed()) {
                android.util.Log.d("InterstitialAdManager", "当前页面不在 pageInterstitialPages 配置中，跳过展示")
                isWaitingForNextAd = false
                return
            }
            android.util.Log.d("InterstitialAdManager", "✅ 当前页面在配置中，允许展示插屏广告")
        } else {
            android.util.Log.d("InterstitialAdManager", "✅ 全局定时插屏，跳过页面配置检查")
        }
        
        // 检查插屏广告是否启用
        if (!AdConfig.isInterstitialAdsEnabled()) {
            android.util.Log.d("InterstitialAdManager", "插屏广告已禁用，跳过展示")
            isWaitingForNextAd = false
            return
        }
        
        // 展示单广告，key 为 "All"
        try {
            val interPlacements = PlacementIdUtil.getInterstitialPlacements(activity)
            val placementId = interPlacements["All"]
            if (!placementId.isNullOrEmpty()) {
                // A new callback is registered before every timed show. Its onAdLoadFailed,
                // onAdShow and onAdClosed handlers are what clear the flags and keep the cycle
                // going after a show.
                val takuSDK = TakuSDKMgr.getInstance()
                
                // 设置回调
                takuSDK.setInterstitialCallback(object : TakuSDKMgr.InterstitialCallback {
                    override fun onAdLoaded() {
                        android.util.Log.d("InterstitialAdManager", "插屏广告加载成功")
                    }
                    
                    // Clears both flags so that scheduleNextAd() can post again. The normal call
                    // still applies the 5000 ms cooldown.
                    override fun onAdLoadFailed(errorCode: String, errorMsg: String) {
                        android.util.Log.e("InterstitialAdManager", "插屏广告加载失败：$errorCode - $errorMsg")
                        isAdShowing = false
                        isWaitingForNextAd = false
                        // 继续安排下次展示
                        scheduleNextAd()
                    }
                    
                    override fun onAdClicked(placementId: String) {
                        android.util.Log.d("InterstitialAdManager", "插屏广告被点击：$placementId")
                    }
                    
                    // Clearing the waiting flag here means scheduleNextAd() no longer sees a check
                    // as outstanding while the ad is on screen. The timestamp recorded below feeds
                    // the cooldown guard.
                    override fun onAdShow(placementId: String) {
                        android.util.Log.d("InterstitialAdManager", "插屏广告开始展示：$placementId")
                        isAdShowing = true
                        isWaitingForNextAd = false
                        // ✅ 记录广告展示时间戳
                        lastAdShowTimestamp = System.currentTimeMillis()
                        android.util.Log.d("InterstitialAdManager", "定时插屏广告展示，保持横幅广告显示")
                    }
                    
                    // Passing immediateAfterClose skips the cooldown. Otherwise an ad shown at t
                    // and closed at t+3000 would fail the 5000 ms guard, and no next check would
                    // be posted.
                    override fun onAdClosed(placementId: String) {
                        android.util.Log.d("InterstitialAdManager", "插屏广告已关闭：$placementId")
                        isAdShowing = false
                        isWaitingForNextAd = false
                        scheduleNextAd(immediateAfterClose = true)  // 广告关闭后立即安排下次广告，不检查冷却时间
                        android.util.Log.d("InterstitialAdManager", "定时插屏广告关闭，保持横幅广告显示")
                    }
                })
                
                // ✅ 使用传统单广告加载方式
                android.util.Log.d("InterstitialAdManager", "使用传统单广告加载方式展示插屏广告")
                
                // ✅ 检查传统插屏广告是否就绪
                val tradReady = takuSDK.isInterstitialAdReady()
                android.util.Log.d("InterstitialAdManager", "检查传统插屏广告是否就绪：$tradReady")
                
                // When the SDK reports nothing ready, the flag is cleared and another full
                // interval is awaited; no load is started from this method.
                if (!tradReady) {
                    android.util.Log.e("InterstitialAdManager", "❌ 插屏广告未就绪，无法展示！需要先加载广告")
                    isWaitingForNextAd = false
                    // 安排下次广告展示
                    scheduleNextAd()
                    return
                }
                
                // ✅ 诊断：检查当前Activity状态
                android.util.Log.d("InterstitialAdManager", "当前 Activity: ${activity.localClassName}")
                // Logs the activity name and window flags before the show; the values are only
                // logged.
                android.util.Log.d("InterstitialAdManager", "Activity 窗口标志：${activity.window.attributes.flags}")
                
                // 定时插屏：获取当前 Activity 对应的定时插屏触发点
                val timingTriggerPoint = getTimingTriggerPointForCurrentActivity(activity)
                android.util.Log.d("InterstitialAdManager", "使用定时插屏触发点：$timingTriggerPoint")
                
                // On success, the waiting flag stays set until the callback reports show, close or
                // load failure.
                if (takuSDK.showInterstitialAd(activity, timingTriggerPoint)) {
                    android.util.Log.d("InterstitialAdManager", "✅ 插屏广告显示调用成功")
                    android.util.Log.d("InterstitialAdManager", "SDK 状态 - isAnyAdShowing: ${takuSDK.isAnyAdShowing()}")
                    android.util.Log.d("InterstitialAdManager", "SDK 状态 - getCurrentAdType: ${takuSDK.getCurrentAdType()}")
                } else {
                    android.util.Log.w("InterstitialAdManager", "❌ 插屏广告显示调用失败")
                    // A refused show is treated like the not-ready branch: the flag is cleared and
                    // the next check is posted, subject to the cooldown.
                    isWaitingForNextAd = false
                    scheduleNextAd()
                }
            }
        } catch (e: Exception) {
            // The exception is only logged, and no flag is changed in this branch.
            android.util.Log.e("InterstitialAdManager", "展示插屏广告异常", e)
        }
    }
    
    /**
     * 检查定时插屏是否正在运行
     */
    fun isRunning(): Boolean {
        // Reflects only isStarted; a paused or not-yet-posted timer still counts as running.
        return isStarted
    }
    
    /**
     * 更新当前 Activity 引用（当 Activity 切换时调用）
     */
    fun updateActivity(activity: Activity) {
        // Lets the next check show on the activity now in front without restarting the timer.
        currentActivity = activity
    }
    
    /**
     * 设置书城界面是否激活
     */
    fun setStoreTabActive(active: Boolean) {
        // Only stored; it is read back by isStoreTabActive() and in log lines.
        isStoreTabActive = active
    }
    
    /**
     * 获取当前 Activity 对应的定时插屏触发点
     */
    private fun getTimingTriggerPointForCurrentActivity(activity: Activity): AdTriggerPoint {
        // Matches by simple class name, so a renamed Activity falls through to the default branch.
        val activityName = activity.javaClass.simpleName
        android.util.Log.d("InterstitialAdManager", "根据 Activity 获取定时插屏触发点：$activityName")
        
        // MainActivity 需要根据底部 Tab 位置判断
        // 0=书城（category），1=短剧（drama），2=视频（video），3=福利（welfare），4=书架（home），5=设置（profile）
        return when (activityName) {
            // ===== 搜索界面 =====
            "SearchActivity" -> {
                android.util.Log.d("InterstitialAdManager", "搜索界面 - 使用 INTER_SEARCH_TIMING")
                AdTriggerPoint.INTER_SEARCH_TIMING
            }
            
            // ===== 详情界面 =====
            "TextDetailActivity" -> {
                android.util.Log.d("InterstitialAdManager", "详情界面 - 使用 INTER_DETAIL_TIMING")
                AdTriggerPoint.INTER_DETAIL_TIMING
            }
            
            // ===== 阅读界面 =====
            "ReadActivity" -> {
                android.util.Log.d("InterstitialAdManager", "阅读界面 - 使用 INTER_READ_TIMING")
                AdTriggerPoint.INTER_READ_TIMING
            }
            
            // ===== MainActivity 需要根据底部 Tab 位置判断 =====
            "MainActivity" -> {
                try {
                    // 从 SharedPreferences 读取最后的底部 Tab 位置
                    val prefs = activity.getSharedPreferences("app_state", Context.MODE_PRIVATE)
                    // Reads last_bottom_tab from the "app_state" preferences, with a default of 0.
                    // For example, 3 maps to INTER_WELFARE_TIMING, and any index outside 0 to 5
                    // maps to the bookstore point. This table matches the index mapping in
                    // checkIfPageInterstitialAllowed().
                    val bottomTabIndex = prefs.getInt("last_bottom_tab", 0)
                    
                    when (bottomTabIndex) {
                        0 -> {
                            // 书城 Tab → INTER_CATEGORY_TIMING
                            android.util.Log.d("InterstitialAdManager", "书城界面 (Tab $bottomTabIndex) - 使用 INTER_CATEGORY_TIMING")
                            AdTriggerPoint.INTER_CATEGORY_TIMING
                        }
                        1 -> {
                            // 短剧 Tab → INTER_DRAMA_TIMING
                            android.util.Log.d("InterstitialAdManager", "短剧界面 (Tab $bottomTabIndex) - 使用 INTER_DRAMA_TIMING")
                            AdTriggerPoint.INTER_DRAMA_TIMING
                        }
                        2 -> {
                            // 视频 Tab → INTER_VIDEO_TIMING
                            android.util.Log.d("InterstitialAdManager", "视频界面 (Tab $bottomTabIndex) - 使用 INTER_VIDEO_TIMING")
                            AdTriggerPoint.INTER_VIDEO_TIMING
                        }
                        3 -> {
                            // 福利 Tab → INTER_WELFARE_TIMING
                            android.util.Log.d("InterstitialAdManager", "福利界面 (Tab $bottomTabIndex) - 使用 INTER_WELFARE_TIMING")
                            AdTriggerPoint.INTER_WELFARE_TIMING
                        }
                        4 -> {
                            // 书架 Tab → INTER_HOME_TIMING
                            android.util.Log.d("InterstitialAdManager", "书架界面 (Tab $bottomTabIndex) - 使用 INTER_HOME_TIMING")
                            AdTriggerPoint.INTER_HOME_TIMING
                        }
                        5 -> {
                            // 设置 Tab → INTER_PROFILE_TIMING
                            android.util.Log.d("InterstitialAdManager", "设置界面 (Tab $bottomTabIndex) - 使用 INTER_PROFILE_TIMING")
                            AdTriggerPoint.INTER_PROFILE_TIMING
                        }
                        else -> {
                            // 默认返回书城
                            android.util.Log.w("InterstitialAdManager", "未知的底部 Tab 索引：$bottomTabIndex，使用默认 INTER_CATEGORY_TIMING")
                            AdTriggerPoint.INTER_CATEGORY_TIMING
                        }
                    }
                } catch (e: Exception) {
                    // A read failure falls back to the bookstore trigger point instead of aborting
                    // the show.
                    android.util.Log.w("InterstitialAdManager", "获取 last_bottom_tab 异常，返回默认值", e)
                    AdTriggerPoint.INTER_CATEGORY_TIMING
                }
            }
            
            // 默认返回书城 Tab 的触发点
            else -> {
                // Any other activity uses the bookstore trigger point.
                android.util.Log.w("InterstitialAdManager", "未知 Activity 类型：$activityName，使用默认 INTER_CATEGORY_TIMING")
                AdTriggerPoint.INTER_CATEGORY_TIMING
            }
        }
    }
    
    /**
     * 检查是否在书城界面
     */
    fun isStoreTabActive(): Boolean {
        return isStoreTabActive
    }
    
    /**
     * 检查当前页面是否在插屏广告配置中
     * 根据当前 Activity 和底部 Tab 位置判断
     */
    private fun checkIfPageInterstitialAllowed(): Boolean {
        // Returns false at once when no activity is held. In the page-mode posted check, that
        // blocks the show.
        val activity = currentActivity ?: return false
        val activityName = activity.javaClass.simpleName
        
        android.util.Log.d("InterstitialAdManager", "检查页面定时插屏 - 当前 Activity: $activityName")
        
        // 0. 首先检查普通定时插屏开关是否启用（pageInterstitialAd）
        val userAdConfig = com.priratra.xiniubox.AdConfig.getCurrentUserAdConfig()
        // A null config does not block; the decision then rests only on the position check below.
        if (userAdConfig != null) {
            val pageInterstitialAd = userAdConfig.pageInterstitialAd
            if (pageInterstitialAd != 1) {
                android.util.Log.d("InterstitialAdManager", "❌ 普通定时插屏开关未启用 (pageInterstitialAd=$pageInterstitialAd)，禁止展示")
                return false
            }
            android.util.Log.d("InterstitialAdManager", "✅ 普通定时插屏开关已启用 (pageInterstitialAd=1)")
        } else {
            android.util.Log.w("InterstitialAdManager", "⚠️ 用户广告配置为空，无法检查普通定时插屏开关")
        }
        
        android.util.Log.d("InterstitialAdManager", "检查页面定时插屏 - 当前 Activity 类型: $activityName")
        
        // 1. 确定当前页面标识符
        // MainActivity 需要根据底部 Tab 位置判断
        // 0=书城（bookstore），1=短剧（drama），2=视频（video），3=福利（welfare），4=书架（home），5=设置（profile）
        val pageIdentifier = when (activityName) {
            // ===== 搜索界面 =====
            "SearchActivity" -> "search"
            
            // ===== 详情界面 =====
            "TextDetailActivity" -> "detail"
            
            // ===== 阅读界面 =====
            "ReadActivity" -> "reader"
            
            // ===== MainActivity 需要根据底部 Tab 位置判断 =====
            "MainActivity" -> {
                try {
                    // 从 SharedPreferences 读取最后的底部 Tab 位置
                    val prefs = activity.getSharedPreferences("app_state", Context.MODE_PRIVATE)
                    // Same preference key and default as in the trigger-point lookup. For example,
                    // 4 gives "home", and an unknown index or a read failure gives "bookstore".
                    val bottomTabIndex = prefs.getInt("last_bottom_tab", 0)
                    
                    when (bottomTabIndex) {
                        0 -> {
                            // 书城 Tab - 使用 "bookstore"
                            android.util.Log.d("InterstitialAdManager", "检测到书城 Tab (last_bottom_tab=$bottomTabIndex)")
                            "bookstore"
                        }
                        1 -> {
                            // 短剧 Tab - 使用 "drama"
                            android.util.Log.d("InterstitialAdManager", "检测到短剧 Tab (last_bottom_tab=$bottomTabIndex)")
                            "drama"
                        }
                        2 -> {
                            // 视频 Tab - 使用 "video"
                            android.util.Log.d("InterstitialAdManager", "检测到视频 Tab (last_bottom_tab=$bottomTabIndex)")
                            "video"
                        }
                        3 -> {
                            // 福利 Tab - 使用 "welfare"
                            android.util.Log.d("InterstitialAdManager", "检测到福利 Tab (last_bottom_tab=$bottomTabIndex)")
                            "welfare"
                        }
                        4 -> {
                            // 书架 Tab - 使用 "home"
                            android.util.Log.d("InterstitialAdManager", "检测到书架 Tab (last_bottom_tab=$bottomTabIndex)")
                            "home"
                        }
                        5 -> {
                            // 设置 Tab - 使用 "profile"
                            android.util.Log.d("InterstitialAdManager", "检测到设置 Tab (last_bottom_tab=$bottomTabIndex)")
                            "profile"
                        }
                        else -> {
                            // 默认返回 bookstore
                            android.util.Log.w("InterstitialAdManager", "未知的底部 Tab 索引：$bottomTabIndex")
                            "bookstore"
                        }
                    }
                } catch (e: Exception) {
                    android.util.Log.w("InterstitialAdManager", "无法获取 last_bottom_tab，返回默认值", e)
                    "bookstore"
                }
            }
            
            else -> {
                android.util.Log.w("InterstitialAdManager", "未知 Activity 类型：$activityName，使用默认 bookstore")
                "bookstore"
            }
        }
        
        // 2. 检查插屏位置配置
        val isEnabled = InterstitialPositionManager.getInstance()
            .isPositionEnabled(pageIdentifier)
        
        // The final answer comes only from InterstitialPositionManager.isPositionEnabled() for the
        // derived identifier.
        android.util.Log.d("InterstitialAdManager", "页面 '$pageIdentifier' 是否允许展示：$isEnabled")
        
        return isEnabled
    }
    
    /**
     * 外置模式进入主页展示插屏广告
     * @param activity 当前 Activity
     */
    fun showInterstitialOnOutAdsBack(activity: Activity) {
        // 检查插屏位置配置
        if (!InterstitialPositionManager.getInstance().shouldShowInterstitialOnOutAdsBack()) {
            android.util.Log.d("InterstitialAdManager", "插屏位置配置禁止外置模式进入主页展示插屏广告 (outAdsBack)")
            return
        }
        
        // 检查广告开关
        if (!AdConfig.isAdsEnabled() || !AdConfig.isInterstitialAdsEnabled()) {
            // Both the general ad switch and the interstitial switch must be on.
            android.util.Log.d("InterstitialAdManager", "广告开关已关闭，跳过外置模式插屏广告展示")
            return
        }
        
        // A one-off show that is independent of the timer. It reads no ready state and touches
        // none of isAdShowing, isWaitingForNextAd or lastAdShowTimestamp.
        android.util.Log.d("InterstitialAdManager", "=== 外置模式进入主页展示插屏广告 ===")
        
        try {
            val interPlacements = PlacementIdUtil.getInterstitialPlacements(activity)
            val placementId = interPlacements["All"]
            
            if (!placementId.isNullOrEmpty()) {
                val takuSDK = TakuSDKMgr.getInstance()
                
                // These handlers only log; none of them reschedules the timer or changes its
                // flags.
                takuSDK.setInterstitialCallback(object : TakuSDKMgr.InterstitialCallback {
                    override fun onAdLoaded() {
                        android.util.Log.d("InterstitialAdManager", "外置模式插屏广告加载成功")
                    }
                    
                    override fun onAdLoadFailed(errorCode: String, errorMsg: String) {
                        android.util.Log.e("InterstitialAdManager", "外置模式插屏广告加载失败：$errorCode - $errorMsg")
                    }
                    
                    override fun onAdClicked(placementId: String) {
                        android.util.Log.d("InterstitialAdManager", "外置模式插屏广告被点击：$placementId")
                    }
                    
                    override fun onAdShow(placementId: String) {
                        android.util.Log.d("InterstitialAdManager", "外置模式插屏广告开始展示：$placementId")
                    }
                    
                    override fun onAdClosed(placementId: String) {
                        android.util.Log.d("InterstitialAdManager", "外置模式插屏广告已关闭：$placementId")
                    }
                })
                
                // Always uses the fixed INTER_OUT_IN_MAIN trigger point, whichever screen is
                // current.
                if (takuSDK.showInterstitialAd(activity, AdTriggerPoint.INTER_OUT_IN_MAIN)) {
                    android.util.Log.d("InterstitialAdManager", "外置模式插屏广告显示成功")
                } else {
                    android.util.Log.w("InterstitialAdManager", "外置模式插屏广告显示失败")
                }
            } else {
                android.util.Log.w("InterstitialAdManager", "未配置插屏广告 ID，跳过展示")
            }
        } catch (e: Exception) {
            android.util.Log.e("InterstitialAdManager", "外置模式展示插屏广告异常", e)
        }
    }
    
    /**
     * 进出阅读页展示插屏广告
     * @param activity 当前 Activity
     * @param isEntering true=进入阅读，false=退出阅读
     */
    fun showInterstitialOnClickNovel(activity: Activity, isEntering: Boolean) {
        // 检查插屏位置配置
        if (!InterstitialPositionManager.getInstance().shouldShowInterstitialOnClickNovel()) {
            android.util.Log.d("InterstitialAdManager", "插屏位置配置禁止进出阅读界面展示插屏广告 (clickNovel)")
            return
        }
        
        // 检查广告开关
        if (!AdConfig.isAdsEnabled() || !AdConfig.isInterstitialAdsEnabled()) {
            // Same two switches as the outside-mode path, checked after the position config.
            android.util.Log.d("InterstitialAdManager", "广告开关已关闭，跳过阅读界面插屏广告展示")
            return
        }
        
        // Like the outside-mode show, this is independent of the timer and leaves its flags and
        // timestamp unchanged.
        android.util.Log.d("InterstitialAdManager", "=== ${if(isEntering) "进入" else "退出"}阅读界面展示插屏广告 ===")
        
        try {
            val interPlacements = PlacementIdUtil.getInterstitialPlacements(activity)
            val placementId = interPlacements["All"]
            
            if (!placementId.isNullOrEmpty()) {
                val takuSDK = TakuSDKMgr.getInstance()
                
                // These handlers only log, so a show from here does not feed the timed cycle's
                // cooldown or waiting state.
                takuSDK.setInterstitialCallback(object : TakuSDKMgr.InterstitialCallback {
                    override fun onAdLoaded() {
                        android.util.Log.d("InterstitialAdManager", "阅读界面插屏广告加载成功")
                    }
                    
                    override fun onAdLoadFailed(errorCode: String, errorMsg: String) {
                        android.util.Log.e("InterstitialAdManager", "阅读界面插屏广告加载失败：$errorCode - $errorMsg")
                    }
                    
                    override fun onAdClicked(placementId: String) {
                        android.util.Log.d("InterstitialAdManager", "阅读界面插屏广告被点击：$placementId")
                    }
                    
                    override fun onAdShow(placementId: String) {
                        android.util.Log.d("InterstitialAdManager", "阅读界面插屏广告开始展示：$placementId")
                    }
                    
                    override fun onAdClosed(placementId: String) {
                        android.util.Log.d("InterstitialAdManager", "阅读界面插屏广告已关闭：$placementId")
                    }
                })
                
                // 根据进入/退出选择不同的触发点
                val triggerPoint = if (isEntering) {
                    // isEntering selects INTER_IN_READ, and false selects INTER_OUT_READ.
                    AdTriggerPoint.INTER_IN_READ
                } else {
                    AdTriggerPoint.INTER_OUT_READ
                }
                
                // The result is only logged; neither outcome starts a load or a retry.
                if (takuSDK.showInterstitialAd(activity, triggerPoint)) {
                    android.util.Log.d("InterstitialAdManager", "阅读界面插屏广告显示成功")
                } else {
                    android.util.Log.w("InterstitialAdManager", "阅读界面插屏广告显示失败")
                }
            } else {
                android.util.Log.w("InterstitialAdManager", "未配置插屏广告 ID，跳过展示")
            }
        } catch (e: Exception) {
            android.util.Log.e("InterstitialAdManager", "阅读界面展示插屏广告异常", e)
        }
    }
}
