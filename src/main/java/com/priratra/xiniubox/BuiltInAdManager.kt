/*
 * Runs a gated sequence of rewarded video ads: a progress dialog counts granted rewards until a
 * server-configured target is met, and then tells the caller's listener. startRewardAdSequence
 * resets the count, reads the target from AdConfig, reports a tracking event and opens the dialog.
 * Each accepted tap on the dialog's watch button calls showNextRewardAd, which registers a fresh
 * callback on the shared TakuSDKMgr and asks it to play one ad. onReward raises the count, while
 * onAdClosed starts a handler-driven button cooldown, may show an interstitial, and on reaching
 * the target dismisses the dialog and calls onAdCompleted after 500 ms. A static flag shared by
 * all instances records whether a dialog is on screen.
 */
package com.priratra.xiniubox

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.priratra.xiniubox.Taku.PlacementIdUtil
import com.priratra.xiniubox.Taku.TakuSDKMgr
import com.priratra.xiniubox.dialog.BeautifulAdsDialog
import com.priratra.xiniubox.utils.AdTriggerPoint
import com.priratra.xiniubox.utils.UserBehaviorTracker

/**
 * 内置模式广告管理器
 * 负责内置模式下的看广告功能和进度显示
 */
class BuiltInAdManager(private val activity: Activity) {
    
    /**
     * Only the latest dialog is referenced. dismissAdsDialog sets it to null, after which
     * updateDialogProgress does nothing.
     */
    private var adsDialog: BeautifulAdsDialog? = null
    /**
     * Rewards granted in the current sequence. It is raised only in onReward and reset to 0 by
     * each start. It is always compared with targetAdCount using >=, so a target of 0 or less
     * counts as already complete.
     */
    private var currentAdCount = 0
    private var targetAdCount = 0
    /**
     * Set only when the configured cooldown is positive. While it is true, sure() ignores taps on
     * the watch button.
     */
    private var isButtonCooldown = false // 按钮冷却状态
    /**
     * Bound to the main looper, so the cooldown ticks run on the UI thread whichever thread calls
     * startButtonCooldown.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Holds the running countdown until endButtonCooldown clears it.
     */
    private var cooldownRunnable: Runnable? = null // 冷却倒计时的Runnable
    
    // 广告完成监听器
    interface AdCompleteListener {
        /**
         * Reached in three ways: at once from startRewardAdSequence when the target is already
         * met, from the dialog's close handler, or 500 ms after the ad that meets the target
         * closes.
         */
        fun onAdCompleted()
        /**
         * Receives a readable reason string. A failure leaves currentAdCount unchanged and does
         * not dismiss the dialog.
         */
        fun onAdFailed(error: String)
    }
    
    /**
     * Every callback reads this field when it fires, so a later startRewardAdSequence call
     * redirects the outcome of any ad that is still pending.
     */
    private var adCompleteListener: AdCompleteListener? = null
    
    /**
     * 开始广告任务流程
     * @param listener 广告完成监听器
     * @param adCount 传入的广告数量（可选，仅用于日志，目标数量取自AdConfig）
     */
    fun startRewardAdSequence(listener: AdCompleteListener, adCount: Int? = null) {
        adCompleteListener = listener
        
        // The reset must come before the target check so that a restarted sequence counts from
        // zero, not from the previous run's total.
        currentAdCount = 0
        
        Log.d("BuiltInAdManager", "=== 广告数量配置检查开始 ===")
        Log.d("BuiltInAdManager", "传入的广告数量: $adCount")
        
        // 从AdConfig获取服务器配置的广告数量
        val serverNumberOfAds = AdConfig.getServerNumberOfAds()
        Log.d("BuiltInAdManager", "从AdConfig获取的服务器广告数量: $serverNumberOfAds")
        Log.d("BuiltInAdManager", "服务器配置是否存在: ${AdConfig.hasServerConfig()}")
        if (!AdConfig.hasServerConfig()) {
            Log.w("BuiltInAdManager", "警告：服务器配置不存在，可能需要重新加载")
        }
        
        // The adCount argument never affects the target; only the server value does. For example,
        // serverNumberOfAds = 3 means three onReward calls are needed.
        targetAdCount = serverNumberOfAds
        
        Log.d("BuiltInAdManager", "=== 广告数量配置检查结束 ===")
        Log.d("BuiltInAdManager", "开始内置模式广告序列")
        Log.d("BuiltInAdManager", "目标广告数量: $targetAdCount (传入: ${adCount ?: "未指定"}, 服务器: $serverNumberOfAds, 默认: 3)")
        
        // 检查广告数量是否为0
        if (currentAdCount >= targetAdCount) {
            // With a target of 0, 0 >= 0 holds, so the listener completes at once, and no tracking
            // report or dialog follows.
            adCompleteListener?.onAdCompleted()
            return
        }
        
        // 上报进入前置广告页面行为
        reportEnterPreAdPage()
        
        // 显示广告对话框
        showEnhancedAdsDialog()
    }
    
