/*
 * Keeps one app-wide holder for the Taku banner view shown in a container passed in by the caller.
 * loadBannerAd registers a callback on TakuSDKMgr and stores the view it creates. refreshBannerAd
 * destroys that view and clears the container, asks TakuBannerManager to batch-load, then waits
 * 500 ms on the main looper to swap in its best banner. destroyBannerAd releases both the held
 * view and the batch manager's ads. The single field bannerAdView is shared by all methods, and no
 * timer is started here, so callers decide when to refresh.
 */
package com.priratra.xiniubox.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.anythink.banner.api.ATBannerView
import com.priratra.xiniubox.Taku.PlacementIdUtil
import com.priratra.xiniubox.Taku.TakuBannerManager
import com.priratra.xiniubox.Taku.TakuSDKMgr

class BannerAdManager private constructor() {
    
    companion object {
        /**
         * Volatile makes the instance written inside the lock visible to threads that read it
         * without locking.
         */
        @Volatile
        private var instance: BannerAdManager? = null
        
        private const val TAG = "BannerAdManager"
        
        fun getInstance(): BannerAdManager {
            // Double-checked locking: the first read skips the lock once the instance exists, and
            // the second read inside the lock stops two racing threads from each building an
            // instance.
            return instance ?: synchronized(this) {
                instance ?: BannerAdManager().also { instance = it }
            }
        }
    }
    
    /**
     * Set by loadBannerAd, possibly to null, replaced by the refresh swap and cleared by
     * destroyBannerAd; it is not synchronized.
     */
    private var bannerAdView: ATBannerView? = null
    
    /**
     * 加载横幅广告
     *
     * @param context Context
     * @param container 广告容器
     * @param triggerPoint 触发点
     * @param autoRefresh 是否自动刷新（由 ReadActivity 管理）
     */
    fun loadBannerAd(
        context: Context,
        container: android.view.ViewGroup,
        triggerPoint: AdTriggerPoint,
        autoRefresh: Boolean = true
    ) {
        // Gives a 38-character "=" rule that only frames the log output.
        val SEPARATOR = "=".repeat(38)
        
        // Any exception is logged and swallowed, so the caller gets no failure signal, and
        // bannerAdView keeps its earlier value if the failure happens before the assignment.
        try {
            Log.d(TAG, "\n$SEPARATOR")
            Log.d(TAG, "=== 加载横幅广告 (调用) ===")
            Log.d(TAG, SEPARATOR)
            Log.d(TAG, "📋 [加载参数]")
            Log.d(TAG, "   - 容器：${container.javaClass.simpleName}")
            Log.d(TAG, "   - 触发点：$triggerPoint")
            Log.d(TAG, "   - 自动刷新：$autoRefresh")
            
            // Only the "All" entry of the placement map is used; a null or empty ID returns before
            // any callback is registered or view created.
            val bannerPlacementId = PlacementIdUtil.getBannerPlacements(context)["All"]
            if (bannerPlacementId.isNullOrEmpty()) {
                Log.e(TAG, "❌ [加载失败] 未配置横幅广告 ID")
                return
            }
            
            Log.d(TAG, "\n📦 [步骤 1] 准备加载横幅广告：$bannerPlacementId")
            
            // 获取 SDK 实例
            val sdk = TakuSDKMgr.getInstance()
            Log.d(TAG, "📦 [步骤 2] 获取 TakuSDKMgr 实例")
            
            // 设置回调
            sdk.setBannerCallback(object : TakuSDKMgr.BannerCallback {
                // Reads bannerAdView when the callback fires, not when it was registered, so it
                // shows whichever view is held at that moment.
                override fun onAdLoaded() {
                    Log.d(TAG, "✅ [回调] 横幅广告加载成功")
                    container.visibility = View.VISIBLE
                    bannerAdView?.visibility = View.VISIBLE
                }
                
                override fun onAdLoadFailed(errorCode: String, errorMsg: String) {
                    Log.e(TAG, "❌ [回调] 横幅广告加载失败：$errorCode - $errorMsg")
                    // GONE collapses the container's layout space, while bannerAdView itself is
                    // left as it is.
                    container.visibility = View.GONE
                }
                
                override fun onAdClicked(placementId: String) {
                    Log.d(TAG, "👆 [回调] 横幅广告被点击：$placementId")
                }
                
                override fun onAdShow(placementId: String) {
                    Log.d(TAG, "👁️ [回调] 横幅广告展示：$placementId")
                }
            })
            Log.d(TAG, "📦 [步骤 3] 设置回调监听")
            
            // 创建横幅广告
            bannerAdView = sdk.createBannerAd(context, bannerPlacementId, container, triggerPoint)
            Log.d(TAG, "📦 [步骤 5] 创建横幅广告视图完成")
            Log.d(TAG, "   - bannerAdView: ${if (bannerAdView != null) "创建成功" else "创建失败"}")
            
            // 自动刷新由 ReadActivity 管理，此处只记录日志
            if (autoRefresh) {
                Log.d(TAG, "\nℹ️ [提示] 自动刷新由 ReadActivity 管理，此处不启动")
            } else {
                Log.d(TAG, "\nℹ️ [提示] 自动刷新已禁用")
            }
            
            Log.d(TAG, "\n✅ 横幅广告加载完成")
            Log.d(TAG, SEPARATOR)
            
        } catch (e: Exception) {
            Log.e(TAG, "❌ [加载异常] 加载横幅广告异常", e)
        }
    }
    
