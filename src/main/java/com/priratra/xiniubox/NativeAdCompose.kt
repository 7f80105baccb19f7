/*
 * Shows a native ad inside Compose by wrapping one ATNativeAdView in AndroidView and loading into
 * it whenever placementKey changes. The key is resolved to a placement ID through PlacementIdUtil,
 * then loadAd registers a NativeCallback on the TakuSDKMgr instance and starts the load. On
 * success, renderNativeAd tries several reflective routes in turn: a template render,
 * renderAdContainer for express ads, and finally a self-render layout built from the ad's
 * material. Failure paths replace the container's children with a placeholder TextView and report
 * through onAdFailed. Show and click events, whether from the SDK callback, a reflective listener
 * proxy or view-level fallbacks, go to reportNativeBehavior with code 2 or 5.
 */
package com.priratra.xiniubox

import android.content.Context
import android.content.res.Resources
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.anythink.nativead.api.ATNative
import com.anythink.nativead.api.ATNativeAdView
import com.anythink.nativead.api.ATNativeMaterial
import com.anythink.nativead.api.ATNativeView
import com.priratra.xiniubox.Taku.PlacementIdUtil
import com.priratra.xiniubox.Taku.SelfRenderViewUtil
import com.priratra.xiniubox.Taku.TakuNativeManager
import com.priratra.xiniubox.Taku.TakuSDKMgr
import java.lang.reflect.Proxy

private const val TAG = "NativeAdCompose"

/**
 * 原生广告组件（Jetpack Compose）
 * 
 * @param placementKey 广告位Key，用于在自渲染广告位配置中查找 Placement ID
 * @param modifier Compose 修饰符
 * @param onAdLoaded 广告加载成功回调，返回渲染后的 View
 * @param onAdFailed 广告加载失败回调，参数为 (errorCode, errorMsg)
 */
@Composable
fun NativeAdItem(
    placementKey: String = "All",
    modifier: Modifier = Modifier,
    onAdLoaded: ((View) -> Unit)? = null,
    onAdFailed: ((String, String) -> Unit)? = null
) {
    // The composition's context builds the container and is also handed to the SDK for loading.
    val context = LocalContext.current
    
    // 创建广告容器视图（只创建一次）
    val adView = remember {
        // remember has no keys, so the same container survives recompositions and key changes;
        // each new load renders into it, and AndroidView's factory returns this instance.
        ATNativeAdView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Reserves 100dp so the placeholder or a still-empty container takes space; for
            // example, a density of 3.0 gives 300 px.
            minimumHeight = dp2px(100f)
        }
    }
    
    // 使用 DisposableEffect 在组件组合或 placementKey 变化时加载广告
    DisposableEffect(placementKey) {
        // The effect is keyed on placementKey, so it runs on first composition and again only when
        // the key changes; recomposing with the same key does not reload.
        Log.d(TAG, "Loading native ad, key: $placementKey")
        
        // 获取 Placement ID，找不到对应 key 时使用第一个
        val placements = PlacementIdUtil.getNativeSelfrenderPlacements(context)
        // An unknown key falls back to whichever value the map yields first, and an empty map
        // gives null; for example, key "All" with map {"a": "id1"} resolves to "id1".
        val placementId = placements[placementKey] ?: placements.values.firstOrNull()
        
        Log.d(TAG, "Using placementId: $placementId")
        
        // Null and empty IDs both take the failure branch, where onAdFailed is called before the
        // placeholder is shown.
        if (placementId != null && placementId.isNotEmpty()) {
            loadAd(context, placementId, adView, onAdLoaded, onAdFailed)
        } else {
            Log.e(TAG, "Placement ID is empty!")
            onAdFailed?.invoke("-1", "Placement ID is empty")
            showPlaceholder(adView, "\u5e7f\u544a\u914d\u7f6e\u7f3a\u5931")
        }
        
        // Nothing is released here, so the callback set on the SDK manager stays registered after
        // the composable leaves.
        onDispose {
        }
    }
    
    // 使用 AndroidView 包装原生视图
    AndroidView(
        factory = { adView },
        modifier = modifier
    )
}

/**
 * 使用 TakuSDKMgr 加载广告
 */
