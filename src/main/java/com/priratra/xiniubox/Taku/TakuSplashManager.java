/*
 * Loads and keeps one splash ad from the ATSplashAd SDK, and wires its show, click and dismiss
 * events to behaviour reporting and to an optional callback. preloadSplashAd creates and loads the
 * instance when the switch is on and no instance is ready. showSplashAd either rebinds listeners
 * on that ready instance or starts a fresh load stored in the same field. Every listener variant
 * reports clicks and dismisses through AdBehaviorReporter using the shared adRequestId and eCPM
 * fields, then forwards the event to splashCallback. Parallel list fields back a batch mode whose
 * readiness isSplashReady still checks, and destroy and clearSplashAd detach listeners and drop
 * references.
 */
package com.priratra.xiniubox.Taku;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdSourceStatusListener;
import com.anythink.core.api.ATNetworkConfirmInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashExListener;
import com.priratra.xiniubox.AdBehaviorReporter;
import com.priratra.xiniubox.AdConfig;
import com.priratra.xiniubox.utils.AdTriggerPoint;
import com.priratra.xiniubox.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Taku 开屏广告管理器
 * 
 * 使用单实例模式
 */
public class TakuSplashManager {

    private static final String TAG = "TakuSplash";
    /**
     * Caps how many ads one pass of removeLowestEcpmAds may drop, even when the list is over the
     * limit by more than this.
     */
    private static final int LOAD_SPLASH_COUNT = 4;  // 每次加载 4 个广告
    /**
     * Size above which removeLowestEcpmAds trims the batch; a list of exactly 8 is left alone.
     */
    private static final int MAX_SPLASH_COUNT = 8;   // 最多存储 8 个广告
    
    // 单实例
    private ATSplashAd splashAd;
    
    // 批量广告管理（用于批量预加载）
    private List<ATSplashAd> splashAdList = new ArrayList<>();
    /**
     * splashAdList, splashLoadedList and splashEcpmList are parallel: index i in each refers to
     * the same ad, so a removal has to hit all three at the same index.
     */
    private List<Boolean> splashLoadedList = new ArrayList<>();
    private List<Double> splashEcpmList = new ArrayList<>();
    
    // 预加载时间记录
    private long lastSplashLoadTime = 0;
    private String lastSplashPlacementId = "";
    
    // 开屏广告回调
    private TakuSDKMgr.SplashCallback splashCallback;

    // 上报用字段
    private String adRequestId;
    /**
     * Overwritten from ATAdInfo on every click or dismiss just before reporting, so it holds the
     * eCPM of the last reported event.
     */
    private double currentSplashEcpm = 0;
    /**
     * Passed unchanged as the network-id argument of every click and dismiss report.
     */
    private String splashAdNetworkId = "";
    private double lastSplashEcpm = 0;
    private String groupId;

    /**
     * Initialization-on-demand holder: the JVM builds INSTANCE once, the first time getInstance
     * touches Holder, without explicit locking.
     */
    private static class Holder {
        private static final TakuSplashManager INSTANCE = new TakuSplashManager();
    }

    public static TakuSplashManager getInstance() {
        return Holder.INSTANCE;
    }

    private TakuSplashManager() {
    }

    /**
     * Shared by all three listener variants. Null is allowed, because every forward checks for it,
     * and destroy resets it to null.
     */
    public void setSplashCallback(TakuSDKMgr.SplashCallback callback) {
        this.splashCallback = callback;
    }
    
