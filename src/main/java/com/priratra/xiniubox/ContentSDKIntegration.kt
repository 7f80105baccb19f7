/*
 * Connects the app to three content SDKs: DJXSdk for short dramas, NovSdk for novels and DPSdk for
 * the video feed. It builds their Fragments and the novel reader configuration from
 * AppConfigManager flags, and turns novel history and favorites into Book lists. A lifecycle
 * tracker keeps currentActivity pointing at the last resumed Activity. The delayed interstitial
 * and the banner relocation both read it, so registerActivityTracker must run first. sdkStoryCache
 * is filled by the history, favorites and search callbacks and is checked by openNovelByStoryId
 * before it asks the SDK. tryMoveBannerWithRetry finds the reader's AbsNovBannerView, moves it
 * into a tagged wrapper at the screen bottom, then watches for about six seconds in case it is
 * attached elsewhere again.
 */
package com.priratra.xiniubox

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.Fragment

import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.model.DJXDrama
import com.bytedance.sdk.djx.model.DJXDramaDetailConfig
import com.bytedance.sdk.djx.model.DJXDramaUnlockAdMode
import com.bytedance.sdk.djx.model.DJXError
import com.bytedance.sdk.djx.model.DJXOthers
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams
import com.bytedance.sdk.djx.params.DJXWidgetDramaHomeParams
import com.bytedance.sdk.dp.DPSdk
import com.bytedance.sdk.nov.api.INovCallback
import com.bytedance.sdk.nov.api.NovSdk
import com.bytedance.sdk.nov.api.model.NovStory
import com.bytedance.sdk.nov.api.params.NovReaderConfig
import com.bytedance.sdk.nov.api.params.NovWidgetHomeParams
import com.bytedance.sdk.nov.api.params.NovWidgetReaderParams
import com.bytedance.sdk.nov.api.widget.AbsNovBannerView
import com.priratra.xiniubox.Taku.PlacementIdUtil
import com.priratra.xiniubox.Taku.TakuSDKMgr
import com.priratra.xiniubox.utils.AdTriggerPoint

import java.lang.reflect.Method

object ContentSDKIntegration {

    /**
     * Most logs use this tag; the interstitial path logs under "ContentSDK" and the mid-line ad
     * setup under "MID_LINE_AD".
     */
    private const val TAG = "DJX-VIDEO"

    /**
     * This value is stored as the tag of the FrameLayout wrapper. Both the first check and the
     * later watch passes treat a banner whose parent has this tag as already moved.
     */
    private const val BANNER_CONTAINER_TAG = "nov_banner_bottom_container"

    /**
     * getReaderConfig passes this value to setRewardCodeId on every NovReaderConfig it builds.
     */
    private const val REWARD_AD_CODE_ID = "YOUR_REWARD_AD_CODE_ID"
    
    // 当前选中的短剧
    @JvmStatic
    var currentSelectedDrama: DJXDrama? = null

    @JvmStatic
    val sdkStoryCache = mutableMapOf<String, NovStory>()

    /**
     * Each openNovelReader call overwrites this, with null when no onExit is passed.
     */
    @JvmField
    var onNovelExitCallback: (() -> Unit)? = null

    // 当前前台 Activity（由 activityLifecycleCallbacks 维护）
    @JvmStatic
    var currentActivity: Activity? = null
        /**
         * The setter is private, so only activityLifecycleCallbacks below changes this value.
         */
        private set