    /**
     * 显示增强版广告对话框
     */
    private fun showEnhancedAdsDialog() {
        // The activity state is checked before posting and again inside the block, because the
        // activity may start finishing between the post and the run.
        if (!activity.isFinishing && !activity.isDestroyed) {
            activity.runOnUiThread {
                if (!activity.isFinishing && !activity.isDestroyed) {
                    // 设置弹窗状态
                    isDialogShowing = true
                    Log.d("BuiltInAdManager", "内置广告弹窗开始显示，isDialogShowing = true")
                    
                    // Each call builds a new dialog and overwrites the previous reference.
                    adsDialog = BeautifulAdsDialog(activity, false).apply {
                        // Runs on every dismissal, including dismissAdsDialog, so the static flag
                        // is reset however the dialog closes.
                        setOnDismissListener(DialogInterface.OnDismissListener {
                            // 弹窗关闭时重置状态
                            isDialogShowing = false
                            Log.d("BuiltInAdManager", "内置广告弹窗已关闭，isDialogShowing = false")
                        })
                        // 设置目标数量和当前数量
                        setTargetCount(targetAdCount)
                        // Passes the count at show time, which is 0 right after
                        // startRewardAdSequence, so progress starts empty.
                        setCurrentCount(currentAdCount)
                        setTipListener(object : BeautifulAdsDialog.TipListener {
                            // The outcome depends only on the count. At or above the target, the
                            // dialog is dismissed and onAdCompleted is called. Below it, the user
                            // is sent to the launcher, the activity finishes, the process is
                            // killed and onAdFailed is reported.
                            override fun close() {
                                // 对话框正常关闭时的处理（通过退出应用或其他方式）
                                Log.d("BuiltInAdManager", "收到关闭弹窗请求")
                                Log.d("BuiltInAdManager", "当前广告计数: $currentAdCount, 目标计数: $targetAdCount")
                                
                                // 检查是否已完成所有广告
                                if (currentAdCount >= targetAdCount) {
                                    // 已完成所有广告，正常关闭弹窗并通知完成
                                    Log.d("BuiltInAdManager", "广告任务已完成，正常关闭弹窗并通知完成")
                                    if (!activity.isFinishing && !activity.isDestroyed) {
                                        activity.runOnUiThread {
                                            // Dismissing here also fires the dismiss listener,
                                            // which resets isDialogShowing before the completion
                                            // callback runs.
                                            dismissAdsDialog()
                                            adCompleteListener?.onAdCompleted()
                                            return@runOnUiThread
                                        }
                                    }
                                } else {
                                    // 未完成广告，退出应用
                                    Log.d("BuiltInAdManager", "广告任务未完成，用户选择退出应用")
                                    
                                    // 退出应用
                                    if (!activity.isFinishing && !activity.isDestroyed) {
                                        activity.runOnUiThread {
                                            // A HOME intent with FLAG_ACTIVITY_NEW_TASK moves the
                                            // launcher to the front before the activity finishes
                                            // and the process ends.
                                            val intent = Intent(Intent.ACTION_MAIN)
                                            intent.addCategory(Intent.CATEGORY_HOME)
                                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                            activity.startActivity(intent)
                                            activity.finish()
                                            
                                            // 确保应用完全退出
                                            android.os.Process.killProcess(android.os.Process.myPid())
                                            System.exit(0)
                                        }
                                    }
                                    
                                    // 通知监听器广告失败
                                    adCompleteListener?.onAdFailed("用户退出应用")
                                }
                            }
                            
                            // Two guards run in order, cooldown and then completion, and a new ad
                            // starts only if both pass. For example, with target 3 and count 3,
                            // the tap is ignored even after the cooldown ends.
                            override fun sure() {
                                Log.d("BuiltInAdManager", "用户点击看广告按钮")
                                
                                // 检查按钮是否正在冷却中
                                if (isButtonCooldown) {
                                    Log.d("BuiltInAdManager", "按钮正在冷却中，忽略点击")
                                    return
                                }
                                
                                // 检查是否已完成所有广告
                                if (currentAdCount >= targetAdCount) {
                                    Log.d("BuiltInAdManager", "广告任务已完成，忽略点击")
                                    return
                                }
                                
                                // 直接调用showNextRewardAd，它会内部获取正确的广告位ID
                                showNextRewardAd()
                            }
                        })
                        show()
                    }
                }
            }
        }
    }
    