    /**
     * 预加载开屏广告（单实例模式），已有 Ready 的广告时跳过
     * 
     * @param context Context
     */
    public void preloadSplashAd(Context context) {
        Log.i(TAG, ">>> 开始检查预加载开屏广告 (单实例模式)...");
        
        // 优先判断开关
        if (!AdConfig.isSplashAdsEnabled()) {
            Log.w(TAG, "❌ 开屏广告开关已关闭，跳过预加载");
            return;
        }
        
        // Only the "All" entry of the placement map is used. A null map or one without that key
        // aborts before any state changes, so an existing instance is kept.
        Map<String, String> placementIds = PlacementIdUtil.getSplashPlacements(context);
        if (placementIds == null || !placementIds.containsKey("All")) {
            Log.e(TAG, "❌ 无法获取广告位 ID");
            return;
        }
        
        String placementId = placementIds.get("All");
        Log.i(TAG, "📍 广告位 ID: " + placementId);
        
        long currentTime = System.currentTimeMillis();
        
        // A ready instance ends the call, so repeated preloads don't replace a fill that is
        // waiting to be shown. An instance that is not ready falls through and is overwritten
        // below.
        if (splashAd != null && splashAd.isAdReady()) {
            Log.i(TAG, "✅ 广告已 Ready，跳过预加载");
            return;
        }
        
        if (splashAd != null) {
            Log.i(TAG, "⚠️ splashAd 存在但未 Ready，isAdReady: " + splashAd.isAdReady());
        } else {
            Log.i(TAG, "ℹ️ splashAd 为 null，需要创建新实例");
        }
        
        // 记录时间
        lastSplashLoadTime = currentTime;
        lastSplashPlacementId = placementId;
        
        // 生成请求 ID（用于事件上报关联）
        adRequestId = Tools.generateGroupId();
        
        // 创建单实例广告（非 Activity 时使用 Application context）
        Context loadContext = (context instanceof android.app.Activity) 
            ? context 
            : context.getApplicationContext();
        
        // An Activity is passed through as is, and any other Context is swapped for its
        // application context before the SDK instance is built.
        Log.i(TAG, "📦 创建 ATSplashAd 实例，loadContext: " + loadContext.getClass().getSimpleName());
        
        // The field is assigned before loading starts, so isSplashReady and getPreloadedSplashAd
        // see this instance while it loads and report it not ready until the SDK finishes.
        splashAd = new ATSplashAd(loadContext, placementId, new ATSplashExListener() {
           
            @Override
            public void onAdLoaded(boolean isTimeout) {
                // 开屏广告加载成功
                Log.i(TAG, "✅ 加载成功，超时标志：" + isTimeout);
                // Reads the splashAd field at callback time, which is whichever instance was
                // assigned last, not necessarily the one that raised this event.
                Log.i(TAG, "📊 splashAd.isAdReady(): " + (splashAd != null ? splashAd.isAdReady() : "splashAd is null"));
            }

            @Override
            public void onNoAdError(AdError adError) {
                // A failure is only logged. splashAd stays non-null but not ready, so the next
                // preloadSplashAd call builds a new instance.
                Log.e(TAG, "❌ 加载失败：" + adError.getFullErrorInfo());
                Log.e(TAG, "   错误码: " + adError.getCode() + ", 错误描述: " + adError.getDesc());
            }

            @Override
            public void onAdShow(ATAdInfo entity) {
                Log.i(TAG, "=== 开屏广告展示 (传统单实例模式) ===");
                Log.i(TAG, "广告位 ID: " + entity.getPlacementId());
                Log.i(TAG, "showId: " + entity.getShowId());
                Log.i(TAG, "eCPM: " + entity.getEcpm());
                
                // 避免重复上报：展示由 Activity 层上报
                handleSplashShow(entity);
                
                // handleSplashShow only logs, leaving the impression report to the Activity; the
                // callback runs after it.
                if (splashCallback != null) {
                    splashCallback.onAdShow();
                }
            }

            @Override
            public void onAdClick(ATAdInfo entity) {
                Log.i(TAG, "广告被点击");
                
                // 点击上报（interact_type=5）
                try {
                    // This local groupId is read from TakuSDKMgr at event time and shadows the
                    // field of the same name, which this code does not read.
                    String groupId = TakuSDKMgr.getInstance().getGroupId();
                    currentSplashEcpm = entity.getEcpm();
                    // adRequestId is the value generated by the latest preloadSplashAd call, so
                    // the click is tied to that load; if no preload has reached that step, it is
                    // null.
                    AdBehaviorReporter.reportAdBehavior(
                            2, 5, groupId,
                            adRequestId,
                            entity.getRequestId(), entity.getPlacementId(), splashAdNetworkId,
                            currentSplashEcpm,
                            AdTriggerPoint.SPLASH_LOAD.getValue(), false, 0, 0,
                            entity.getShowId());
                } catch (Exception e) {
                    // Any exception from reporting is caught here, so the callback below still
                    // runs.
                    Log.w(TAG, "上报点击失败", e);
                }
                
                if (splashCallback != null) {
                    splashCallback.onAdClicked(entity.getPlacementId());
                }
            }

            @Override
            public void onAdDismiss(ATAdInfo entity, ATSplashAdExtraInfo splashAdExtraInfo) {
                Log.i(TAG, "广告已关闭");
                
                // 关闭上报（interact_type=4）
                try {
                    String groupId = TakuSDKMgr.getInstance().getGroupId();
                    currentSplashEcpm = entity.getEcpm();
                    // Same argument layout as the click report; only the second code differs, 4
                    // instead of 5.
                    AdBehaviorReporter.reportAdBehavior(
                            2, 4, groupId,
                            adRequestId,
                            entity.getRequestId(), entity.getPlacementId(), splashAdNetworkId,
                            currentSplashEcpm,
                            AdTriggerPoint.SPLASH_LOAD.getValue(), false, 0, 0,
                            entity.getShowId());
                } catch (Exception e) {
                    Log.w(TAG, "上报关闭失败", e);
                }
                
                // Dismiss is forwarded even when reporting threw, because the catch above swallows
                // the exception.
                if (splashCallback != null) {
                    splashCallback.onAdDismissed(entity.getPlacementId());
                }
            }

            @Override
            public void onAdLoadTimeout() {
                // A timeout is only logged. With the 5000 ms limit, a slow fill leaves splashAd
                // present but not ready.
                Log.e(TAG, "❌ 加载超时");
            }

            @Override
            public void onDeeplinkCallback(ATAdInfo adInfo, boolean isSuccess) {
            }

            @Override
            public void onDownloadConfirm(Context context, ATAdInfo adInfo, ATNetworkConfirmInfo networkConfirmInfo) {
            }
        }, 5000); // 超时时间 5 秒
        
        // 设置 Source 层监听
        splashAd.setAdSourceStatusListener(new ATAdSourceStatusListener() {
            @Override
            public void onAdSourceBiddingAttempt(ATAdInfo adInfo) {
                // The source-level listener only logs per-network bidding and fill events by
                // network firm id and changes no state.
                Log.v(TAG, "Source 竞价：" + adInfo.getNetworkFirmId());
            }

            @Override
            public void onAdSourceBiddingFilled(ATAdInfo adInfo) {
                Log.v(TAG, "Source 竞价成功：" + adInfo.getNetworkFirmId());
            }

            @Override
            public void onAdSourceBiddingFail(ATAdInfo adInfo, AdError adError) {
                Log.w(TAG, "Source 竞价失败：" + adInfo.getNetworkFirmId());
            }

            @Override
            public void onAdSourceAttempt(ATAdInfo adInfo) {
                Log.v(TAG, "Source 请求：" + adInfo.getNetworkFirmId());
            }

            @Override
            public void onAdSourceLoadFilled(ATAdInfo adInfo) {
                Log.i(TAG, "Source 填充成功：" + adInfo.getNetworkFirmId());
            }

            @Override
            public void onAdSourceLoadFail(ATAdInfo adInfo, AdError adError) {
                Log.w(TAG, "❌ Source 填充失败：" + adInfo.getNetworkFirmId() + ", 原因：" + adError.getDesc());
                Log.w(TAG, "   错误码: " + adError.getCode() + ", 详细信息: " + adError.getFullErrorInfo());
            }
        });
        
        // 开始加载
        splashAd.loadAd();
    }
    
