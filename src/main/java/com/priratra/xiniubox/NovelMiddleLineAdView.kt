/*
 * Shows a native express ad between paragraphs in the reader. On construction it puts a grey
 * "loading" placeholder into an inner FrameLayout, takes the first native express placement id,
 * and, if there is one, passes that container to the shared TakuSDKMgr with the NATIVE_STORE
 * trigger point. The load callback and onMeasure share two fields, firstMeasureHeight and
 * pendingCallback. A successful load resets both so that the next positive measure pass caches a
 * fresh height, and a failed load drops the callback and hides the container. getRealMeasureHeight
 * reports the container's measured height, then falls back to contentView's height and then to a
 * fixed 130dp.
 */
package com.priratra.xiniubox

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.bytedance.sdk.nov.api.widget.AbsNovLineView
import com.priratra.xiniubox.Taku.PlacementIdUtil
import com.priratra.xiniubox.Taku.TakuNativeManager
import com.priratra.xiniubox.Taku.TakuSDKMgr
import com.priratra.xiniubox.utils.AdTriggerPoint

/**
 * 中线广告（段落间的广告）
 */
private val TAG = "MidLineAd"

class NovelMiddleLineAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AbsNovLineView(context, attrs) {

    /**
     * This is the only child this view adds. The placeholder, swapped-in content and the hidden
     * failure state all live in it, and its measured height is the first source for
     * getRealMeasureHeight.
     */
    private val container: FrameLayout = FrameLayout(context).apply {
        layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        visibility = View.VISIBLE
    }

    private var contentView: View? = null
    /**
     * Used when nothing has been measured yet. At density 2.75, 130 * 2.75 + 0.5 = 358.0, so the
     * value is 358 px.
     */
    private val expectedAdHeight: Int = dp2px(context, 130f)
    /**
     * A value of 0 means no height is cached. The first positive onMeasure sets it and onAdLoaded
     * resets it to 0, and onMeasure only runs pendingCallback while it is above 0.
     */
    private var firstMeasureHeight: Int = 0
    // 用 identityHashCode 区分不同 View 实例
    private val viewId: String = Integer.toHexString(System.identityHashCode(this))
    /**
     * A deferred action that runs at most once from onMeasure. It is cleared before it is invoked,
     * and also on both load success and load failure.
     */
    private var pendingCallback: (() -> Unit)? = null

    /**
     * The container must be added before the placeholder fills it and before the load call
     * receives it. With an empty placement id no load is made and the placeholder stays.
     */
    init {
        Log.d(TAG, "=== LineAd[$viewId] INIT start ===")
        addView(container)

        showLoadingPlaceholder()

        val placementIds = PlacementIdUtil.getNativeExpressPlacements(context)
        // A null map and an empty map both give "", which skips loading below. If the map holds
        // several ids, only the first value in its iteration order is used.
        val placementId = placementIds?.values?.firstOrNull() ?: ""
        Log.d(TAG, "=== LineAd[$viewId] INIT pid.len=${placementId.length} poolCount=${TakuSDKMgr.getInstance().getPreloadedExpressAdCount()}")
        if (placementId.isNotEmpty()) {
            loadAd(container, placementId)
        }
        Log.d(TAG, "=== LineAd[$viewId] INIT done ===")
    }

    /**
     * 返回容器测量高度；未测量时退回内容视图高度或预期广告高度
     */
    override fun getRealMeasureHeight(): Int {
        // Fallback order is the container's height, then contentView's height if positive, then
        // expectedAdHeight. Before any measure pass this returns expectedAdHeight, for example 358
        // px at density 2.75.
        val h = container.measuredHeight
        if (h > 0) return h
        contentView?.let { if (it.measuredHeight > 0) return it.measuredHeight }
        return expectedAdHeight
    }