private fun loadAd(
    context: Context,
    placementId: String,
    adView: ATNativeAdView,
    onAdLoaded: ((View) -> Unit)?,
    onAdFailed: ((String, String) -> Unit)?
) {
    Log.d(TAG, "Loading native ad via SDK, placementId: $placementId")
    
    try {
        val sdkMgr = TakuSDKMgr.getInstance()
        
        // 设置广告加载监听器
        sdkMgr.setNativeCallback(object : TakuSDKMgr.NativeCallback {
            // This callback carries no ad, so the loaded instance is read back from
            // sdkMgr.getNativeAd(); a null result shows the placeholder and then reports failure.
            override fun onAdLoaded() {
                Log.d(TAG, "Native ad loaded via SDK callback")
                try {
                    val nativeAd = sdkMgr.getNativeAd()
                    if (nativeAd != null) {
                        Log.d(TAG, "Got native ad instance: $nativeAd")
                        renderNativeAd(nativeAd, adView, onAdLoaded, onAdFailed)
                    } else {
                        Log.e(TAG, "Native ad instance is null!")
                        showPlaceholder(adView, "\u5e7f\u544a\u5b9e\u4f8b\u4e3a\u7a7a")
                        onAdFailed?.invoke("-1", "Ad instance is null")
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Error getting native ad: ${e.message}")
                    e.printStackTrace()
                    showPlaceholder(adView, "\u5e7f\u544a\u83b7\u53d6\u5f02\u5e38")
                    onAdFailed?.invoke("-1", e.message ?: "Unknown error")
                }
            }
            
            override fun onAdLoadFailed(errorCode: String, errorMsg: String) {
                Log.e(TAG, "Native ad load failed: $errorCode - $errorMsg")
                showPlaceholder(adView, "\u5e7f\u544a\u52a0\u8f7d\u5931\u8d25\uff1a$errorMsg")
                onAdFailed?.invoke(errorCode, errorMsg)
            }

            // Uses the same codes as the proxy listener: 2 for a show and 5 for a click.
            override fun onAdShow(placementId: String) {
                Log.d(TAG, "Native ad show: $placementId")
                reportNativeBehavior(2)
            }

            override fun onAdClicked(placementId: String) {
                Log.d(TAG, "Native ad clicked: $placementId")
                reportNativeBehavior(5)
            }
        })
        
        // 加载广告
        Log.d(TAG, "Calling sdkManager.loadNativeAd")
        // The callback is set before the load starts, so it is in place when the SDK reports the
        // result.
        sdkMgr.loadNativeAd(context, placementId)
        Log.d(TAG, "loadNativeAd called")
        
    } catch (e: Exception) {
        // Catches exceptions from getInstance, setNativeCallback or loadNativeAd; exceptions
        // raised inside the callbacks are handled within them.
        Log.e(TAG, "Error loading ad: ${e.message}")
        e.printStackTrace()
        showPlaceholder(adView, "\u5e7f\u544a\u52a0\u8f7d\u5f02\u5e38")
        onAdFailed?.invoke("-1", e.message ?: "Load error")
    }
}

/**
 * 渲染原生广告到视图（支持模板广告和自渲染广告）
 */
private fun renderNativeAd(
    nativeAd: ATNative,
    adView: ATNativeAdView,
    onAdLoaded: ((View) -> Unit)?,
    onAdFailed: ((String, String) -> Unit)?
) {
    // The outer catch covers what the inner attempts do not catch, such as an exception thrown by
    // the caller's onAdFailed at the end.
    try {
        Log.d(TAG, "Rendering native ad, nativeAd: $nativeAd")
        
        // 方案1：尝试使用模板广告的 render 方法
        try {
            // getMethod throws if there is no public render(ATNativeView), and invoke wraps errors
            // from render itself; either case, or an exception from onAdLoaded, falls through to
            // the next attempt.
            val renderMethod = ATNative::class.java.getMethod("render", ATNativeView::class.java)
            renderMethod.invoke(nativeAd, adView)
            Log.d(TAG, "SDK render method success")
            
            // 设置广告监听器
            setupNativeAdListener(adView, nativeAd)
            
            onAdLoaded?.invoke(adView)
            return
        } catch (e: Exception) {
            Log.d(TAG, "SDK render failed: ${e.message}")
        }
        
        // 方案2：尝试使用 getNativeAd() 获取原生广告对象
        try {
            // A null result from getNativeAd skips every step below and ends in the final failure.
            val getNativeAdMethod = ATNative::class.java.getMethod("getNativeAd")
            val nativeAdObj = getNativeAdMethod.invoke(nativeAd)
            Log.d(TAG, "Native ad object: $nativeAdObj")
            
            if (nativeAdObj != null) {
                // 检查是否模板广告
                val isExpressMethod = nativeAdObj.javaClass.getMethod("isNativeExpress")
                // If isNativeExpress is missing or does not return a Boolean, the exception is
                // caught by the outer handler, which skips the material path entirely.
                val isExpress = isExpressMethod.invoke(nativeAdObj) as Boolean
                Log.d(TAG, "Is native express: $isExpress")
                
                if (isExpress) {
                    // 模板广告：使用 renderAdContainer 方法
                    Log.d(TAG, "Rendering as express ad using renderAdContainer")
                    
                    try {
                        val renderAdContainerMethod = nativeAdObj.javaClass.getMethod(
                            "renderAdContainer",
                            ATNativeAdView::class.java,
                            View::class.java
                        )
                        
                        // Passes null for the second View argument.
                        renderAdContainerMethod.invoke(nativeAdObj, adView, null)
                        Log.d(TAG, "renderAdContainer success")
                        
                        // 明确设置可见
                        adView.visibility = View.VISIBLE
                        
                        // 设置广告监听器
                        setupNativeAdListener(adView, nativeAd)
                        
                        onAdLoaded?.invoke(adView)
                        return
                    } catch (e: Exception) {
                        Log.e(TAG, "renderAdContainer failed: ${e.message}")
                        // 如果 renderAdContainer 失败，尝试使用 render()
                        try {
                            // Repeats the first attempt's render; unlike the other template paths,
                            // this one does not install the ad listener.
                            val renderMethod = ATNative::class.java.getMethod("render", ATNativeView::class.java)
                            renderMethod.invoke(nativeAd, adView)
                            onAdLoaded?.invoke(adView)
                            return
                        } catch (e2: Exception) {
                            Log.e(TAG, "Fallback render also failed: ${e2.message}")
                        }
                    }
                }

                // 自渲染广告（或模板渲染失败后）：获取 material
                try {
                    // Reached for non-express ads, or when both express routes have failed.
                    val getMaterialMethod = nativeAdObj.javaClass.getMethod("getMaterial")
                    val material = getMaterialMethod.invoke(nativeAdObj)
                    
                    // A null or non-ATNativeMaterial result, or a null layout from
                    // SelfRenderViewUtil, falls through to the final failure without throwing.
                    if (material is ATNativeMaterial) {
                        Log.d(TAG, "Got material: $material")
                        
                        // 使用自渲染工具类构建视图
                        val selfRenderView = SelfRenderViewUtil.buildSelfRenderLayout(
                            adView.context,
                            material
                        )
                        
                        // Clearing first removes any placeholder or earlier ad; this path does not
                        // call setupNativeAdListener.
                        if (selfRenderView != null) {
                            // 清空之前的内容
                            adView.removeAllViews()
                            adView.addView(selfRenderView)
                            adView.visibility = View.VISIBLE
                            
                            onAdLoaded?.invoke(adView)
                            Log.d(TAG, "Self-render ad displayed successfully")
                            return
                        }
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Error getting material: ${e.message}")
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error in native ad object processing: ${e.message}")
        }
        
        // 方案3：以上方法都失败
        Log.e(TAG, "All render methods failed")
        // Reached only when no attempt returned early.
        showPlaceholder(adView, "\u5e7f\u544a\u6e32\u67d3\u5931\u8d25")
        onAdFailed?.invoke("-1", "Render failed")
        
    } catch (e: Exception) {
        Log.e(TAG, "Error rendering ad: ${e.message}")
        e.printStackTrace()
        showPlaceholder(adView, "\u5e7f\u544a\u6e32\u67d3\u5f02\u5e38")
        onAdFailed?.invoke("-1", e.message ?: "Render error")
    }
}

/**
 * 显示占位符
 */
private fun showPlaceholder(adView: View, message: String) {
    // Only a ViewGroup has its children replaced; for any other View the TextView is built but
    // never attached.
    try {
        val textView = TextView(adView.context).apply {
            this.text = message
            gravity = android.view.Gravity.CENTER
            setBackgroundColor(0xFFEEEEEE.toInt())
            setTextColor(0xFF999999.toInt())
        }
        
        if (adView is ViewGroup) {
            adView.removeAllViews()
            adView.addView(textView)
        }
    } catch (e: Exception) {
        Log.e(TAG, "Error showing placeholder: ${e.message}")
    }
}

/**
 * dp 转 px
 */
private fun dp2px(dp: Float): Int {
    // Uses the system display density rather than the context's and truncates the result; for
    // example, 100dp at a density of 2.75 gives 275 px.
    val scale = Resources.getSystem().displayMetrics.density
    return (dp * scale).toInt()
}

/**
 * 设置原生广告监听器，监听展示、点击等事件并上报
 */
private fun setupNativeAdListener(adView: ATNativeAdView, nativeAd: ATNative) {
    // A listener is built through a dynamic proxy, so the listener interface only needs to exist
    // at runtime.
    try {
        Log.d(TAG, "\u5f00\u59cb\u8bbe\u7f6e\u539f\u751f\u5e7f\u544a\u76d1\u542c\u5668")
        
        // 尝试获取 ATNativeAdListener 类并创建代理
        val listenerClass = Class.forName("com.anythink.nativead.api.ATNativeAdListener")
        Log.d(TAG, "ATNativeAdListener class found: ${listenerClass.name}")
        
        // 创建代理实现
        val listener = Proxy.newProxyInstance(
            listenerClass.classLoader,
            arrayOf(listenerClass),
            { _, method, _ ->
                val name = method.name
                // The handler ignores the arguments, acts only on the four names below and logs
                // any other method, and returns null for every call.
                Log.d(TAG, "ATNativeAdListener \u65b9\u6cd5\u88ab\u8c03\u7528\uff1a$name")
                when (name) {
                    "onAdShow" -> {
                        Log.i(TAG, "=== \u539f\u751f\u5e7f\u544a\u5c55\u793a ===")
                        reportNativeBehavior(2)
                    }
                    "onAdClick" -> {
                        Log.i(TAG, "=== \u539f\u751f\u5e7f\u544a\u70b9\u51fb ===")
                        reportNativeBehavior(5)
                    }
                    "onRenderSuccess" -> {
                        Log.d(TAG, "\u6e32\u67d3\u6210\u529f")
                    }
                    "onRenderFail" -> {
                        Log.d(TAG, "\u6e32\u67d3\u5931\u8d25")
                    }
                }
                null
            }
        )
        
        Log.d(TAG, "\u4ee3\u7406\u76d1\u542c\u5668\u521b\u5efa\u6210\u529f")
        
        // 尝试 1：如果 adView 有 setNativeAdListener 方法
        try {
            // Matches only a public setNativeAdListener whose parameter type is exactly the
            // listener interface.
            val setListenerMethod = ATNativeAdView::class.java.getMethod(
                "setNativeAdListener",
                listenerClass
            )
            Log.d(TAG, "setNativeAdListener \u65b9\u6cd5\u627e\u5230")
            setListenerMethod.invoke(adView, listener)
            Log.i(TAG, "ATNativeAdListener \u8bbe\u7f6e\u6210\u529f\uff01")
            // Returning here means the attach and click fallbacks below are installed only when
            // the setter is missing or fails.
            return
        } catch (e: Exception) {
            Log.e(TAG, "setNativeAdListener \u65b9\u6cd5\u4e0d\u5b58\u5728\u6216\u8c03\u7528\u5931\u8d25\uff1a${e.message}")
        }
        
        // 尝试 2：使用延迟检测方式（500ms 后假设广告已展示）
        adView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            // Each attach schedules a show report 500 ms later, so repeated attach cycles, or
            // multiple setup calls that each add a listener, produce repeated reports.
            override fun onViewAttachedToWindow(v: View) {
                Log.i(TAG, "\u539f\u751f\u5e7f\u544a\u89c6\u56fe\u5df2\u6dfb\u52a0\u5230\u7a97\u53e3\uff08\u53ef\u80fd\u5df2\u5c55\u793a\uff09")
                v.postDelayed({
                    Log.i(TAG, "\u5ef6\u8fdf\u4e0a\u62a5\u539f\u751f\u5e7f\u544a\u5c55\u793a")
                    reportNativeBehavior(2)
                }, 500)
            }
            override fun onViewDetachedFromWindow(v: View) {}
        })
        
        // 尝试 3：监听 adView 的点击
        adView.setOnClickListener {
            Log.i(TAG, "\u539f\u751f\u5e7f\u544a\u89c6\u56fe\u88ab\u70b9\u51fb")
            reportNativeBehavior(5)
        }
        
    } catch (e: Exception) {
        Log.e(TAG, "\u8bbe\u7f6e ATNativeAdListener \u5b8c\u5168\u5931\u8d25\uff1a${e.message}", e)
    }
}

/**
 * 通过 TakuNativeManager 上报广告行为 (2: 展示, 5: 点击)
 */
private fun reportNativeBehavior(behavior: Int) {
    // Exceptions from the manager are logged as warnings and swallowed, so reporting cannot
    // interrupt rendering or the SDK callbacks.
    try {
        val nativeMgr = TakuNativeManager.getInstance()
        Log.d(TAG, "\u59d4\u6258 TakuNativeManager \u4e0a\u62a5\u884c\u4e3a: $behavior")
        nativeMgr.reportBehavior(behavior)
    } catch (e: Exception) {
        Log.w(TAG, "\u4e0a\u62a5\u539f\u751f\u5e7f\u544a\u884c\u4e3a\u5931\u8d25", e)
    }
}