    /**
     * 批量预加载开屏广告（已废弃，保留用于兼容）
     * 
     * @param context Context
     * @deprecated 请改用 preloadSplashAd() 单实例模式
     */
    @Deprecated
    public void loadBatchSplashAds(Context context) {
        // Kept as a no-op so existing callers still compile. Nothing is loaded, and the batch
        // lists stay as they are.
        Log.w(TAG, "⚠️ loadBatchSplashAds 已废弃！请勿使用批量模式，改用 preloadSplashAd() 单实例模式");
        // 不再执行任何操作
    }
    
    /**
     * 获取预加载的开屏广告（单实例模式）
     * 
     * @return 当前的 ATSplashAd，如果没有则返回 null
     */
    public ATSplashAd getPreloadedSplashAd() {
        // Returns the field as it is, which may be null, still loading or already shown. Callers
        // must check isAdReady themselves, as showSplashAd does.
        return splashAd;
    }
    
    /**
     * 获取可用的开屏广告（已废弃，保留用于兼容）
     * 
     * @return 已加载的 ATSplashAd，如果没有返回 null
     * @deprecated 请使用 getPreloadedSplashAd()
     */
    @Deprecated
    public ATSplashAd getBatchSplashAd() {
        Log.w(TAG, "⚠️ getBatchSplashAd 已废弃！请勿使用批量模式，改用 getPreloadedSplashAd()");
        
        // A null or empty list returns null before any scan.
        if (splashAdList == null || splashAdList.isEmpty()) {
            Log.w(TAG, "批量广告 List 未初始化或为空");
            return null;
        }
        
        // 遍历查找已加载的广告实例（只返回用于兼容，不再使用）
        for (int i = 0; i < splashAdList.size(); i++) {
            // The first ready ad in list order wins. eCPM is not consulted, and the ad stays in
            // the list.
            ATSplashAd ad = splashAdList.get(i);
            if (ad != null && ad.isAdReady()) {
                Log.w(TAG, "警告：发现旧批量模式的广告实例，请立即迁移到单实例模式！");
                return ad;
            }
        }
        
        Log.w(TAG, "没有可用的批量广告");
        return null;
    }
    