    private fun showLoadingPlaceholder() {
        // Clearing the container first means repeated calls never stack placeholders.
        container.removeAllViews()
        container.setBackgroundColor(Color.parseColor("#F5F5F5"))
        container.addView(TextView(context).apply {
            text = "广告加载中..."
            textSize = 12f
            setTextColor(Color.parseColor("#999999"))
            gravity = Gravity.CENTER
            // The placeholder is 50dp tall. Because the container wraps its content, the container
            // measures this height before the ad arrives, not the 130dp fallback.
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp2px(context, 50f)
            ).apply { gravity = Gravity.CENTER }
        })
        container.visibility = View.VISIBLE
    }

    private fun loadAd(container: FrameLayout, placementId: String) {
        TakuSDKMgr.getInstance().loadExpressNativeAd(
            context,
            placementId,
            container,
            AdTriggerPoint.NATIVE_STORE,
            object : TakuNativeManager.ExpressAdCallback {
                // Leaves the container's children as they are. Resetting the cache means the next
                // positive onMeasure records the height after rendering, not the placeholder's
                // height.
                override fun onAdLoaded(adView: View) {
                    // 重置测量状态，等待下一次 onMeasure 重新缓存高度
                    firstMeasureHeight = 0
                    pendingCallback = null
                    Log.d(TAG, "=== LineAd[$viewId] onAdLoaded: render ready measuredH=${container.measuredHeight}")
                }

                override fun onAdLoadFailed(errorCode: String, errorMsg: String) {
                    Log.e(TAG, "=== LineAd[$viewId] load FAILED: code=$errorCode msg=$errorMsg")
                    pendingCallback = null
                    // Removing the placeholder, clearing the grey background and setting GONE
                    // stops the loading slot from showing as empty grey space.
                    container.removeAllViews()
                    container.setBackgroundColor(Color.TRANSPARENT)
                    container.visibility = View.GONE
                }
            }
        )
    }

    /**
     * Moves adView into the container. It first detaches adView from any other parent, because
     * addView throws if the child already has one, then replaces the container's children and
     * records adView as contentView. Any exception is only logged, and the steps already done stay
     * in effect.
     */
    private fun swapToContent(adView: View) {
        try {
            (adView.parent)?.let { p ->
                if (p !== container) {
                    (p as android.view.ViewGroup).removeView(adView)
                }
            }
            container.removeAllViews()
            container.setBackgroundColor(Color.TRANSPARENT)
            container.addView(adView)
            adView.visibility = View.VISIBLE
            contentView = adView
            Log.d(TAG, "=== LineAd[$viewId] swap OK: container.measuredH=${container.measuredHeight} adView.measuredH=${adView.measuredHeight}")
        } catch (e: Exception) {
            Log.e(TAG, "=== LineAd[$viewId] swap EXCEPTION: ${e.message}")
        }
    }

    private fun dp2px(context: Context, dp: Float): Int {
        // Adds 0.5 before truncating, which rounds to the nearest pixel. For example, 50dp at
        // density 3 gives 150.5, so the result is 150.
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    /**
     * 首次测量到高度时缓存 firstMeasureHeight；已缓存且存在待执行回调时触发回调
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val h = measuredHeight
        // This check affects logging only and skips heights equal to the fallback.
        if (h > 0 && h != expectedAdHeight) {
            Log.d(TAG, "=== LineAd[$viewId] onMeasure: measuredH=$h")
        }
        if (h > 0) {
            val cb = pendingCallback
            // The callback runs only on a pass after one that already cached a height, so it needs
            // two positive passes after the last reset. It is cleared before invoke, so a
            // re-measure triggered from inside it cannot run it a second time.
            if (cb != null && firstMeasureHeight > 0) {
                pendingCallback = null
                container.setBackgroundColor(Color.TRANSPARENT)
                // From here on getRealMeasureHeight's second fallback reads the container's own
                // height.
                contentView = container
                Log.d(TAG, "=== LineAd[$viewId] onMeasure: firing callback measuredH=$h")
                cb.invoke()
                // Returning here skips the caching step below, which needs nothing because
                // firstMeasureHeight is already above 0.
                return
            }
            // Only the first positive height after a reset is kept, and later passes never
            // overwrite it.
            if (firstMeasureHeight == 0) {
                firstMeasureHeight = h
                Log.d(TAG, "=== LineAd[$viewId] onMeasure: cached firstMeasureHeight=$h")
            }
        }
    }
    
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        Log.d(TAG, "=== LineAd[$viewId] onAttachedToWindow: parent=${parent?.javaClass?.simpleName} realMeasureHeightPx=${getRealMeasureHeight()}")
    }

    override fun onDetachedFromWindow() {
        Log.d(TAG, "=== LineAd[$viewId] onDetachedFromWindow")
        super.onDetachedFromWindow()
    }

    fun setRealMeasureHeight(realMeasureHeight: Int) {}
    override fun updateByTheme(currentThemeColor: Int) {}
}
