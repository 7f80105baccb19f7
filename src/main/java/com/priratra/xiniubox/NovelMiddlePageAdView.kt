/*
 * Full-page form of the inline reader ad. It pads itself 252dp above and below around an inner
 * FrameLayout, fills that container with an 80dp grey "loading" placeholder, and passes it to the
 * shared TakuSDKMgr with the first native express placement id. The load callback and onMeasure
 * coordinate through firstMeasureHeight and pendingCallback. Success resets both so that the next
 * positive measure caches a fresh height, and failure drops the callback and hides the container.
 * Without a placement id it only logs a warning and keeps the placeholder showing.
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
import com.bytedance.sdk.nov.api.widget.AbsNovPageView
import com.priratra.xiniubox.Taku.PlacementIdUtil
import com.priratra.xiniubox.Taku.TakuNativeManager
import com.priratra.xiniubox.Taku.TakuSDKMgr
import com.priratra.xiniubox.utils.AdTriggerPoint

/**
 * 穿页广告布局
 */
private const val BANNER_TOP_DP = 252f
/**
 * This TAG is private to this file. The banner view declares its own private TAG with the same
 * text, so both write to one log tag.
 */
private const val TAG = "DJX-VIDEO"

class NovelMiddlePageAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbsNovPageView(context, attrs, defStyleAttr) {

    /**
     * This is the only child added here. The placeholder, swapped-in content and the hidden
     * failure state are all held in it.
     */
    private val container: FrameLayout = FrameLayout(context).apply {
        layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        visibility = View.VISIBLE
    }
    private var contentView: View? = null
    /**
     * A value of 0 means no height is cached. The first positive onMeasure writes it and
     * onAdLoaded clears it, and a pending callback can only fire once it is above 0.
     */
    private var firstMeasureHeight: Int = 0
    private val viewId: String = Integer.toHexString(System.identityHashCode(this))
    /**
     * A deferred action run at most once from onMeasure. It is cleared before running, and also on
     * load success and failure.
     */
    private var pendingCallback: (() -> Unit)? = null

    init {
        Log.d(TAG, "=== NovelMiddlePageAdView[$viewId] INIT start ===")
        // 上下各留出 BANNER_TOP_DP 的内边距
        val defaultTopMargin = dp2px(context, BANNER_TOP_DP)
        // At density 3, 252 * 3 + 0.5 = 756.5, so each side gets 756 px of padding around the
        // container.
        setPadding(0, defaultTopMargin, 0, defaultTopMargin)
        // The container is added and filled before loadAd receives it, so the load always starts
        // from the placeholder state.
        addView(container)
        showLoadingPlaceholder()

        val pids = PlacementIdUtil.getNativeExpressPlacements(context)
        // A null map and an empty map both give "", which takes the skip branch. Only the first
        // value in the map's iteration order is used.
        val pid = pids?.values?.firstOrNull() ?: ""
        Log.d(TAG, "=== NovelMiddlePageAdView[$viewId] placementId.len=${pid.length} poolCount=${TakuSDKMgr.getInstance().getPreloadedExpressAdCount()}")
        if (pid.isNotEmpty()) {
            loadAd(container, pid)
        } else {
            Log.w(TAG, "=== NovelMiddlePageAdView[$viewId] SKIP: no placement id")
        }
        Log.d(TAG, "=== NovelMiddlePageAdView[$viewId] INIT done ===")
    }

    private fun loadAd(container: FrameLayout, placementId: String) {
        TakuSDKMgr.getInstance().loadExpressNativeAd(
            context,
            placementId,
            container,
            AdTriggerPoint.NATIVE_STORE,
            object : TakuNativeManager.ExpressAdCallback {
                // 加载完成后重置测量状态，等待下一次 onMeasure 重新缓存高度
                override fun onAdLoaded(adView: View) {
                    Log.d(TAG, "=== NovelMiddlePageAdView[$viewId] onAdLoaded: render ready measuredH=${container.measuredHeight}")
                    firstMeasureHeight = 0
                    pendingCallback = null
                }

                override fun onAdLoadFailed(errorCode: String, errorMsg: String) {
                    Log.e(TAG, "=== NovelMiddlePageAdView[$viewId] FAILED: code=$errorCode msg=$errorMsg")
                    // On failure any pending callback is dropped, and the grey placeholder is
                    // removed.
                    pendingCallback = null
                    container.removeAllViews()
                    container.setBackgroundColor(Color.TRANSPARENT)
                    // A GONE view takes no layout space, so after a failure only this view's own
                    // padding remains.
                    container.visibility = View.GONE
                }
            }
        )
    }

