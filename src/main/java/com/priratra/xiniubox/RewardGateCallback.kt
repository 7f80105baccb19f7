/*
 * Handles rewarded-video events for a welfare fragment and drives two flows: counting views toward
 * a permanent unlock, or opening a pending claim URL. onReward only sets the fragment's grant
 * flag, and onAdClosed reads that flag on the UI thread. So the grant must arrive before the close
 * for the view to count. Failures and every close end by clearing the fragment's gate state.
 */
package com.priratra.xiniubox

import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.priratra.xiniubox.Taku.TakuSDKMgr

class RewardGateCallback(
    private val hostActivity: FragmentActivity,
    private val fragment: WelfareWebViewFragment
) : TakuSDKMgr.RewardVideoCallback {

    override fun onAdLoaded() {}

    /**
     * Load and play failures both reset the gate and show the unlock dialog again, so the user can
     * retry.
     */
    override fun onAdLoadFailed(errorCode: String?, errorMsg: String?) {
        hostActivity.runOnUiThread {
            Toast.makeText(fragment.context, "广告加载失败，请稍后再试", Toast.LENGTH_SHORT).show()
            fragment.clearRewardGateState()
            fragment.showUnlockDialog()
        }
    }

    override fun onAdPlayStart(placementId: String?) {}

    override fun onAdPlayEnd(placementId: String?) {}

    override fun onAdPlayFailed(placementId: String?, errorCode: String?, errorMsg: String?) {
        hostActivity.runOnUiThread {
            Toast.makeText(fragment.context, "广告播放失败，请重试", Toast.LENGTH_SHORT).show()
            fragment.clearRewardGateState()
            fragment.showUnlockDialog()
        }
    }

    override fun onAdClosed(placementId: String?) {
        hostActivity.runOnUiThread {
            // The count is reloaded from storage before the increment, so the stored value is the
            // base.
            fragment.unlockWatchCount = fragment.loadGateWatchCount()
            if (fragment.hasRewardGranted) {
                val target = fragment.pendingClaimUrl
                if (fragment.waitingUnlockReward) {
                    fragment.unlockWatchCount += 1
                    fragment.persistGateWatchCount()
                    // A requiredAdTimes of zero or less unlocks after one view. With 3 required,
                    // counts 1 and 2 reopen the dialog and count 3 unlocks.
                    if (fragment.requiredAdTimes > 0 &&
                        fragment.unlockWatchCount < fragment.requiredAdTimes
                    ) {
                        fragment.showUnlockDialog()
                    } else {
                        fragment.markWelfareUnlockedPermanent()
                        fragment.unlockDialog?.dismiss()
                        (fragment.activity as? MainActivity)?.updateBottomTab(3, true)
                        fragment.openWelfareTargetPage()
                    }
                } else if (!target.isNullOrBlank()) {
                    fragment.increaseClaimCount()
                    fragment.webView?.loadUrl(target)
                }
            } else {
                Toast.makeText(fragment.context, "需完整观看广告后才能领取", Toast.LENGTH_SHORT).show()
            }
            // This runs on every close, whether or not the reward was granted.
            fragment.clearRewardGateState()
        }
    }

    override fun onReward(placementId: String?) {
        // Unlike the other handlers, this one sets the flag without switching to the UI thread.
        fragment.hasRewardGranted = true
    }

    override fun onSkippedVideo(placementId: String?) {
        hostActivity.runOnUiThread {
            Toast.makeText(fragment.context, "跳过广告无法领取", Toast.LENGTH_SHORT).show()
        }
    }
}
