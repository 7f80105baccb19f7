/*
 * Bottom-of-reader banner ad. On construction it adds an inner FrameLayout and, if a banner
 * placement id exists, registers a banner callback on the shared TakuSDKMgr, then asks it to
 * create a banner in that container with the BANNER_READ_BOTTOM trigger point. When the callback
 * reports a load, the view posts a requestLayout so that the next onMeasure re-reads the
 * container's natural height. onMeasure uses getRealMeasureHeight to set its height to the
 * container's measured height, or 50dp while that height is 0. It then re-measures the container
 * within that height and lays it out across the full bounds.
 */
package com.priratra.xiniubox

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bytedance.sdk.nov.api.widget.AbsNovBannerView
import com.priratra.xiniubox.Taku.PlacementIdUtil
import com.priratra.xiniubox.Taku.TakuSDKMgr
import com.priratra.xiniubox.utils.AdTriggerPoint

/**
 * 阅读器底部 Banner 广告视图
 * 容器未测量到高度时使用 50dp 默认高度
 */
private const val TAG = "DJX-VIDEO"

class NovelReaderBannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AbsNovBannerView(context, attrs) {

    private val container: FrameLayout = FrameLayout(context).apply {
        layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }
    /**
     * For example, at density 3, 50 * 3 + 0.5 = 150.5, so the default is 150 px.
     */
    private val defaultBannerHeight: Int = dp2px(context, 50f)
    /**
     * Starting at -1 means the first measure always logs. After that, only height changes are
     * logged.
     */
    private var lastLoggedHeight: Int = -1

    init {
        Log.d(TAG, "=== NovelReaderBannerView INIT start ===")
        addView(container)

        val placementId = PlacementIdUtil.getBannerPlacementId(context)
        Log.d(TAG, "=== NovelReaderBannerView: placementId.len=${placementId.length} ===")

        if (placementId.isNotEmpty()) {
            // The callback is registered on the shared manager before createBannerAd is called.
            TakuSDKMgr.getInstance().setBannerCallback(object : TakuSDKMgr.BannerCallback {
                override fun onAdLoaded() {
                    Log.d(TAG, "=== NovelReaderBannerView: Banner loaded, trigger SDK re-measure ===")
                    // post defers the re-layout to the view's message queue instead of running it
                    // inside the callback. The resulting onMeasure picks up the container's new
                    // height.
                    post { requestLayout() }
                }
                override fun onAdLoadFailed(errorCode: String, errorMsg: String) {
                    Log.e(TAG, "=== NovelReaderBannerView: Banner load failed: $errorCode, $errorMsg ===")
                }
                override fun onAdClicked(placementId: String) {}
                override fun onAdShow(placementId: String) {}
            })

            TakuSDKMgr.getInstance().createBannerAd(
                context,
                placementId,
                container,
                AdTriggerPoint.BANNER_READ_BOTTOM
            )
            Log.d(TAG, "=== NovelReaderBannerView: createBannerAd called ===")
        } else {
            Log.w(TAG, "=== NovelReaderBannerView: No banner placement ID! ===")
        }
        Log.d(TAG, "=== NovelReaderBannerView INIT done ===")
    }

    /**
     * Returns the container's height if positive, otherwise 50dp. For example, an empty container
     * at density 3 gives 150 px.
     */
    override fun getRealMeasureHeight(): Int {
        val h = container.measuredHeight
        if (h > 0) return h
        return defaultBannerHeight
    }

    private fun setRealMeasureHeight(realMeasureHeight: Int) {}

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Own height comes from the container's natural (wrapped) height, never from
        // heightMeasureSpec.
        measureChild(container,
            MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        // This must be read after the unbounded measure above, because it uses the container's
        // height from that pass.
        val constrainedH = getRealMeasureHeight()
        if (constrainedH != lastLoggedHeight) {
            Log.d(TAG, "=== NovelReaderBannerView onMeasure: constrainedH=$constrainedH ===")
            lastLoggedHeight = constrainedH
        }
        // Width is the spec size whatever its mode, so this view always reports the full offered
        // width.
        val w = MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(w, constrainedH)
        // The second pass bounds the container by the chosen height. Because the container's
        // height is WRAP_CONTENT, measureChild turns this EXACTLY height into an AT_MOST bound of
        // constrainedH.
        measureChild(container,
            MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(constrainedH, MeasureSpec.EXACTLY))
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Places the container at the origin across this view's full width and height, then the
        // superclass layout runs.
        container.layout(0, 0, right - left, bottom - top)
        super.onLayout(changed, left, top, right, bottom)
    }

    override fun updateByTheme(currentThemeColor: Int) {
    }

    private fun dp2px(context: Context, dp: Float): Int {
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }
}
