/*
 * Receives load results for the search screen's native ad and routes them to the adapter's display
 * methods for one ATNativeView. On a successful load it marks success on the activity, fetches the
 * ad object from the SDK manager, and hands it to both the activity and the adapter. If no ad
 * object is available it falls back to a simplified view, and load failures show a placeholder
 * with the error message.
 */
package com.priratra.xiniubox

import android.util.Log
import com.anythink.nativead.api.ATNativeView
import com.priratra.xiniubox.Taku.TakuSDKMgr

class SearchNativeAdCallback(
    private val activity: SearchActivity,
    private val sdkManager: TakuSDKMgr,
    private val adapter: SearchActivity.MixedSearchAdapter,
    private val adView: ATNativeView
) : TakuSDKMgr.NativeCallback {
    override fun onAdLoaded() {
        Log.d("SearchActivity", "原生广告加载成功")
        try {
            activity.isAdLoadedSuccessfully = true
            val nativeAd = sdkManager.getNativeAd()
            if (nativeAd != null) {
                activity.nativeAd = nativeAd
                adapter.showOptimizedNativeAd(adView, nativeAd)
            } else {
                adapter.showSimplifiedNativeAdWithTools(adView, "广告加载成功")
            }
        } catch (e: Exception) {
            Log.e("SearchActivity", "显示原生广告内容异常", e)
            adapter.showAdPlaceholder(adView, "广告显示异常")
        }
    }

    override fun onAdLoadFailed(errorCode: String, errorMsg: String) {
        Log.e("SearchActivity", "原生广告加载失败：$errorCode - $errorMsg")
        activity.isAdLoadedSuccessfully = false
        adapter.showAdPlaceholder(adView, "广告加载失败：$errorMsg")
    }

    override fun onAdShow(placementId: String) {
        Log.d("SearchActivity", "原生广告展示：$placementId")
    }

    override fun onAdClicked(placementId: String) {
        Log.d("SearchActivity", "原生广告点击：$placementId")
    }
}