    /**
     * 检查批量模式是否有可用广告
     */
    public boolean isBatchSplashReady() {
        // Returns true at the first ready ad. An empty list, or one holding only nulls and ads
        // that are not ready, gives false.
        if (splashAdList == null || splashAdList.isEmpty()) {
            return false;
        }
        
        for (ATSplashAd ad : splashAdList) {
            if (ad != null && ad.isAdReady()) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * 移除低 eCPM 广告（保留前 MAX_SPLASH_COUNT 个高 eCPM 广告）
     */
    private void removeLowestEcpmAds() {
        // Lists of 8 or fewer are left alone. Above that, each ad gets an index/eCPM pair, with 0
        // used when splashEcpmList is shorter than splashAdList.
        if (splashAdList.size() <= MAX_SPLASH_COUNT) {
            return; // 还没超过限制
        }
        
        // 创建索引 - eCPM 映射
        List<AdEcpmPair> pairs = new ArrayList<>();
        for (int i = 0; i < splashAdList.size(); i++) {
            double ecpm = (i < splashEcpmList.size()) ? splashEcpmList.get(i) : 0;
            pairs.add(new AdEcpmPair(i, ecpm));
        }
        
        // 按 eCPM 从低到高排序
        Collections.sort(pairs, new Comparator<AdEcpmPair>() {
            @Override
            public int compare(AdEcpmPair p1, AdEcpmPair p2) {
                // Ascending by Double.compare, so the lowest eCPMs come first. Ties keep their
                // list order because Collections.sort is stable.
                return Double.compare(p1.ecpm, p2.ecpm);
            }
        });
        
        // 移除最多 LOAD_SPLASH_COUNT 个最低 eCPM 广告
        int removeCount = Math.min(LOAD_SPLASH_COUNT, pairs.size() - MAX_SPLASH_COUNT);
        // removeCount = min(4, size - 8). With 11 ads it is 3; with 14 ads it is min(4, 6) = 4, so
        // a single pass can leave more than 8 ads.
        Log.i(TAG, "准备移除 " + removeCount + " 个低 eCPM 广告");
        
        for (int i = 0; i < removeCount; i++) {
            int adIndex = pairs.get(i).index;
            Log.d(TAG, "移除广告 " + adIndex + " (eCPM: " + pairs.get(i).ecpm + ")");
            
            // 销毁该广告实例
            if (adIndex < splashAdList.size()) {
                ATSplashAd ad = splashAdList.get(adIndex);
                if (ad != null) {
                    // The listener is detached before removal, so the dropped ad stops calling
                    // back into this manager.
                    ad.setAdListener(null);
                }
                
                // 从列表中移除
                splashAdList.remove(adIndex);
                // These guards let the loaded and eCPM lists be shorter than the ad list without
                // throwing.
                if (adIndex < splashLoadedList.size()) {
                    splashLoadedList.remove(adIndex);
                }
                if (adIndex < splashEcpmList.size()) {
                    splashEcpmList.remove(adIndex);
                }
            }
        }
        
        Log.i(TAG, "移除完成，当前 List 大小：" + splashAdList.size());
    }

    
    /**
     * 广告索引与 eCPM 的对应
     */
    private static class AdEcpmPair {
        int index;
        double ecpm;
        
        AdEcpmPair(int index, double ecpm) {
            this.index = index;
            this.ecpm = ecpm;
        }
    }
    
    /**
     * 检查是否有可用的开屏广告（先查批量模式，再查单实例）
     */
    public boolean isSplashReady() {
        // Batch readiness is checked first. The single instance decides the answer only when no
        // batch ad is ready.
        if (isBatchSplashReady()) {
            return true;
        }
        return splashAd != null && splashAd.isAdReady();
    }
    
    /**
     * 清理开屏广告实例
     */
    public void clearSplashAd() {
        // Detaches the listener, drops the instance and resets the preload bookkeeping.
        // splashCallback and adRequestId are kept; destroy, by contrast, clears the callback but
        // not the time fields.
        if (splashAd != null) {
            splashAd.setAdListener(null);
        }
        splashAd = null;
        lastSplashLoadTime = 0;
        lastSplashPlacementId = "";
    }
    
    /**
     * 展示开屏广告：有预加载实例时为其设置回调，否则新建实例并加载
     * @param activity Activity
     * @param placementId 广告位 ID
     * @return 总是返回 true
     */
    public boolean showSplashAd(android.app.Activity activity, String placementId) {
        Log.i(TAG, "尝试展示开屏广告 (" + "单实例模式" + ")，广告位：" + placementId);

        ATSplashAd ad = getPreloadedSplashAd();
        // A ready preloaded ad only gets fresh listeners here, and this method does not call show.
        // It returns true on both paths, so the result says nothing about whether an ad is
        // displayed.
        if (ad != null && ad.isAdReady()) {
            Log.i(TAG, "使用预加载的广告");
            setupSplashAdCallback(ad);
            return true;
        }

        Log.i(TAG, "没有可用的预加载广告，新加载广告");
        // Unlike preloadSplashAd, this path always uses the application context, even though an
        // Activity is given.
        Context loadContext = activity.getApplicationContext();
        
        // 创建新的广告实例并立即加载
        ATSplashAd newAd = new ATSplashAd(loadContext, placementId, new ATSplashExListener() {
            @Override
            public void onAdLoaded(boolean isTimeout) {
                Log.i(TAG, "新广告加载成功，超时：" + isTimeout);
            }

            @Override
            public void onNoAdError(AdError adError) {
                Log.e(TAG, "新广告加载失败：" + adError.getFullErrorInfo());
            }

            @Override
            public void onAdShow(ATAdInfo entity) {
                Log.i(TAG, "=== 开屏广告展示 (新加载单实例模式) ===");
                Log.i(TAG, "showId: " + entity.getShowId());
                Log.i(TAG, "eCPM: " + entity.getEcpm());
                
                // 避免重复上报：展示由 Activity 层上报
                handleSplashShow(entity);
                if (splashCallback != null) {
                    splashCallback.onAdShow();
                }
            }

            @Override
            public void onAdClick(ATAdInfo entity) {
                Log.i(TAG, "新广告被点击");
                
                // 点击上报（interact_type=5）
                try {
                    String groupId = TakuSDKMgr.getInstance().getGroupId();
                    currentSplashEcpm = entity.getEcpm();
                    AdBehaviorReporter.reportAdBehavior(
                            2, 5, groupId, adRequestId,
                            entity.getRequestId(), entity.getPlacementId(), splashAdNetworkId,
                            currentSplashEcpm,
                            AdTriggerPoint.SPLASH_LOAD.getValue(), false, 0, 0,
                            entity.getShowId());
                } catch (Exception e) {
                    Log.w(TAG, "上报点击失败", e);
                }
                
                if (splashCallback != null) {
                    splashCallback.onAdClicked(entity.getPlacementId());
                }
            }

            @Override
            public void onAdDismiss(ATAdInfo entity, ATSplashAdExtraInfo splashAdExtraInfo) {
                Log.i(TAG, "新广告已关闭");
                
                // 关闭上报（interact_type=4）
                try {
                    String groupId = TakuSDKMgr.getInstance().getGroupId();
                    currentSplashEcpm = entity.getEcpm();
                    AdBehaviorReporter.reportAdBehavior(
                            2, 4, groupId, adRequestId,
                            entity.getRequestId(), entity.getPlacementId(), splashAdNetworkId,
                            currentSplashEcpm,
                            AdTriggerPoint.SPLASH_LOAD.getValue(), false, 0, 0,
                            entity.getShowId());
                } catch (Exception e) {
                    Log.w(TAG, "上报关闭失败", e);
                }
                
                if (splashCallback != null) {
                    splashCallback.onAdDismissed(entity.getPlacementId());
                }
            }

            @Override
            public void onAdLoadTimeout() {
                Log.e(TAG, "新广告加载超时");
            }

            @Override
            public void onDeeplinkCallback(ATAdInfo adInfo, boolean isSuccess) {
            }

            @Override
            public void onDownloadConfirm(Context context, ATAdInfo adInfo, ATNetworkConfirmInfo networkConfirmInfo) {
            }
        }, 5000); // 超时时间 5 秒
        
        // 开始加载
        splashAd = newAd;
        // The field was set just before loadAd, so later getPreloadedSplashAd and isSplashReady
        // calls see this instance while it loads.
        newAd.loadAd();
        return true;
    }
    
    /**
     * 设置开屏广告回调
     */
    private void setupSplashAdCallback(ATSplashAd ad) {
        // Null is ignored. setAdListener replaces the listener given at construction, so from then
        // on only this one receives the instance's events.
        if (ad == null) {
            return;
        }
        
        ad.setAdListener(new ATSplashExListener() {
            // The load, error and timeout callbacks are empty here because the ad passed in is
            // already ready.
            @Override
            public void onAdLoaded(boolean b) {
            }

            @Override
            public void onNoAdError(AdError adError) {
            }

            @Override
            public void onAdShow(ATAdInfo entity) {
                // 避免重复上报：展示由 Activity 层上报
                handleSplashShow(entity);
                if (splashCallback != null) {
                    splashCallback.onAdShow();
                }
            }

            // Click handling matches the other variants: report first inside a try, then forward,
            // so a reporting failure never blocks the callback.
            @Override
            public void onAdClick(ATAdInfo entity) {
                // 点击上报（interact_type=5）
                try {
                    String groupId = TakuSDKMgr.getInstance().getGroupId();
                    currentSplashEcpm = entity.getEcpm();
                    AdBehaviorReporter.reportAdBehavior(
                            2, 5, groupId, adRequestId,
                            entity.getRequestId(), entity.getPlacementId(), splashAdNetworkId,
                            currentSplashEcpm,
                            AdTriggerPoint.SPLASH_LOAD.getValue(), false, 0, 0,
                            entity.getShowId());
                } catch (Exception e) {
                    Log.w(TAG, "上报点击失败", e);
                }
                
                if (splashCallback != null) {
                    splashCallback.onAdClicked(entity.getPlacementId());
                }
            }

            @Override
            public void onAdDismiss(ATAdInfo entity, ATSplashAdExtraInfo splashAdExtraInfo) {
                // 关闭上报（interact_type=4）
                try {
                    String groupId = TakuSDKMgr.getInstance().getGroupId();
                    currentSplashEcpm = entity.getEcpm();
                    AdBehaviorReporter.reportAdBehavior(
                            2, 4, groupId, adRequestId,
                            entity.getRequestId(), entity.getPlacementId(), splashAdNetworkId,
                            currentSplashEcpm,
                            AdTriggerPoint.SPLASH_LOAD.getValue(), false, 0, 0,
                            entity.getShowId());
                } catch (Exception e) {
                    Log.w(TAG, "上报关闭失败", e);
                }
                
                if (splashCallback != null) {
                    splashCallback.onAdDismissed(entity.getPlacementId());
                }
            }

            @Override
            public void onAdLoadTimeout() {
            }

            @Override
            public void onDeeplinkCallback(ATAdInfo adInfo, boolean b) {
            }

            @Override
            public void onDownloadConfirm(Context context, ATAdInfo adInfo, ATNetworkConfirmInfo networkConfirmInfo) {
            }
        });
    }
    
    /**
     * 获取广告请求唯一 ID（用于事件上报的 id 字段）
     * 
     * @return 广告请求 ID，如果没有则返回 null
     */
    public String getAdRequestId() {
        // Null until the first preloadSplashAd call gets as far as creating an instance; each such
        // call then replaces it.
        return adRequestId;
    }

    /**
     * 处理开屏广告展示（Taku 开屏由 Activity 统一上报以避免重复，这里只记录）
     * @param entity 广告信息
     */
    private void handleSplashShow(ATAdInfo entity) {
        // No report is sent from here. Show handling is logging only for all three listener
        // variants, followed by the callback.
        Log.d(TAG, "开屏广告展示 (showId: " + entity.getShowId() + "), 等待 Activity 层上报（避免重复）");
        
        // 打印详细信息用于调试
        Log.i(TAG, "=== handleSplashShow 被调用 ===");
        Log.i(TAG, "showId: " + entity.getShowId());
        Log.i(TAG, "placementId: " + entity.getPlacementId());
        Log.i(TAG, "ecpm: " + entity.getEcpm());
    }
    
    /**
     * 销毁广告
     */
    public void destroy() {
        // Detaches and drops the single instance, then detaches every batch ad and empties all
        // three lists. splashCallback is cleared, while lastSplashLoadTime, lastSplashPlacementId
        // and adRequestId keep their values.
        if (splashAd != null) {
            splashAd.setAdListener(null);
            splashAd = null;
        }
        
        if (splashAdList != null) {
            for (ATSplashAd ad : splashAdList) {
                if (ad != null) {
                    ad.setAdListener(null);
                }
            }
            splashAdList.clear();
            splashLoadedList.clear();
            splashEcpmList.clear();
        }
        
        splashCallback = null;
    }
}