    private fun showLoadingPlaceholder() {
        // Clearing the container first keeps repeated calls from stacking placeholders.
        container.removeAllViews()
        container.setBackgroundColor(Color.parseColor("#F5F5F5"))
        container.addView(
            TextView(context).apply {
                text = "广告加载中..."; textSize = 12f
                setTextColor(Color.parseColor("#999999"))
                gravity = Gravity.CENTER
                // The placeholder is 80dp tall, so the wrapped container measures that height
                // until its content changes.
                layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dp2px(context, 80f)
                ).apply { gravity = Gravity.CENTER }
            }
        )
        container.visibility = View.VISIBLE
    }

    private fun swapToContent(adView: View) {
        try {
            // addView throws if the child already has a parent, so adView is removed from any
            // other parent first. If its parent is already the container, removeAllViews on the
            // next line detaches it instead.
            adView.parent?.let { p ->
                if (p !== container) (p as ViewGroup).removeView(adView)
            }
            container.removeAllViews()
            container.setBackgroundColor(Color.TRANSPARENT)
            container.addView(adView)
            adView.visibility = View.VISIBLE
            // The exception handler only logs, so a failure part-way leaves whatever steps already
            // ran.
            contentView = adView
            Log.d(TAG, "=== NovelMiddlePageAdView[$viewId] swapToContent OK: container.measuredW=${container.measuredWidth} container.measuredH=${container.measuredHeight} adView.measuredH=${adView.measuredHeight}")
        } catch (e: Exception) {
            Log.e(TAG, "=== NovelMiddlePageAdView[$viewId] swapToContent EXCEPTION: ${e.message}")
        }
    }

    /**
     * 首次测量到高度时缓存 firstMeasureHeight；已缓存且存在待执行回调时触发回调
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The superclass measures first so that measuredHeight below reflects this pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val h = measuredHeight
        if (h > 0) {
            Log.d(TAG, "=== NovelMiddlePageAdView[$viewId] onMeasure: measuredH=$h")
            // Once a height is cached, a pass with no pending callback returns without doing
            // anything. The cache is written only while it is 0, so the first positive height
            // after a reset is kept.
            if (firstMeasureHeight > 0) {
                val cb = pendingCallback ?: return
                // Clearing before invoke means a re-measure triggered inside the callback cannot
                // run it again.
                pendingCallback = null
                container.setBackgroundColor(Color.TRANSPARENT)
                contentView = container
                Log.d(TAG, "=== NovelMiddlePageAdView[$viewId] onMeasure: firing callback measuredH=$h")
                cb.invoke()
            } else {
                // A callback can never fire on the same pass that first caches the height. It
                // needs a later positive pass.
                firstMeasureHeight = h
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        Log.d(TAG, "=== NovelMiddlePageAdView[$viewId] onLayout: w=${right-left} h=${bottom-top}")
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        Log.d(TAG, "=== NovelMiddlePageAdView[$viewId] onAttachedToWindow: container.measuredH=${container.measuredHeight} isShown=$isShown")
    }

    override fun onDetachedFromWindow() {
        Log.d(TAG, "=== NovelMiddlePageAdView[$viewId] onDetachedFromWindow")
        super.onDetachedFromWindow()
    }

    private fun dp2px(context: Context, dp: Float): Int {
        // Rounds to the nearest pixel. For example, 80dp at density 2.5 gives 200.5, so the result
        // is 200.
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    override fun updateByTheme(currentThemeColor: Int) {}
}
