/*
 * Unlocks a reader chapter by showing a rewarded video through TakuSDKMgr, and reports to the
 * reader's callback at most once. onUnlock installs a callback on the shared manager and tries to
 * show an ad at once. If that fails, it starts a load, and onAdLoaded shows the ad. The local
 * rewarded and done flags carry the outcome between the ad callbacks.
 */
package com.priratra.xiniubox

import android.content.Context
import android.util.Log
import com.bytedance.sdk.nov.api.iface.INovUnlockListener
import com.bytedance.sdk.nov.api.model.NovStory
import com.priratra.xiniubox.Taku.PlacementIdUtil
import com.priratra.xiniubox.Taku.TakuSDKMgr
import com.priratra.xiniubox.utils.AdTriggerPoint

/**
 * 章节解锁（MODE_CUSTOM）：播放激励视频（未就绪时先加载），获得奖励并关闭后解锁；
 * 与搜索页一致，广告位缺失或加载、播放失败时直接解锁，跳过或未看完则不解锁
 */
class UnlockListener(private val context: Context) : INovUnlockListener {

    override fun onUnlock(story: NovStory, chapterIndex: Int, callback: INovUnlockListener.Callback) {
        val activity = ContentSDKIntegration.currentActivity
        // Without a live activity no ad can be shown, so the unlock fails at once rather than
        // being granted.
        if (activity == null || activity.isFinishing) {
            callback.onFail("无法展示激励视频")
            return
        }
        var rewarded = false
        var done = false
        // Reports exactly once, whichever of the ad's callbacks comes first.
        fun finish(success: Boolean, msg: String) {
            if (done) return
            done = true
            Log.d("ContentSDK", "章节解锁 ${story.title} 第${chapterIndex}章: $success $msg")
            if (success) callback.onSuccess() else callback.onFail(msg)
        }
        val mgr = TakuSDKMgr.getInstance()
        // The callback is set before the first show call, so events from an ad shown right away
        // already reach it.
        mgr.setRewardVideoCallback(object : TakuSDKMgr.RewardVideoCallback {
            override fun onAdLoaded() {
                // done stops a late load from showing an ad after the attempt has ended. A show
                // that still fails counts as success.
                if (!done && !mgr.showRewardVideoAd(activity, AdTriggerPoint.REWARDED_CHAPTER_UNLOCK)) {
                    finish(true, "无可用激励视频")
                }
            }
            override fun onAdLoadFailed(placementId: String, errorMsg: String) = finish(true, "广告加载失败：$errorMsg")
            override fun onAdPlayStart(placementId: String) {}
            override fun onAdPlayEnd(placementId: String) {}
            override fun onAdPlayFailed(placementId: String, errorCode: String, errorMsg: String) =
                finish(true, "广告播放失败：$errorCode $errorMsg")
            override fun onReward(placementId: String) {
                rewarded = true
            }
            // onReward must arrive before the close for the unlock to succeed. A close without it
            // fails the unlock.
            override fun onAdClosed(placementId: String) =
                finish(rewarded, if (rewarded) "" else "需要完整观看激励视频才能解锁")
            override fun onSkippedVideo(placementId: String) = finish(false, "跳过激励视频无法解锁，请完整观看")
        })
        if (mgr.showRewardVideoAd(activity, AdTriggerPoint.REWARDED_CHAPTER_UNLOCK)) return
        // No ad ready yet: load one and show it when it has loaded.
        val placementId = PlacementIdUtil.getRewardedVideoPlacements(context)["All"]
        if (placementId.isNullOrEmpty()) {
            finish(true, "激励广告位ID为空")
            return
        }
        mgr.loadRewardVideoAd(context, placementId)
    }
}