    /**
     * 更新广告弹窗进度
     */
    private fun updateDialogProgress() {
        // Called from both onReward and onAdClosed, so the dialog can receive the same count
        // twice. The dialog is expected to tolerate repeated values.
        adsDialog?.updateWatchCount(currentAdCount)
    }
    
    /**
     * 关闭广告对话框
     */
    private fun dismissAdsDialog() {
        adsDialog?.dismiss()
        // Clearing the reference turns any later updateDialogProgress call into a no-op instead of
        // updating a dismissed dialog.
        adsDialog = null
    }
    
    /**
     * 显示下一个激励视频广告
     */
    private fun showNextRewardAd() {
        // Each call replaces whatever reward callback the shared TakuSDKMgr held, then requests
        // one ad. Every early return or failure leaves the dialog open, so the user can tap again.
        Log.d("BuiltInAdManager", "=== 开始显示激励视频广告 ===")
        
        // 检查Activity状态
        if (activity.isFinishing || activity.isDestroyed) {
            Log.w("BuiltInAdManager", "Activity已销毁，取消显示广告")
            adCompleteListener?.onAdFailed("Activity已销毁")
            return
        }
        
        Log.d("BuiltInAdManager", "Activity状态正常，继续执行广告显示流程")
        
        try {
            // 获取激励视频广告位ID
            Log.d("BuiltInAdManager", "开始获取激励视频广告位ID")
            // The returned map is keyed by name, and only its "All" entry is used here.
            val placementIds = PlacementIdUtil.getRewardedVideoPlacements(activity)
            Log.d("BuiltInAdManager", "获取到的广告位映射: $placementIds")
            
            val placementId = placementIds["All"]
            Log.d("BuiltInAdManager", "提取的广告位ID: $placementId")
            
            // A null or empty id stops the flow before any SDK call, so no callback is registered
            // and no cooldown starts.
            if (placementId.isNullOrEmpty()) {
                Log.e("BuiltInAdManager", "未配置激励视频广告位ID")
                adCompleteListener?.onAdFailed("广告配置错误")
                return
            }
            
            Log.d("BuiltInAdManager", "广告位ID获取成功: $placementId")
            
            // 准备显示当前广告
            val adIndex = currentAdCount + 1
            // adIndex is the 1-based position of the ad about to play. With currentAdCount 1 it is
            // 2, meaning the second ad.
            Log.d("BuiltInAdManager", "准备显示第${adIndex}个激励视频广告")
            
            // After the callback is set, showRewardVideoAd receives the same 1-based index and a
            // flag that is 1 only for the final ad. For example, with target 3 and count 2, the
            // index is 3, 3 < 3 is false, so the flag is 1. With count 0, the index is 1 and the
            // flag is 0.
            val takuSDKMgr = TakuSDKMgr.getInstance()
            
            // 设置激励视频广告回调
            takuSDKMgr.setRewardVideoCallback(object : TakuSDKMgr.RewardVideoCallback {
                override fun onAdLoaded() {
                    Log.d("BuiltInAdManager", "激励视频广告加载成功")
                }
                
                override fun onAdLoadFailed(errorCode: String, errorMsg: String) {
                    Log.e("BuiltInAdManager", "激励视频广告加载失败: $errorCode - $errorMsg")
                    // 确保Activity仍然活着再操作UI
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        activity.runOnUiThread {
                            if (!activity.isFinishing && !activity.isDestroyed) {
                            }
                        }
                    }
                    // A load failure leaves the count unchanged and starts no cooldown, so the
                    // next tap retries at once.
                    adCompleteListener?.onAdFailed("加载失败: $errorMsg")
                }
                
                override fun onAdPlayStart(placementId: String) {
                    Log.d("BuiltInAdManager", "激励视频广告开始播放: $placementId")
                    // 广告开始展示时禁用按钮
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        activity.runOnUiThread {
                            if (activity is MainActivity) {
                                // Back press is turned off during playback only when the host is
                                // MainActivity; any other activity skips this step.
                                activity.disableBackPressDuringAd()
                            }
                        }
                    }
                }
                
                override fun onAdPlayEnd(placementId: String) {
                    Log.d("BuiltInAdManager", "激励视频广告播放结束: $placementId")
                }
                
                override fun onAdPlayFailed(placementId: String, errorCode: String, errorMsg: String) {
                    Log.e("BuiltInAdManager", "激励视频广告播放失败: $placementId - $errorCode - $errorMsg")
                    // 广告播放失败时显示按钮
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        activity.runOnUiThread {
                            if (activity is MainActivity) {
                                // Back press is re-enabled on a play failure as well as in
                                // onAdClosed, so a failed playback does not leave it disabled
                                // whether or not a close follows.
                                activity.enableBackPressAfterAd()
                            }
                        }
                    }
                    
                    // 确保Activity仍然活着再操作UI
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        activity.runOnUiThread {
                        if (!activity.isFinishing && !activity.isDestroyed) {
                            }
                        }
                    }
                    // The failure goes to the listener, but the dialog and count stay as they are.
                    adCompleteListener?.onAdFailed("播放失败: $errorMsg")
                }
                