    /**
     * Only resume and destroy matter. Resume always overwrites currentActivity. Destroy clears it
     * only when the destroyed Activity is the current one, so destroying a background Activity
     * keeps the newer reference.
     */
    private val activityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {
            currentActivity = activity
        }
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {
            if (currentActivity === activity) currentActivity = null
        }
    }

    // Banner View 注入相关状态
    // Banner 移动重试计数
    @JvmField
    internal var bannerMoveRetryCount = 0
    /**
     * Retries are spaced 500 ms apart, so ten misses cover about five seconds before the search
     * gives up. Every exit path except a scheduled retry resets bannerMoveRetryCount to 0, so the
     * next outside call starts with a full budget.
     */
    private val maxBannerMoveRetries = 10

    /**
     * 注册全局 ActivityLifecycleCallbacks
     */
    @JvmStatic
    fun registerActivityTracker(app: Application) {
        // 避免重复注册：先尝试取消注册，再重新注册
        try {
            // Unregistering the same callback object first means calling this twice still leaves a
            // single registration.
            app.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks)
        } catch (e: Throwable) {
            // 忽略未注册时的异常
        }
        app.registerActivityLifecycleCallbacks(activityLifecycleCallbacks)
        Log.d(TAG, "ActivityLifecycleCallbacks registered")
    }

    /**
     * 带重试机制的 Banner 移动方法
     * 未找到 banner 时延迟重试，直到成功或达到最大重试次数
     */
    fun tryMoveBannerWithRetry() {
        // Traced from a count of 0, each miss raises the count and posts another call. After the
        // tenth miss the count is 10, and the eleventh call stops here, so at most eleven searches
        // run.
        if (bannerMoveRetryCount >= maxBannerMoveRetries) {
            Log.w(TAG, "tryMoveBannerWithRetry: 达到最大重试次数（$maxBannerMoveRetries），放弃")
            bannerMoveRetryCount = 0
            return
        }

        val activity = currentActivity
        // The Activity is read again on every retry. If the screen has finished or been destroyed,
        // the chain ends here and the counter resets.
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            Log.w(TAG, "tryMoveBannerWithRetry: Activity 无效，跳过")
            bannerMoveRetryCount = 0
            return
        }

        // The search starts at android.R.id.content, so a banner placed outside the content frame
        // is never found.
        val contentView = activity.window.decorView.findViewById<ViewGroup>(android.R.id.content)
        if (contentView == null) {
            Log.w(TAG, "tryMoveBannerWithRetry: content view 为空，跳过")
            bannerMoveRetryCount = 0
            return
        }

        // 尝试找到并移动 banner
        val bannerView = findAbsNovBannerView(contentView)
        // Each miss posts the next attempt on the main looper. Nothing cancels these posts, so a
        // call made while one is pending starts another chain that shares the same counter.
        if (bannerView == null) {
            // 未找到 banner，增加重试计数并延迟重试
            bannerMoveRetryCount++
            Log.d(TAG, "tryMoveBannerWithRetry: 第 $bannerMoveRetryCount 次未找到 Banner，重试...")
            
            // 延迟 500ms 后重试
            Handler(Looper.getMainLooper()).postDelayed({
                tryMoveBannerWithRetry()
            }, 500)
            return
        }

        // 检查 banner 是否已经在底部容器中
        val bannerParent = bannerView.parent as? ViewGroup
        // A banner whose parent carries the bottom container tag is treated as already moved, which
        // makes a second call on the same screen a no-op.
        if (bannerParent != null && bannerParent.tag == BANNER_CONTAINER_TAG) {
            // Hitting the tag check also resets the counter, so repeated calls on a screen whose
            // banner has already moved cost one tree walk each.
            Log.d(TAG, "tryMoveBannerWithRetry: Banner 已在 bottomContainer 中，跳过")
            bannerMoveRetryCount = 0
            return
        }

        // 找到了 banner，执行移动（带持续防护机制）
        Log.d(TAG, "tryMoveBannerWithRetry: 找到 Banner，开始移动到屏幕底部")
        
        // A View can have only one parent, and addView throws IllegalStateException for a view
        // that is still attached. The banner must therefore be detached before it goes into the
        // wrapper.
        bannerParent?.removeView(bannerView)
        // The wrapper fills the content frame and is added last, so it draws above the earlier
        // children. The banner sits at the wrapper's top, and translationY below then pushes it
        // down.
        val bottomContainer = FrameLayout(activity)
        bottomContainer.tag = BANNER_CONTAINER_TAG
        bottomContainer.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        bottomContainer.addView(bannerView)
        contentView.addView(bottomContainer)
        
        // 计算向下位移的像素值
        val screenHeight = activity.resources.displayMetrics.heightPixels
        // Banner 高度（使用 measuredHeight 或默认 50dp）
        val bannerHeight = bannerView.measuredHeight.takeIf { it > 0 } ?: dp2pxForBanner(activity)
        // Example: heightPixels 2400 and a measured height of 150 give translationY 2250, so the
        // banner's top sits 150 px above the bottom of the display height. If the view is not
        // measured yet, the 50 dp fallback is used instead, which is 150 px at density 3.
        val targetTranslationY = (screenHeight - bannerHeight).toFloat()
        bannerView.translationY = targetTranslationY
        Log.d(TAG, "tryMoveBannerWithRetry: screenH=$screenHeight bannerH=$bannerHeight targetTranslationY=$targetTranslationY")
        
        // 持续防护检查（每 500ms 检查一次，最多 10 次，如果 banner 被重新添加则再次移除）
        var protectionStopped = false
        // The local functions below capture both variables, and every posted check from this one
        // move shares them. Only the end of the continuous phase sets protectionStopped to true.
        var continuousCount = 0
        
        // This is the second watch phase: up to ten checks 500 ms apart, about five seconds. Each
        // posted runnable calls this function again, which schedules the next check until the
        // count reaches 10.
        fun doContinuousCheck() {
            if (protectionStopped || continuousCount >= 10) {
                Log.d(TAG, "tryMoveBannerWithRetry: 限时持续监听结束，停止检查")
                protectionStopped = true
                return
            }
            
            continuousCount++
            Handler(Looper.getMainLooper()).postDelayed({
                if (protectionStopped) return@postDelayed
                
                val checkBannerView = findAbsNovBannerView(contentView)
                if (checkBannerView != null) {
                    val checkParent = checkBannerView.parent as? ViewGroup
                    // The view found may be a new instance. It is removed from whatever untagged
                    // parent holds it. The originally moved bannerView goes back into the wrapper
                    // only if it is no longer there, and the offset is set again only when it has
                    // been reset to 0.
                    if (checkParent != null && checkParent.tag != BANNER_CONTAINER_TAG) {
                        Log.d(TAG, "tryMoveBannerWithRetry: [持续] 检测到 Banner 被重新添加，再次移除")
                        checkParent.removeView(checkBannerView)
                        if (bannerView.parent != bottomContainer) {
                            bottomContainer.addView(bannerView)
                        }
                        if (checkBannerView.translationY == 0f && targetTranslationY > 0f) {
                            checkBannerView.translationY = targetTranslationY
                        }
                    }
                }
                doContinuousCheck()
            }, 500)
        }
        
        // 防护检查（每 200ms 检查一次，共 5 次）
        fun doProtectionCheck(checkIndex: Int) {
            if (protectionStopped) return
            if (checkIndex > 5) {
                Log.d(TAG, "tryMoveBannerWithRetry: 防护检查结束（5 次），进入限时持续监听（5 秒）")
                doContinuousCheck()
                return
            }
            
            Handler(Looper.getMainLooper()).postDelayed({
                if (protectionStopped) return@postDelayed
                
                val checkBannerView = findAbsNovBannerView(contentView)
                if (checkBannerView != null) {
                    val checkParent = checkBannerView.parent as? ViewGroup
                    if (checkParent != null && checkParent.tag != BANNER_CONTAINER_TAG) {
                        Log.d(TAG, "tryMoveBannerWithRetry: 防护检查[$checkIndex] 检测到 SDK 重新添加了 Banner，再次移除")
                        checkParent.removeView(checkBannerView)
                        if (bannerView.parent != bottomContainer) {
                            bottomContainer.addView(bannerView)
                        }
                        if (checkBannerView.translationY == 0f && targetTranslationY > 0f) {
                            checkBannerView.translationY = targetTranslationY
                            Log.d(TAG, "tryMoveBannerWithRetry: 防护检查[$checkIndex] 重新设置 translationY=$targetTranslationY")
                        }
                    }
                } else {
                    // A miss in this phase changes nothing. The next index is still scheduled, so
                    // one missed check does not end the phase.
                    Log.d(TAG, "tryMoveBannerWithRetry: 检查[$checkIndex] 未找到 banner（可能在嵌套层）")
                }
                
                doProtectionCheck(checkIndex + 1)
            }, 200)
        }
        
        // 启动防护检查
        doProtectionCheck(1)
        
        // The success log and the counter reset run right after the first protection check is
        // scheduled; every check runs later on the main looper.
        Log.d(TAG, "tryMoveBannerWithRetry: Banner 移动成功")
        bannerMoveRetryCount = 0
    }

    /**
     * dp 转 px 辅助方法（用于 Banner 高度计算）
     */
    private fun dp2pxForBanner(context: Context): Int {
        val density = context.resources.displayMetrics.density
        // Adding 0.5 before toInt rounds to the nearest pixel. At density 2.75, 50 dp is 137.5,
        // and 137.5 + 0.5 = 138 px.
        return (50f * density + 0.5f).toInt()
    }

    /**
     * This is a depth-first search that checks each child before descending into it. It returns
     * the first AbsNovBannerView in child order, so a screen with several banners has only one
     * handled. depth only indents the verbose log line written for every child visited.
     */
    private fun findAbsNovBannerView(root: ViewGroup, depth: Int = 0): View? {
        val indent = "  ".repeat(depth)
        for (i in 0 until root.childCount) {
            val child = root.getChildAt(i)
            val childInfo = "$indent[$i] ${child.javaClass.name} id=${child.id} tag=${child.tag} w=${child.width} h=${child.height}"
            Log.v(TAG, childInfo)

            // 找到目标：立即返回，不再遍历其他子节点
            if (child is AbsNovBannerView) {
                Log.d(TAG, "findAbsNovBannerView: FOUND at [$i] $indent class=${child.javaClass.name}")
                return child
            }

            // 递归子 ViewGroup，检测到就立即返回
            if (child is ViewGroup && child.childCount > 0) {
                val deep = findAbsNovBannerView(child, depth + 1)
                if (deep != null) return deep
            }
        }
        return null
    }

    @JvmStatic fun novStoryToBook(story: NovStory): Book {
        return Book(
            title = story.title ?: "",
            url = "sdk://${story.id}",
            coverUrl = story.coverImage ?: "",
            author = story.author ?: "佚名",
            intro = story.desc ?: "",
            source = "SDK",
            id = story.id.toString()
        )
    }

    /**
     * The gates run in order: the clickNovel position setting, then the global ad switch and the
     * interstitial switch, then a non-empty "All" placement. Any failed gate logs and returns. The
     * placement id is only checked here; showInterstitialAd receives the Activity and
     * AdTriggerPoint.INTER_IN_READ.
     */
    @JvmStatic
    fun showInterstitialAfterOpenNovel(context: Context) {
        try {
            Log.d("ContentSDK", "=== 准备展示穿山甲书城插屏广告 ===")

            // 检查 clickNovel 配置
            val shouldShow = InterstitialPositionManager.getInstance()
                .shouldShowInterstitialOnClickNovel()
            Log.d("ContentSDK", "clickNovel 配置检查结果：shouldShow=$shouldShow")
            if (!shouldShow) {
                Log.d("ContentSDK", "clickNovel 配置禁止展示插屏广告")
                return
            }

            // 检查广告开关
            if (!AdConfig.isAdsEnabled() || !AdConfig.isInterstitialAdsEnabled()) {
                Log.d("ContentSDK", "广告开关已关闭")
                return
            }

            // 获取插屏广告 ID
            val placements = PlacementIdUtil.getInterstitialPlacements(context)
            // The return inside run leaves showInterstitialAfterOpenNovel itself, so a missing or
            // empty "All" entry stops before the callback is set.
            val placementId = placements["All"]?.takeIf { it.isNotEmpty() } ?: run {
                Log.e("ContentSDK", "未配置插屏广告 ID")
                return
            }

            Log.d("ContentSDK", "准备展示插屏广告：$placementId")

            val mgr = TakuSDKMgr.getInstance()

            // 设置插屏回调
            mgr.setInterstitialCallback(object : TakuSDKMgr.InterstitialCallback {
                override fun onAdLoaded() {
                    Log.d("ContentSDK", "插屏广告加载成功")
                }
                override fun onAdLoadFailed(errorCode: String, errorMsg: String) {
                    Log.e("ContentSDK", "插屏广告加载失败：$errorCode - $errorMsg")
                }
                override fun onAdClicked(placementId: String) {
                    Log.d("ContentSDK", "插屏广告被点击：$placementId")
                }
                override fun onAdClosed(placementId: String) {
                    Log.d("ContentSDK", "插屏广告关闭：$placementId")
                }
                override fun onAdShow(placementId: String) {
                    Log.d("ContentSDK", "插屏广告展示：$placementId")
                }
            })

            // 延迟展示
            val delayMs = 800L

            // The outer try covers only the work up to scheduling. Errors raised when the delayed
            // block runs are caught by the block's own try.
            Handler(Looper.getMainLooper()).postDelayed({
                try {
                    // 使用当前 Activity
                    val activity = currentActivity
                    // The Activity is taken when the delay ends, not from the context argument.
                    // That lets a screen resumed during the 800 ms, such as the reader just
                    // opened, host the ad.
                    if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
                        Log.d("ContentSDK", "使用 Activity: ${activity.javaClass.simpleName} 展示插屏广告")
                        mgr.showInterstitialAd(activity, AdTriggerPoint.INTER_IN_READ)
                    } else {
                        Log.e("ContentSDK", "无法获取有效的 Activity，currentActivity=$activity")
                    }
                } catch (e: Exception) {
                    Log.e("ContentSDK", "展示插屏广告异常（延迟）", e)
                }
            }, delayMs)

        } catch (e: Exception) {
            Log.e("ContentSDK", "展示插屏广告异常", e)
        }
    }

    // ==================== 小说阅读器 ====================

    @JvmStatic
    fun openNovelReader(context: Context, story: NovStory, onExit: (() -> Unit)? = null) {
        onNovelExitCallback = onExit
        // If factory() returns null nothing opens, but onNovelExitCallback has still been
        // replaced.
        NovSdk.factory()?.openReader(NovWidgetReaderParams(story, getReaderConfig(context)))
    }

    @JvmStatic
    fun openNovelByStoryId(context: Context, storyId: String, onExit: (() -> Unit)? = null) {
        // A hit opens at once with no network call. A miss searches by the id text, and a found
        // story is cached so the next open is a hit.
        val cacheKey = "sdk://$storyId"
        val cachedStory = sdkStoryCache[cacheKey]
        if (cachedStory != null) {
            openNovelReader(context, cachedStory, onExit)
            return
        }
        // Only a result whose id matches storyId exactly is used. With no match, nothing opens and
        // no error is logged. Caching and opening happen only when context is an Activity, on its
        // UI thread.
        NovSdk.service()?.searchStory(storyId, false, 1, 1, object : INovCallback<List<NovStory>> {
            override fun onSuccess(data: List<NovStory>, others: DJXOthers?) {
                val story = data.firstOrNull { it.id.toString() == storyId } ?: return@onSuccess
                (context as? Activity)?.runOnUiThread {
                    sdkStoryCache[cacheKey] = story
                    openNovelReader(context, story, onExit)
                }
            }
            override fun onError(error: DJXError) {
                Log.e(TAG, "查找书籍详情失败：${error.msg}")
            }
        })
    }

    /**
     * 同步 SDK 阅读历史
     */
    @JvmStatic
    fun syncSdkHistory(page: Int, callback: (List<Book>) -> Unit) {
        // History is fetched 20 per page. Errors hand the callback an empty list, so an error
        // looks like an empty page. If service() returns null, the callback is never called.
        NovSdk.service()?.getStoryHistory(page, 20, object : INovCallback<List<NovStory>> {
            override fun onSuccess(data: List<NovStory>, others: DJXOthers?) {
                // 把拿到的数据顺手存入缓存，保证后续能直接阅读
                data.forEach { sdkStoryCache["sdk://${it.id}"] = it }
                callback(data.map { novStoryToBook(it) })
            }
            override fun onError(error: DJXError) {
                Log.e(TAG, "获取历史失败：${error.msg}")
                callback(emptyList())
            }
        })
    }

    @JvmStatic
    fun syncSdkFavorites(page: Int, callback: (List<Book>) -> Unit) {
        // Favorites use pages of 50, with the same caching, error and null-service behavior as
        // syncSdkHistory.
        NovSdk.service()?.getStoryFavorite(page, 50, object : INovCallback<List<NovStory>> {
            override fun onSuccess(data: List<NovStory>, others: DJXOthers?) {
                // 存入缓存，点击时能直接读
                data.forEach { sdkStoryCache["sdk://${it.id}"] = it }
                callback(data.map { novStoryToBook(it) })
            }
            override fun onError(error: DJXError) {
                Log.e(TAG, "获取收藏失败：${error.msg}")
                callback(emptyList())
            }
        })
    }

    /**
     * Boxed Boolean, Int, Long and Float arguments map to their primitive classes, so
     * hideLikeButton(false) matches a boolean parameter. A null argument is looked up as Object
     * and only matches Object parameters. getDeclaredMethod sees only a class's own methods, so
     * the loop climbs superclasses. A missing method or any thrown exception is silently ignored.
     */
    private fun invokeSdkMethodSafely(obj: Any, methodName: String, vararg args: Any?) {
        try {
            val argTypes = args.map { arg ->
                when (arg) {
                    is Boolean -> Boolean::class.java
                    is Int -> Int::class.java
                    is Long -> Long::class.java
                    is Float -> Float::class.java
                    null -> Any::class.java
                    else -> arg.javaClass
                }
            }.toTypedArray()

            var targetClass: Class<*>? = obj.javaClass
            var method: Method? = null
            while (targetClass != null && targetClass != Any::class.java) {
                try {
                    method = targetClass.getDeclaredMethod(methodName, *argTypes)
                    break
                } catch (e: NoSuchMethodException) {
                    targetClass = targetClass.superclass
                }
            }
            method?.apply {
                isAccessible = true
                invoke(obj, *args)
            }
        } catch (e: Exception) {
            // 反射失败静默忽略
        }
    }

    private fun getDramaDetailConfig(context: Context? = null): DJXDramaDetailConfig {
        val safeContext = context?.applicationContext ?: Application()
        try {
            // The SDK classes are loaded through the SDK's own class loader, and obtain is found
            // by its mode, int and listener parameters. The reflective path passes
            // DramaDetailConfigListener, while the fallback passes
            // DramaDetailConfigFallbackListener. Which one receives unlock events depends on
            // whether reflection succeeded.
            val sdkClassLoader = DJXSdk::class.java.classLoader
            val configClass =
                Class.forName("com.bytedance.sdk.djx.model.DJXDramaDetailConfig", true, sdkClassLoader)
            val modeClass =
                Class.forName("com.bytedance.sdk.djx.model.DJXDramaUnlockAdMode", true, sdkClassLoader)
            val listenerClass = Class.forName(
                "com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener",
                true,
                sdkClassLoader
            )

            val obtainMethod = configClass.getMethod(
                "obtain",
                modeClass,
                Int::class.javaPrimitiveType,
                listenerClass
            )

            val config = obtainMethod.invoke(
                null,
                DJXDramaUnlockAdMode.MODE_COMMON,
                AppConfigManager.dramaFreeSet,
                DramaDetailConfigListener()
            )!!
            // false keeps the like, favorite, top info and bottom info parts visible, the same
            // settings the fallback branch applies by direct calls.
            invokeSdkMethodSafely(config, "hideLikeButton", false)
            invokeSdkMethodSafely(config, "hideFavorButton", false)
            invokeSdkMethodSafely(config, "hideTopInfo", false)
            invokeSdkMethodSafely(config, "hideBottomInfo", false)
            return config as DJXDramaDetailConfig
        } catch (e: Exception) {
            Log.e(TAG, "getDramaDetailConfig 异常", e)
            val config = DJXDramaDetailConfig.obtain(
                DJXDramaUnlockAdMode.MODE_COMMON,
                AppConfigManager.dramaFreeSet,
                DramaDetailConfigFallbackListener()
            )
            config.hideLikeButton(false)
            config.hideFavorButton(false)
            config.hideTopInfo(false)
            config.hideBottomInfo(false)
            return config
        }
    }

    /**
     * Gives the application context of the argument, or a new Application instance when the
     * argument is null.
     */
    private fun safeAppContext(context: Context?): Context {
        return context?.applicationContext ?: Application()
    }

    /**
     * 创建短剧主页 Fragment
     */
    fun createDramaFragment(
        context: Context,
        onSuccess: (Fragment) -> Unit,
        onError: (String) -> Unit
    ) {
        try {
            // The home widget gets its detail config with no context. Unlike
            // createDramaDetailFragment, it does not set the global playback speed first.
            val widget = DJXSdk.factory().createDramaHome(
                DJXWidgetDramaHomeParams.obtain(getDramaDetailConfig())
            )

            val fragment = widget.fragment
            if (fragment != null) {
                onSuccess(fragment)
            } else {
                onError("Fragment is null from DJXSdk")
            }
        } catch (e: Exception) {
            Log.e(TAG, "createDramaFragment 异常", e)
            onError("SDK 初始化失败: ${e.message}")
        }
    }

    /**
     * 创建独立的短剧详情页 Fragment
     */
    fun createDramaDetailFragment(
        context: Context,
        drama: DJXDrama,
        onSuccess: (Fragment) -> Unit,
        onError: (String) -> Unit
    ) {
        try {
            val appContext = safeAppContext(context)
            // The speed from AppConfigManager is set on the SDK service before the detail widget
            // is built, so playback in this Fragment starts at that speed.
            DJXSdk.service().setGlobalSpeedPlay(AppConfigManager.dramaSpeed)
            val config = getDramaDetailConfig(appContext)
            val params = DJXWidgetDramaDetailParams.obtain(
                drama.id,
                1,
                config
            )
            val widget = DJXSdk.factory().createDramaDetail(params)
            val fragment = widget.fragment

            if (fragment != null) {
                onSuccess(fragment)
            } else {
                onError("Fragment is null from DJXSdk")
            }
        } catch (e: Exception) {
            Log.e(TAG, "createDramaDetailFragment 异常", e)
            onError("短剧加载失败: ${e.message}")
        }
    }

    /**
     * 创建小说主页 Fragment
     */
    fun createNovelFragment(
        context: Context,
        onSuccess: (Fragment) -> Unit,
        onError: (String) -> Unit
    ) {
        try {
            val appContext = safeAppContext(context)
            val params = NovWidgetHomeParams(getReaderConfig(appContext))
            // A null factory leaves widget null, which leads to the "Fragment is null" error
            // rather than an exception.
            val widget = NovSdk.factory()?.createStoryHome(params)

            val fragment = widget?.fragment
            if (fragment != null) {
                onSuccess(fragment)
            } else {
                onError("Fragment is null from NovSdk")
            }
        } catch (e: Exception) {
            Log.e(TAG, "createNovelFragment 异常", e)
            onError("小说页面加载失败: ${e.message}")
        }
    }

    fun getReaderConfig(context: Context): NovReaderConfig {
        val appContext = safeAppContext(context)
        return NovReaderConfig().apply {
            setRewardCodeId(REWARD_AD_CODE_ID)
            // A novCustomAd value of 1 selects custom reward ads; any other value, including
            // unset, selects the SDK mode.
            setRewardAdMode(
                if (AppConfigManager.novCustomAd == 1) {
                    NovReaderConfig.NovRewardAdMode.MODE_CUSTOM
                } else {
                    NovReaderConfig.NovRewardAdMode.MODE_SDK
                }
            )
        
            setDefaultTextSize(AppConfigManager.novFontSize)
        
            // novAnimType values 1 to 3 choose translate, slip or vertical paging. Any other
            // value, including 0, falls back to the simulated page curl.
            setDefaultPageTurnMode(
                when (AppConfigManager.novAnimType) {
                    1 -> NovReaderConfig.NovPageTurnMode.TURN_LEFT_RIGHT_TRANSLATE // 平移
                    2 -> NovReaderConfig.NovPageTurnMode.TURN_LEFT_RIGHT_SLIP     // 滑动
                    3 -> NovReaderConfig.NovPageTurnMode.TURN_UP_DOWN             // 上下滑
                    else -> NovReaderConfig.NovPageTurnMode.TURN_LEFT_RIGHT_SIMULATE // 仿真 (默认)
                }
            )
        
            // The custom locker view is only considered when the locker interceptor is enabled.
            // With novInsertLocker off, novCustomLockerView has no effect.
            if (AppConfigManager.novInsertLocker == 1) {
                setLockerInterceptor(ReaderLockerInterceptor())
                if (AppConfigManager.novCustomLockerView == 1) setCustomLockerViewProvider(ReaderLockerViewProvider())
            }
        
            // 中插广告配置
            val midLineAdOpen = AppConfigManager.novMiddleLineAd == 1
            val midPageAdOpen = AppConfigManager.novMiddlePageAd == 1
            val midLineInterval = if (midLineAdOpen) AppConfigManager.novMiddleLineAdInterval else 0
            val midPageInterval = if (midPageAdOpen) AppConfigManager.novMiddlePageAdInterval else 0

            if (midLineAdOpen) {
                // 间隔未配置（<= 0）时默认 10
                val lineInterval = if (midLineInterval > 0) midLineInterval else 10
                setMiddleLineAdProvider(MiddleLineAdProvider(lineInterval, appContext))
                Log.d("MID_LINE_AD", "readerConfig middleLine ENABLED startLine=5 interval=$lineInterval (rawInterval=$midLineInterval)")
            } else {
                setMiddleLineAdProvider(null)
                Log.d("MID_LINE_AD", "readerConfig middleLine DISABLED novMiddleLineAd=${AppConfigManager.novMiddleLineAd}")
            }

            if (midPageAdOpen) {
                // 间隔不小于 3
                val safeInterval = Math.max(midPageInterval, 3)
                setMiddlePageAdProvider(MiddlePageAdProvider(safeInterval, appContext))
            } else {
                setMiddlePageAdProvider(null)
            }
        
            if (AppConfigManager.novAddBanner == 1) setBannerViewAdProvider(BannerViewAdProvider(appContext)) else setBannerViewAdProvider(null)
            
            // 预加载中插广告的 Express Native 广告
            if (AppConfigManager.novMiddleLineAd == 1 || AppConfigManager.novMiddlePageAd == 1) {
                val midLinePlacements = PlacementIdUtil.getNativeExpressPlacements(appContext)
                val midLinePlacementId = midLinePlacements?.values?.firstOrNull()
                if (!midLinePlacementId.isNullOrEmpty()) {
                    TakuSDKMgr.getInstance().preloadExpressNativeAd(appContext, midLinePlacementId)
                }
            }
            
            // There is no else branch. With the flag off, no menu provider is set, and the fresh
            // config keeps its default.
            if (AppConfigManager.novCustomMenuDialog == 1) setCustomMenuDialogViewProvider(CustomMenuDialogViewProvider())

            setEndPageRecSize(AppConfigManager.novEndRecSize)
            setEndPageCardStyle(
                if (AppConfigManager.novEndCardStyle == 1) NovReaderConfig.NovEndPageCardStyle.STYLE_ONLY_TEXT
                else NovReaderConfig.NovEndPageCardStyle.STYLE_MIX
            )
            // Both listeners receive the application context, not the caller's context.
            setReaderListener(ReaderListener(appContext))
            setUnlockListener(UnlockListener(appContext))
        }
    }

    /**
     * 创建短剧视频流页面 Fragment
     */
    fun createDramaDrawFragment(
        context: Context,
        onSuccess: (Fragment) -> Unit,
        onError: (String) -> Unit
    ) {
        try {
            safeAppContext(context)
            // DPWidgetDrawParams is reached by reflection. obtain() creates it, and
            // hideClose(true, null) hides the close control. A missing setVideoScaleMode is caught
            // locally so the build goes on. Any other reflection failure reaches the outer catch
            // and is reported through onError.
            val paramsClass = Class.forName("com.bytedance.sdk.dp.DPWidgetDrawParams")
            val obtain = paramsClass.getMethod("obtain").invoke(null)
            paramsClass.getMethod("hideClose", Boolean::class.java, android.view.View.OnClickListener::class.java)
                .invoke(obtain, true, null)
            
            // 视频缩放模式设为 FIT_CENTER（0）
            try {
                paramsClass.getMethod("setVideoScaleMode", Int::class.java).invoke(obtain, 0)
                Log.d(TAG, "已设置视频缩放模式为 FIT_CENTER")
            } catch (e: NoSuchMethodException) {
                Log.w(TAG, "DPWidgetDrawParams 不支持 setVideoScaleMode 方法")
            }

            val factoryClass = DPSdk::class.java
            // factory, createDraw and getFragment are all looked up by name on the runtime
            // classes. The safe cast turns a result that is not a Fragment into null, which leads
            // to onError.
            val factoryInstance = factoryClass.getMethod("factory").invoke(null)
            val drawWidget = factoryInstance.javaClass.getMethod("createDraw", paramsClass)
                .invoke(factoryInstance, obtain)
            val fragment = drawWidget.javaClass.getMethod("getFragment").invoke(drawWidget) as? Fragment

            if (fragment != null) {
                onSuccess(fragment)
            } else {
                onError("Fragment is null from DPSdk")
            }
        } catch (e: Exception) {
            Log.e(TAG, "createDramaDrawFragment 异常（可能为 TTVideoEngine NPE）", e)
            onError("视频加载失败: ${e.message}")
        }
    }
}
