/*
 * Shows an interstitial ad on the drama screen through the shared TakuSDKMgr. The ad only goes
 * ahead when the position manager and the AdConfig switches allow it and the "All" group has a
 * placement id. Each early exit calls the caller's onAdClosed, so a caller waiting on it can
 * continue: the switches being off, no placement id, a show call returning false, a load failure
 * or an exception. After an ad is shown or closed, the next interstitial is loaded again.
 * showInterstitialOnSwitchEpisode only defers showInterstitial on the main thread. Toasts report
 * each step on screen along the way.
 */
package com.priratra.xiniubox.utils

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import com.priratra.xiniubox.AdConfig
import com.priratra.xiniubox.InterstitialPositionManager
import com.priratra.xiniubox.Taku.PlacementIdUtil
import com.priratra.xiniubox.Taku.TakuSDKMgr

/**
 * 短剧页面广告工具类
 * 统一管理插屏广告的逻辑
 */
object DramaAdHelper {

    private const val TAG = "DramaAdHelper"

    /**
     * 展示短剧插屏广告
     * 未启用、无 placementId、展示失败或出现异常时直接回调 onAdClosed
     */
    fun showInterstitial(
        activity: Activity,
        onAdClosed: (() -> Unit)? = null
    ) {
        // Everything, including the Toasts and the SDK calls, runs inside one try, so any
        // Exception still reaches the catch and ends in onAdClosed.
        try {
            Log.d(TAG, "准备展示短剧插屏广告")
            
            // 检查插屏广告是否启用
            val shouldShow = InterstitialPositionManager.getInstance().shouldShowInterstitialOnDrama()
            val adsEnabled = AdConfig.isAdsEnabled() && AdConfig.isInterstitialAdsEnabled()
            
            // The drama position switch and both global AdConfig switches must all be on; if any
            // one of them is off, the ad is skipped.
            if (!shouldShow || !adsEnabled) {
                Log.d(TAG, "插屏广告未启用")
                Toast.makeText(activity, "插屏广告未启用", Toast.LENGTH_SHORT).show()
                onAdClosed?.invoke()
                return
            }

            // 获取插屏广告的 placementId
            val placements = PlacementIdUtil.getInterstitialPlacements(activity)
            // Only the "All" entry of the interstitial placement map is used; a missing key gives
            // null, which the check below treats the same as an empty id.
            val placementId = placements["All"] // 使用 All 分组
            
            if (placementId.isNullOrEmpty()) {
                Log.d(TAG, "没有可用的插屏广告 placementId")
                Toast.makeText(activity, "没有可用的 placementId", Toast.LENGTH_SHORT).show()
                onAdClosed?.invoke()
                return
            }

            Log.d(TAG, "准备展示短剧插屏广告：$placementId")
            
            // 显示 Toast 提示
            Toast.makeText(activity, "准备展示插屏", Toast.LENGTH_SHORT).show()

            val takuMgr = TakuSDKMgr.getInstance()
            
            // 检查广告是否就绪
            val adReady = takuMgr.isInterstitialAdReady()
            Log.d(TAG, "广告是否就绪：$adReady")
            Toast.makeText(activity, "广告就绪：$adReady", Toast.LENGTH_SHORT).show()
            
            // 设置回调
            takuMgr.setInterstitialCallback(object : TakuSDKMgr.InterstitialCallback {
                // The callback is registered on the shared manager before showInterstitialAd is
                // called, so events raised by this show reach these handlers. Each handler
                // captures the activity and the caller's onAdClosed.
                override fun onAdLoaded() {
                    Log.d(TAG, "短剧插屏广告加载成功")
                    Toast.makeText(activity, "广告加载成功！", Toast.LENGTH_SHORT).show()
                }

                // A load failure counts as no ad, so the caller's callback runs here too.
                override fun onAdLoadFailed(errorCode: String, errorMsg: String) {
                    Log.e(TAG, "短剧插屏广告加载失败：$errorCode - $errorMsg")
                    Toast.makeText(activity, "广告加载失败", Toast.LENGTH_LONG).show()
                    onAdClosed?.invoke()
                }

                override fun onAdClicked(placementId: String) {
                    Log.d(TAG, "短剧插屏广告被点击：$placementId")
                }

                override fun onAdShow(placementId: String) {
                    Log.d(TAG, "短剧插屏广告展示：$placementId")
                    Toast.makeText(activity, "广告展示了！！！", Toast.LENGTH_SHORT).show()
                    
                    // 广告展示1秒后重新加载插屏广告
                    Handler(Looper.getMainLooper()).postDelayed({
                        // Runs one second after the ad appears, on the main looper. It looks the
                        // id up again with getInterstitialPlacementId instead of reusing the "All"
                        // id, and skips the reload when that lookup is null or empty.
                        val currentPlacementId = PlacementIdUtil.getInterstitialPlacementId(activity)
                        if (!currentPlacementId.isNullOrEmpty()) {
                            TakuSDKMgr.getInstance().loadInterstitialAd(activity, currentPlacementId)
                            Log.d(TAG, "已重新加载插屏广告：$currentPlacementId")
                        }
                    }, 1000)
                }

                override fun onAdClosed(placementId: String) {
                    Log.d(TAG, "短剧插屏广告关闭：$placementId")
                    // onAdClosed here is the caller's lambda captured from showInterstitial, not
                    // this override; it runs before the reload is started.
                    onAdClosed?.invoke()
                    
                    // 广告关闭后立即重新加载插屏广告
                    val currentPlacementId = PlacementIdUtil.getInterstitialPlacementId(activity)
                    if (!currentPlacementId.isNullOrEmpty()) {
                        TakuSDKMgr.getInstance().loadInterstitialAd(activity, currentPlacementId)
                        Log.d(TAG, "广告关闭后重新加载：$currentPlacementId")
                    }
                }
            })

            // 使用 TakuSDKMgr 显示广告
            val shown = takuMgr.showInterstitialAd(activity, AdTriggerPoint.INTER_IN_READ)
            Log.d(TAG, "广告展示结果：$shown")
            Toast.makeText(activity, "展示结果：$shown", Toast.LENGTH_SHORT).show()
            
            // False means the manager showed nothing, so the caller is released here instead of
            // waiting for a close event.
            if (!shown) {
                Log.d(TAG, "没有可用的插屏广告")
                Toast.makeText(activity, "❌没有可用的插屏广告", Toast.LENGTH_SHORT).show()
                onAdClosed?.invoke()
            }

        } catch (e: Exception) {
            // Any Exception is logged and shown in a Toast, then treated like a skipped ad.
            Log.e(TAG, "展示短剧插屏广告异常", e)
            Toast.makeText(activity, "展示异常：${e.message}", Toast.LENGTH_SHORT).show()
            onAdClosed?.invoke()
        }
    }

    /**
     * 在切换集数时展示插屏广告（带延迟）
     * @param activity 当前Activity
     * @param delayMs 延迟时间（毫秒），默认500ms
     */
    fun showInterstitialOnSwitchEpisode(activity: Activity, delayMs: Long = 500L) {
        Log.d(TAG, "=== 切换集数插屏广告，延迟：${delayMs}ms ===")
        
        // Posting to the main looper runs showInterstitial after delayMs (500 ms by default), even
        // when this is called from another thread. The close callback passed here only logs.
        Handler(Looper.getMainLooper()).postDelayed({
            showInterstitial(activity) {
                Log.d(TAG, "切换集数插屏广告关闭回调")
            }
        }, delayMs)
    }
}