                // The cooldown starts on every close, whether or not onReward fired for this ad.
                override fun onAdClosed(placementId: String) {
                    Log.d("BuiltInAdManager", "激励视频广告已关闭：$placementId")
                    // 广告关闭后启动按钮冷却
                    startButtonCooldown()
                    
                    // 广告关闭时检查是否需要展示插屏广告
                    if (AdConfig.isCombineInterstitialEnabled()) {
                        Log.d("BuiltInAdManager", "组合插屏已开启，展示插屏广告")
                        // Passes the current count and a flag that is 1 once the target is met,
                        // otherwise 0. For example, with target 3 and count 3 after the third
                        // reward, the flag is 1. With count 2, it is 0.
                        TakuSDKMgr.getInstance().showInterstitialAd(
                            activity, 
                            AdTriggerPoint.INTER_MAIN, 
                            true, 
                            currentAdCount,
                            if (currentAdCount >= targetAdCount) 1 else 0
                        )
                    } else {
                        Log.d("BuiltInAdManager", "组合插屏已关闭，不展示插屏广告")
                    }
                    
                    // 无论广告是正常关闭还是异常关闭，都要恢复按钮状态
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        activity.runOnUiThread {
                            if (activity is MainActivity) {
                                // Back press is restored on every close, before the completion
                                // check, so it no longer depends on how the ad ended.
                                activity.enableBackPressAfterAd()
                            }
                        }
                    }
                    