    /**
     * 刷新横幅广告
     *
     * @param context Context
     * @param container 广告容器
     * @param triggerPoint 触发点
     */
    fun refreshBannerAd(
        context: Context,
        container: android.view.ViewGroup,
        triggerPoint: AdTriggerPoint
    ) {
        // 关键日志：确认方法是否被调用
        Log.e(TAG, "\n\n🚨 [重要] refreshBannerAd() 方法被调用！")
        Log.e(TAG, "======================================")
        Log.d(TAG, "=== 开始刷新横幅广告 (定时触发) ===")
        Log.d(TAG, "======================================")
        Log.d(TAG, "📋 [刷新信息]")
        Log.d(TAG, "   - Context: ${context.javaClass.simpleName}")
        Log.d(TAG, "   - Container: ${container.javaClass.simpleName}")
        Log.d(TAG, "   - TriggerPoint: $triggerPoint")
        Log.d(TAG, "   - 容器当前可见性：${if (container.visibility == View.VISIBLE) "VISIBLE" else "GONE"}")
        
        val bannerPlacementId = PlacementIdUtil.getBannerPlacements(context)["All"]
        if (bannerPlacementId.isNullOrEmpty()) {
            Log.e(TAG, "❌ [刷新失败] 未配置横幅广告 ID")
            return
        }
        
        Log.d(TAG, "\n📦 [步骤 1] 批量预加载新广告...")
        Log.d(TAG, "   - placementId: $bannerPlacementId")
        
        // 预加载新广告前先销毁旧广告并清空容器
        Log.d(TAG, "📦 [步骤 1.5] 销毁旧广告并清空容器...")
        // destroyBannerAd also sets bannerAdView to null and releases the batch manager's earlier
        // ads, so the delayed block below normally sees no old view to hide.
        destroyBannerAd()
        container.removeAllViews()
        Log.d(TAG, "   - 容器已清空")
        
        val batchManager = TakuBannerManager.getInstance()
        // The batch load is not awaited; the fixed delay below stands in for completion.
        batchManager.loadBatchBannerAds(context, bannerPlacementId, container, triggerPoint)
        
        // 延迟获取最佳广告并更新视图
        Log.d(TAG, "📦 [步骤 2] 等待广告加载完成...")
        // After 500 ms, whatever getBestBannerAd returns is used, and if loading takes longer the
        // null branch runs and only logs a warning.
        Handler(Looper.getMainLooper()).postDelayed({
            Log.d(TAG, "📦 [步骤 3] 获取最佳广告并替换...")
            
            // 在主线程获取最佳广告
            val newAdView = batchManager.getBestBannerAd()
            
            if (newAdView != null) {
                Log.d(TAG, "✅ [步骤 3] 获取到最佳广告，准备替换")
                Log.d(TAG, "   - 原广告 View: ${bannerAdView?.javaClass?.simpleName}")
                Log.d(TAG, "   - 新广告 View: ${newAdView.javaClass.simpleName}")
                
                // 先隐藏旧的广告视图
                val oldAdView = bannerAdView
                if (oldAdView != null) {
                    oldAdView.visibility = View.GONE
                }
                
                // 显示新的广告视图
                newAdView.visibility = View.VISIBLE
                
                // 更新引用
                bannerAdView = newAdView
                
                Log.d(TAG, "✅ [步骤 4] 广告替换完成")
                Log.d(TAG, "   - 旧广告已隐藏：${oldAdView != null}")
                Log.d(TAG, "   - 新广告已显示：${bannerAdView != null}")
                
                // 确保容器可见
                container.visibility = View.VISIBLE
                Log.d(TAG, "📦 [步骤 5] 容器已显示（包括白色背景）")
            } else {
                Log.w(TAG, "⚠️ [警告] 未能获取到新广告，保持旧广告展示")
            }
            
            Log.d(TAG, "\n✅ 横幅广告刷新完成")
            Log.d(TAG, "======================================")
        }, 500)
    }
    
    /**
     * 停止自动刷新（由 ReadActivity 管理，此方法仅记录日志）
     */
    fun stopAutoRefresh() {
        // 自动刷新由 ReadActivity 管理，此处只记录日志
        Log.d(TAG, "横幅广告自动刷新已停止（由 ReadActivity 管理）")
    }
    
    /**
     * 销毁横幅广告
     */
    fun destroyBannerAd() {
        try {
            Log.d(TAG, "\n🗑️ [销毁] 开始销毁横幅广告...")
            Log.d(TAG, "   - 销毁前 bannerAdView: ${if (bannerAdView != null) "存在" else "null"}")
            
            // 销毁旧的广告视图
            val adView = bannerAdView
            if (adView != null) {
                val viewType = adView.javaClass.simpleName
                Log.d(TAG, "   - 广告视图类型：$viewType")
                
                // The SDK view is destroyed before the reference is cleared, so a later call finds
                // null and skips this branch.
                adView.destroy()
                Log.d(TAG, "   - 已调用 destroy() 方法")
                
                bannerAdView = null
                Log.d(TAG, "   - bannerAdView 已置为 null")
            } else {
                Log.d(TAG, "   - bannerAdView 已经为 null，跳过销毁")
            }
            
            // 也清理批量广告管理器中的广告
            Log.d(TAG, "   - 销毁 TakuBannerManager 中的批量广告...")
            // Runs even when bannerAdView was already null, so each call also releases the batch
            // manager's ads.
            TakuBannerManager.getInstance().destroyBannerAd()
            Log.d(TAG, "   - 批量广告已销毁")
            
            Log.d(TAG, "✅ [销毁完成] 横幅广告已销毁")
            
        } catch (e: Exception) {
            Log.e(TAG, "❌ [销毁异常] 销毁横幅广告异常", e)
        }
    }
    
    /**
     * 清理资源
     */
    fun cleanup() {
        // Logs first, then destroys; calling cleanup twice is harmless because the second destroy
        // finds bannerAdView null.
        stopAutoRefresh()
        destroyBannerAd()
    }
}