                    // 检查Activity是否仍然有效（避免在Activity销毁后操作UI）
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        activity.runOnUiThread {
                            // 再次检查Activity状态（防止检查和执行之间状态发生变化）
                            if (activity.isFinishing || activity.isDestroyed) {
                                // The activity may have finished while this block waited in the UI
                                // queue, so the progress and completion work is skipped.
                                return@runOnUiThread
                            }
                            
                            // 更新对话框进度
                            updateDialogProgress()
                            
                            // 检查是否完成所有广告
                            Log.d("BuiltInAdManager", "=== 广告完成检查 ===")
                            Log.d("BuiltInAdManager", "当前计数: $currentAdCount, 目标计数: $targetAdCount")
                            Log.d("BuiltInAdManager", "比较结果: ${currentAdCount >= targetAdCount}")
                            
                            // Completion is decided on close, not on reward, so the ad must be
                            // dismissed before the sequence ends. This relies on onReward having
                            // already raised the count. For example, with target 3 and count 1,
                            // the else branch logs that 2 ads remain and waits for another tap.
                            if (currentAdCount >= targetAdCount) {
                                Log.d("BuiltInAdManager", "🎉 内置模式广告任务完成！共观看${currentAdCount}个广告")
                                
                                // 广告序列完成时，确保按钮可见
                                if (activity is MainActivity) {
                                    activity.enableBackPressAfterAd()
                                }
                                
                                // 自动关闭广告对话框
                                dismissAdsDialog()
                                
                                // 通知监听器广告完成
                                Log.d("BuiltInAdManager", "准备通知广告完成监听器")
                                // Handler() without a looper binds to the current thread's looper,
                                // which here is the main thread. onAdCompleted therefore runs on
                                // the UI thread 500 ms after the dialog is dismissed.
                                activity.runOnUiThread {
                                    // 延迟一点时间确保UI更新完成
                                    Handler().postDelayed({
                                        Log.d("BuiltInAdManager", "正式通知广告完成")
                                        adCompleteListener?.onAdCompleted()
                                    }, 500)
                                }
                            } else {
                                // 不自动显示下一个广告，等待用户手动点击按钮
                                Log.d("BuiltInAdManager", "还需要观看${targetAdCount - currentAdCount}个广告")
                            }
                        }
                    }
                }
                
                override fun onReward(placementId: String) {
                    Log.d("BuiltInAdManager", "=== 激励视频广告获得奖励 ===")
                    Log.d("BuiltInAdManager", "广告 ID: $placementId")
                    Log.d("BuiltInAdManager", "奖励前计数：$currentAdCount/$targetAdCount")
                    // The count has no upper cap. An extra reward can push it past the target,
                    // which the >= checks still treat as complete.
                    currentAdCount++
                    Log.d("BuiltInAdManager", "奖励后计数：$currentAdCount/$targetAdCount")
                    
                    // 实时更新进度
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        activity.runOnUiThread {
                            // Refreshes the dialog as soon as the reward arrives, before the ad
                            // has closed.
                            updateDialogProgress()
                        }
                    }
                }
                
                override fun onSkippedVideo(placementId: String) {
                    Log.d("BuiltInAdManager", "激励视频广告被跳过: $placementId")
                }
            })
            
            // 显示当前广告
            takuSDKMgr.showRewardVideoAd(activity, AdTriggerPoint.REWARDED_MAIN, true, currentAdCount + 1, if (currentAdCount + 1 < targetAdCount) 0 else 1)
            
        } catch (e: Exception) {
            Log.e("BuiltInAdManager", "显示激励视频广告异常", e)
            if (!activity.isFinishing && !activity.isDestroyed) {
                activity.runOnUiThread {
                    if (!activity.isFinishing && !activity.isDestroyed) {
                    }
                }
            }
            // Any exception from the placement lookup or the SDK calls becomes a failure message,
            // and the dialog stays open.
            adCompleteListener?.onAdFailed("系统异常：${e.message}")
        }
    }
    
    /**
     * 启动按钮冷却计时器
     */
    private fun startButtonCooldown() {
        // 从AdConfig获取服务器配置的冷却时长
        val cooldownSeconds = AdConfig.getServerButtonCooldown()
        // A cooldown of zero or less never sets isButtonCooldown, so the button stays usable
        // immediately after an ad closes.
        if (cooldownSeconds > 0) {
            isButtonCooldown = true
            Log.d("BuiltInAdManager", "开始按钮冷却，时长：${cooldownSeconds}秒")
            
            // 创建倒计时任务
            cooldownRunnable = object : Runnable {
                // Counts down by one on each tick. It starts from the configured seconds and is
                // captured per runnable.
                var remaining = cooldownSeconds
                
                override fun run() {
                    // The first run is posted without delay, so a 3-second cooldown ticks at 0, 1
                    // and 2 s (remaining 3→2→1→0) and ends on the run at about 3 s.
                    if (remaining > 0) {
                        remaining--
                        handler.postDelayed(this, 1000)
                    } else {
                        // 冷却结束
                        endButtonCooldown()
                    }
                }
            }
            
            // 启动倒计时
            handler.post(cooldownRunnable!!)
        }
    }
    
    /**
     * 结束按钮冷却
     */
    private fun endButtonCooldown() {
        // Clearing the flag lets the next sure() tap start an ad.
        isButtonCooldown = false
        cooldownRunnable = null
        Log.d("BuiltInAdManager", "按钮冷却结束")
    }
    
    companion object {
        // 弹窗状态管理
        @Volatile
        private var isDialogShowing = false
        
        /**
         * 返回弹窗是否正在显示中
         */
        fun isDialogShowing(): Boolean {
            // Reports whether any manager's dialog is showing. It becomes true when a dialog is
            // shown and false when that dialog is dismissed.
            return isDialogShowing
        }
    }
    
    /**
     * 上报进入前置广告页面行为
     */
    private fun reportEnterPreAdPage() {
        // Tracking errors are logged and swallowed, so a failed report never stops
        // startRewardAdSequence from showing the dialog.
        try {
            // 使用UserBehaviorTracker上报进入前置广告页面行为
            UserBehaviorTracker.getInstance().trackBehavior(
                triggerPoint = UserBehaviorTracker.TriggerPoint.USER_INFO_PREAD_PAGE2,
                behaviorModule = UserBehaviorTracker.BehaviorModule.OTHER,
                behaviorType = UserBehaviorTracker.BehaviorType.USER_INTO,
                behaviorTarget = "内置广告页面",
                behaviorTargetType = UserBehaviorTracker.BehaviorTargetType.PAGE,
                contentName = "内置模式",
                contentDetail = "进入前置广告页面",
                startTime = null, endTime = null, referer = null, behaviorDetail = null
            )
            Log.d("BuiltInAdManager", "已上报进入前置广告页面行为")
        } catch (e: Exception) {
            Log.e("BuiltInAdManager", "上报进入前置广告页面异常", e)
        }
    }
}
