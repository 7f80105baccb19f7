/*
 * Loads and shows Taku (AnyThink SDK) interstitial ads through one process-wide instance that
 * holds a standalone ad and a growing list of batch ads. The load methods create ATInterstitial
 * objects and attach listeners. Those listeners update the ready flags, the eCPM cache and the
 * showing flag, forward events to the registered callback, and send request, show, click and close
 * reports. showInterstitialAd runs the switch checks, stores the report parameters, then prefers
 * the highest-eCPM ready batch ad and falls back to the single ad. Both paths share the report
 * fields and the showing flag, so the latest show call decides what every later report carries.
 */
package com.priratra.xiniubox.Taku;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.priratra.xiniubox.AdBehaviorReporter;
import com.priratra.xiniubox.AdConfig;
import com.priratra.xiniubox.utils.AdSwitchChecker;
import com.priratra.xiniubox.utils.AdTriggerPoint;
import com.priratra.xiniubox.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Taku 插屏广告管理类
 * 负责插屏广告的加载、展示、回调管理（包括批量加载和 eCPM 排序展示）
 */
public class TakuInterstitialManager {

    private static final String TAG = "TakuInterstitial";
    
    // 批量加载插屏广告配置
    private static final int MAX_INTERSTITIAL_COUNT = 8;  // List 最大容量
    /**
     * Each loadBatchInterstitialAds call creates this many ads. removeLowestEcpmAds also uses it
     * twice: the newest this-many entries are never trimmed, and at most this many are removed.
     * MAX_INTERSTITIAL_COUNT is the size above which trimming starts.
     */
    private static final int LOAD_INTERSTITIAL_COUNT = 4; // 每次加载 4 个

    // 单插屏广告实例
    private ATInterstitial interstitialAd;
    
    // ========== 批量插屏相关 ==========
    private List<ATInterstitial> interstitialAdList = new ArrayList<>();  // 批量插屏广告 List
    /**
     * Parallel to interstitialAdList: index i in the ad, loaded and eCPM lists describes the same
     * ad. Every add, remove and clear in this class touches all three together to keep them in
     * step.
     */
    private List<Boolean> interstitialLoadedList = new ArrayList<>();   // 加载状态跟踪
    private List<Double> interstitialEcpmList = new ArrayList<>();  // 插屏 eCPM 缓存
    /**
     * True from a single-ad load request until that ad's loaded or failed callback. It guards
     * loadInterstitialAd against overlapping requests. Reloads started from the close callback
     * call load() directly and do not set it.
     */
    private boolean loadedInter = false;  // 插屏是否正在加载
    private boolean isCombiningInterstitial = false;  // 是否组合插屏配置
    /**
     * Overwritten on every show by handleInterstitialShow, in both paths. Click and close reports
     * reuse it, so they carry the eCPM of the most recently shown ad.
     */
    private double currentInterstitialEcpm = 0;  // 当前展示的插屏 eCPM
    /**
     * Holds the network name string of the last shown ad, not a numeric id. It is shared by all
     * later click and close reports.
     */
    private String interstitialAdNetworkId = "";  // 当前展示的插屏广告网络 ID
    private double lastInterstitialEcpm = 0;  // 最后展示的插屏 eCPM
    /**
     * May be null; every use checks it first. The single ad and all batch ads forward their events
     * to this same callback.
     */
    private TakuSDKMgr.InterstitialCallback interstitialCallback;

    // ========== 上报参数 ==========
    private AdTriggerPoint triggerPoint;  // 展示广告触发点
    /**
     * Set by each show call. Besides feeding the reports, a true value makes loadInterstitialAd
     * request a new load even when the single ad is already ready.
     */
    private boolean isPreAd;              // 是否为预加载广告
    private int preAdCount = 0;           // 预加载广告数量（传入）
    private int preAdStatus = 0;          // 预加载广告状态（传入）
    /**
     * Regenerated whenever loadInterstitialAd gets past its guards, and on every
     * loadBatchInterstitialAds call. All reports read the current value, so an ad loaded earlier
     * but shown after a newer load call reports the newer id.
     */
    private String adRequestId; // 当前广告request ID (每次加载时生成)
    private String groupId;
    
    // 展示状态
    private boolean isAdCurrentlyShowing = false;

    /**
     * 防重点击：记录当前插屏广告是否已上报点击
     */
    private boolean hasReportedClick = false;
    
    /**
     * Private, so the only instance comes from Holder.
     */
    private TakuInterstitialManager() {
    }
    
    /**
     * The JVM initializes this nested class once, on the first getInstance call, which makes the
     * singleton lazy without explicit locking.
     */
    private static class Holder {
        private static final TakuInterstitialManager INSTANCE = new TakuInterstitialManager();
    }
    
    public static TakuInterstitialManager getInstance() {
        return Holder.INSTANCE;
    }
    
    /**
     * 设置插屏广告回调
     */
    public void setInterstitialCallback(TakuSDKMgr.InterstitialCallback callback) {
        // Replaces any earlier callback; only one receiver is kept at a time.
        this.interstitialCallback = callback;
    }
    
    /**
     * 预加载插屏广告
     */
    public void loadInterstitialAd(Context context, String adUnitId) {
        // Returns without a new request id while a single-ad load is still pending.
        if (loadedInter) {
            Log.d(TAG, "广告正在加载中，跳过本次请求");
            return;
        }
        
        // Skips loading when the ad is ready, unless the last show call marked the ad as
        // preloaded.
        if (interstitialAd != null && interstitialAd.isAdReady() && !isPreAd) {
            Log.d(TAG, "广告已 Ready，跳过加载");
            return;
        }
        
        // Set before load(), so a second call made before the SDK answers is rejected. Until the
        // loaded or failed callback, or destroy, resets it, every later call returns early.
        loadedInter = true;
                // 生成新的广告request ID，准备新一轮广告加载
        adRequestId = Tools.generateGroupId();
        
        // The ATInterstitial is created once and reused. Once it exists, the context and adUnitId
        // passed to later calls are ignored.
        if (interstitialAd == null) {
            interstitialAd = new ATInterstitial(context, adUnitId);
        }
        
        // Each call installs a fresh listener that replaces the previous one. The listener reads
        // only fields, so replacing it keeps behavior the same.
        interstitialAd.setAdListener(new ATInterstitialListener() {
            @Override
            public void onInterstitialAdLoaded() {
                Log.i(TAG, "插屏广告加载成功");
                // Besides destroy, clearing here or in the failure callback is the only way
                // loadedInter becomes false again.
                loadedInter = false;
                
                if (interstitialCallback != null) {
                    interstitialCallback.onAdLoaded();
                }
                
            }
            
            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                Log.e(TAG, "插屏广告加载失败：" + adError.getFullErrorInfo());
                isCombiningInterstitial = false;
                loadedInter = false;
                
                if (interstitialCallback != null) {
                    interstitialCallback.onAdLoadFailed(adError.getCode() + "", adError.getFullErrorInfo());
                }
            }
            
            @Override
            public void onInterstitialAdClicked(ATAdInfo adInfo) {
                Log.i(TAG, "插屏广告被点击");
                
                // 防重上报：每次展示最多上报一次点击
                if (hasReportedClick) {
                    Log.w(TAG, "点击已上报，忽略本次点击");
                    return;
                }
                // The flag is set before the callback and report run. A second click event during
                // the same display is therefore dropped until onInterstitialAdShow clears it.
                hasReportedClick = true;
                
                if (interstitialCallback != null) {
                    interstitialCallback.onAdClicked(adInfo.getPlacementId());
                }
                
                // 上报点击
                reportClickBehavior(adInfo);
            }
            
            @Override
            public void onInterstitialAdShow(ATAdInfo adInfo) {
                Log.i(TAG, "插屏广告开始展示");
                
                // 处理展示上报
                handleInterstitialShow(adInfo);
                
                // 标记广告正在展示
                isAdCurrentlyShowing = true;
                // 重置点击标记，确保每个新展示都能正常上报点击
                hasReportedClick = false;
                
                if (interstitialCallback != null) {
                    interstitialCallback.onAdShow(adInfo.getPlacementId());
                }
            }
            
            @Override
            public void onInterstitialAdClose(ATAdInfo adInfo) {
                Log.i(TAG, "插屏广告被关闭");
                
                // 标记广告已关闭
                isAdCurrentlyShowing = false;
                
                // The close is reported before the reload, so the report still uses the fields of
                // the ad that was just closed.
                reportCloseBehavior(adInfo);
                
                // 关闭后重新加载
                if (interstitialAd != null) {
                    // This reload calls load() directly, bypassing the loadedInter guard and
                    // adRequestId regeneration. The next show of this ad reports whatever request
                    // id is current by then.
                    interstitialAd.load();
                }
                
                if (interstitialCallback != null) {
                    interstitialCallback.onAdClosed(adInfo.getPlacementId());
                }
            }
            
            @Override
            public void onInterstitialAdVideoStart(ATAdInfo adInfo) {
                Log.v(TAG, "插屏视频开始");
            }
            
            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo adInfo) {
                Log.v(TAG, "插屏视频结束");
            }
            
            @Override
            public void onInterstitialAdVideoError(AdError adError) {
                Log.w(TAG, "插屏视频错误：" + adError.getDesc());
            }
        });
        
        // load() is called only after the listener is attached, so the loaded and failed callbacks
        // reach this manager.
        interstitialAd.load();
    }
    
    /**
     * 批量加载插屏广告
     * List 最多容纳 8 个广告，每次加载 4 个
     * @param context Context
     * @param adUnitId 广告位 ID
     */
    public void loadBatchInterstitialAds(Context context, String adUnitId) {
        Log.i(TAG, "开始批量加载插屏广告，List 最大容量：" + MAX_INTERSTITIAL_COUNT + ", 每次加载：" + LOAD_INTERSTITIAL_COUNT);

        // One request id is shared by the whole batch. It also replaces the id used by the single
        // ad's later reports.
        adRequestId = Tools.generateGroupId();
        
        // 加载 LOAD_INTERSTITIAL_COUNT 个广告（每次加载 4 个）
        for (int i = 0; i < LOAD_INTERSTITIAL_COUNT; i++) {
            try {
                // A constructor or setup exception is logged and that iteration is skipped. In
                // that case a batch adds fewer than four ads, and the three lists stay equal in
                // length because the adds come last.
                final ATInterstitial newAd = new ATInterstitial(context, adUnitId);
                // The index is taken before this ad is added, so it is the slot the ad will
                // occupy. It is only used in log messages. Callbacks look up the ad's current
                // slot in the list, because removeLowestEcpmAds can shift entries.
                final int index = interstitialAdList.size();  // 使用当前 List 大小作为索引
                
                newAd.setAdListener(new ATInterstitialListener() {
                    @Override
                    public void onInterstitialAdLoaded() {
                        Log.i(TAG, "新广告 " + index + " 加载成功");
                        
                        // indexOf returns -1 for an ad that was trimmed away or not yet added. The
                        // range check then skips the update.
                        final int pos = interstitialAdList.indexOf(newAd);
                        if (pos >= 0 && pos < interstitialLoadedList.size()) {
                            interstitialLoadedList.set(pos, true);
                        }
                        
                        try {
                            // eCPM is read from the SDK's top ad info at load time and cached by
                            // position. An exception here is caught so that checkAllAdsLoaded
                            // still runs.
                            ATAdInfo topAd = newAd.checkAdStatus().getATTopAdInfo();
                            if (topAd != null) {
                                double ecpm = topAd.getEcpm();
                                if (pos >= 0 && pos < interstitialEcpmList.size()) {
                                    interstitialEcpmList.set(pos, ecpm);
                                }
                                Log.d(TAG, "广告 " + index + " eCPM: " + ecpm);
                            }
                        } catch (Exception e) {
                            Log.w(TAG, "获取广告 " + index + " eCPM 失败", e);
                        }
                        
                        // Only logs. Because the failure callback records false, one failed ad
                        // keeps this from ever logging completion.
                        checkAllAdsLoaded();
                    }
                    
                    @Override
                    public void onInterstitialAdLoadFail(AdError adError) {
                        Log.e(TAG, "新广告 " + index + " 加载失败：" + adError.getFullErrorInfo());
                        // A failed ad stays in the list with its cached eCPM still at the 0.0
                        // default. That makes it among the first picked when removeLowestEcpmAds
                        // sorts ascending.
                        int pos = interstitialAdList.indexOf(newAd);
                        if (pos >= 0 && pos < interstitialLoadedList.size()) {
                            interstitialLoadedList.set(pos, false);
                        }
                    }
                    
                    @Override
                    public void onInterstitialAdClicked(ATAdInfo adInfo) {
                        // Batch ads have no per-display click flag, so every click event is
                        // forwarded and reported.
                        Log.i(TAG, "新广告 " + index + " 被点击");
                        
                        if (interstitialCallback != null) {
                            interstitialCallback.onAdClicked(adInfo.getPlacementId());
                        }
                        
                        // 上报点击
                        reportClickBehavior(adInfo);
                    }
                    
                    @Override
                    public void onInterstitialAdShow(ATAdInfo adInfo) {
                        Log.i(TAG, "新广告 " + index + " 开始展示，eCPM: " + adInfo.getEcpm());
                        
                        // 处理展示上报
                        handleInterstitialShow(adInfo);
                        // Shared with the single-ad path. While any ad is on screen, both show
                        // methods refuse to show another.
                        isAdCurrentlyShowing = true;
                        
                        if (interstitialCallback != null) {
                            interstitialCallback.onAdShow(adInfo.getPlacementId());
                        }
                    }
                    
                    @Override
                    public void onInterstitialAdClose(ATAdInfo adInfo) {
                        Log.i(TAG, "新广告 " + index + " 被关闭");
                        isAdCurrentlyShowing = false;
                        
                        reportCloseBehavior(adInfo);
                        
                        // An ad dropped by removeLowestEcpmAds is not reloaded. Removal also
                        // detaches its listener.
                        if (interstitialAdList.contains(newAd)) {
                            // The ad is reloaded through newAd, so shifts in the list from
                            // removals do not change which ad is reloaded.
                            newAd.load();
                        }
                        
                        if (interstitialCallback != null) {
                            interstitialCallback.onAdClosed(adInfo.getPlacementId());
                        }
                    }
                    
                    @Override
                    public void onInterstitialAdVideoStart(ATAdInfo adInfo) {}
                    
                    @Override
                    public void onInterstitialAdVideoEnd(ATAdInfo adInfo) {}
                    
                    @Override
                    public void onInterstitialAdVideoError(AdError adError) {}
                });
                
                // load() is called before the ad is added to the list. A load callback that fires
                // before the add does not find the ad in the list, so the loaded-flag and eCPM
                // updates for that ad are skipped.
                newAd.load();
                // The ad and its loaded flag (false) and eCPM (0.0) are appended together, keeping
                // the three lists parallel.
                interstitialAdList.add(newAd);
                interstitialLoadedList.add(false);
                interstitialEcpmList.add(0.0);
                
                Log.d(TAG, "新广告 " + i + " 开始加载，当前 List 大小：" + interstitialAdList.size());
                
            } catch (Exception e) {
                Log.e(TAG, "创建新广告 " + i + " 失败", e);
            }
        }
        
        // 检查是否超过最大容量，如有需要删除 eCPM 最低的最多 4 个
        if (interstitialAdList.size() > MAX_INTERSTITIAL_COUNT) {
            // Example: the first call leaves 4 ads and the second 8; the third makes 12, which is
            // more than 8. At that point, 4 of the 8 older ads are trimmed, bringing the list back
            // to 8.
            removeLowestEcpmAds();
        }
    }
    
    /**
     * 展示插屏广告（eCPM 比价逻辑）
     * @param activity Activity
     * @param point 触发点
     * @return 是否成功展示
     */
    public boolean showInterstitialAd(Activity activity, AdTriggerPoint point) {
        // Defaults: not preloaded, with both preload counters at 0.
        return showInterstitialAd(activity, point, false, 0, 0);
    }
    
    /**
     * 展示插屏广告（支持预加载参数）
     * @param activity Activity
     * @param point 触发点
     * @param isPreloaded 是否为预加载广告
     * @param preLoadShowNum 预加载广告展示个数（默认0）
     * @param preLoadAdHave 预加载广告是否存在（默认0）
     * @return 是否成功展示
     */
    public boolean showInterstitialAd(Activity activity, AdTriggerPoint point, boolean isPreloaded, int preLoadShowNum, int preLoadAdHave) {
        // INTER_MAIN 和 INTER_OUT 以外的触发点需检查插屏开关
        if (point != com.priratra.xiniubox.utils.AdTriggerPoint.INTER_MAIN
                && point != com.priratra.xiniubox.utils.AdTriggerPoint.INTER_OUT) {
            // INTER_MAIN and INTER_OUT skip this check. The batch path still checks again:
            // INTER_OUT goes through canShowInterstitial there, and if that refuses, the single ad
            // is tried next.
            if (!AdSwitchChecker.canShowInterstitial(activity, true)) {
                Log.d(TAG, "插屏广告开关检查未通过");
                return false;
            }
        }
        
        // 如果当前已有广告正在展示，跳过本次展示请求
        if (isAdCurrentlyShowing) {
            Log.d(TAG, "当前已有广告正在展示，跳过插屏广告");
            return false;
        }
        
        // 保存上报参数
        this.triggerPoint = point;
        // Stored before any show call, so the request, show, click and close reports triggered by
        // the upcoming ad's callbacks use these values.
        this.isPreAd = isPreloaded;
        this.preAdCount = preLoadShowNum;
        this.preAdStatus = preLoadAdHave;
        
        // 检查批量插屏是否准备好
        if (isBatchInterstitialReady()) {
            Log.d(TAG, "使用批量广告方式展示");
            // Batch ads take priority over the single ad whenever any of them is ready. The batch
            // method checks the switches again; if it shows nothing, the single ad is tried next.
            if (showBatchInterstitialAd(activity, point, isPreloaded, preLoadShowNum, preLoadAdHave)) {
                return true;
            }
        }
        
        // 检查单插屏是否准备好
        if (interstitialAd != null && interstitialAd.isAdReady()) {
            Log.d(TAG, "使用单广告方式展示");
            // Returns true as soon as show is requested. The actual display is signalled later
            // through onInterstitialAdShow.
            interstitialAd.show(activity);
            return true;
        }
        
        Log.w(TAG, "没有可用的插屏广告");
        return false;
    }
    
    /**
     * 展示批量插屏广告（eCPM 比价逻辑，支持预加载参数）
     * @param activity Activity
     * @param point 触发点
     * @param isPreloaded 是否为预加载广告
     * @param preLoadShowNum 预加载广告展示个数（默认0）
     * @param preLoadAdHave 预加载广告是否存在（默认0）
     * @return 是否成功展示
     */
    public boolean showBatchInterstitialAd(Activity activity, AdTriggerPoint point, boolean isPreloaded, int preLoadShowNum, int preLoadAdHave) {
        // INTER_MAIN is gated by the combined-interstitial switch instead of the general
        // interstitial switch.
        if (point == com.priratra.xiniubox.utils.AdTriggerPoint.INTER_MAIN) {
            // 首页触发点：检查组合插屏开关
            if (!AdConfig.isCombineInterstitialEnabled()) {
                Log.d(TAG, "内置模式：组合插屏开关已关闭");
                return false;
            }
        } else {
            // 其他触发点：检查插屏开关
            if (!AdSwitchChecker.canShowInterstitial(activity, true)) {
                Log.d(TAG, "插屏广告开关检查未通过");
                return false;
            }
        }
        
        // 如果当前已有广告正在展示，跳过本次展示请求
        if (isAdCurrentlyShowing) {
            Log.d(TAG, "当前已有广告正在展示");
            return false;
        }
        
        // 检查批量插屏广告 List 是否已初始化且有可用广告
        if (interstitialAdList == null || interstitialAdList.isEmpty()) {
            Log.w(TAG, "批量广告 List 未初始化或为空");
            return false;
        }
        
        // 保存上报参数
        this.triggerPoint = point;
        this.isPreAd = isPreloaded;
        this.preAdCount = preLoadShowNum;
        this.preAdStatus = preLoadAdHave;
        
        // eCPM 比价逻辑：选择最高 eCPM 且可用的广告
        int bestAdIndex = -1;
        // Starting at -1 means any ad with a real eCPM of 0 or more beats the start value. With
        // strict >, ties keep the earlier index.
        double bestEcpm = -1;
        
        Log.i(TAG, "========== 开始选择最高 eCPM 广告 ==========");
        
        // eCPM is read live through checkAdStatus here; the cached interstitialEcpmList is not
        // consulted.
        for (int i = 0; i < interstitialAdList.size(); i++) {
            ATInterstitial ad = interstitialAdList.get(i);
            
            // 检查广告是否准备好
            if (ad == null || !ad.isAdReady()) {
                continue;
            }
            
            try {
                // 获取广告的 eCPM
                ATAdInfo topAd = ad.checkAdStatus().getATTopAdInfo();
                
                if (topAd == null) {
                    // A ready ad with no top info is taken only as a placeholder, and bestEcpm
                    // stays -1. Example: ad 0 has no info, so bestAdIndex becomes 0; ad 1 reports
                    // 2.0, which is more than -1, so ad 1 wins.
                    if (bestAdIndex == -1) {
                        bestAdIndex = i;
                    }
                    continue;
                }
                
                double currentEcpm = topAd.getEcpm();
                Log.d(TAG, "广告 " + i + " 可用，eCPM: " + currentEcpm);
                
                // 如果当前广告的 eCPM 更高，则选择它
                if (currentEcpm > bestEcpm) {
                    bestEcpm = currentEcpm;
                    bestAdIndex = i;
                    Log.d(TAG, "暂时选择广告 " + i + " (当前最高)");
                }
                
            } catch (Exception e) {
                Log.w(TAG, "获取广告 " + i + " 的 eCPM 失败", e);
                // Same placeholder rule as above: a ready ad whose eCPM lookup throws is chosen
                // only if nothing was picked before it. Any later ad with a known eCPM displaces
                // it.
                if (bestAdIndex == -1) {
                    bestAdIndex = i;
                }
            }
        }
        
        // 展示最高 eCPM 的广告
        if (bestAdIndex >= 0) {
            Log.i(TAG, "最终选择：广告 " + bestAdIndex + " (eCPM: " + bestEcpm + ")");
            // The shown ad stays in the list. Its close callback reloads it in place.
            interstitialAdList.get(bestAdIndex).show(activity);
            return true;
        } else {
            Log.w(TAG, "没有可用的批量广告");
            return false;
        }
    }
    
    /**
     * 检查插屏广告是否准备好
     * @return 是否准备好
     */
    public boolean isInterstitialAdReady() {
        // 首先检查批量广告
        if (isBatchInterstitialReady()) {
            // Batch ads are checked first, matching the order showInterstitialAd uses.
            return true;
        }
        // 回退到单广告检查
        return interstitialAd != null && interstitialAd.isAdReady();
    }
    
    /**
     * 检查批量插屏广告是否准备好
     * @return 是否准备好
     */
    public boolean isBatchInterstitialReady() {
        if (interstitialAdList == null || interstitialAdList.isEmpty()) {
            return false;
        }
        
        // 只要有一个广告准备好就返回 true
        for (ATInterstitial ad : interstitialAdList) {
            // Null entries are skipped. One ready ad is enough to return true.
            if (ad != null && ad.isAdReady()) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * 删除 eCPM 最低的最多 4 个广告
     */
    private void removeLowestEcpmAds() {
        // Guard for direct calls; loadBatchInterstitialAds only calls this when the size is above
        // the maximum.
        if (interstitialAdList.size() <= MAX_INTERSTITIAL_COUNT) {
            return;
        }
        
        // 创建临时列表用于排序，包含 index 和 eCPM
        List<AdEcpmPair> pairs = new ArrayList<>();
        // The batch just added at the end of the list is not a removal candidate.
        for (int i = 0; i < interstitialAdList.size() - LOAD_INTERSTITIAL_COUNT; i++) {
            // Only the entries before the newest batch are candidates. Example: with 12 ads,
            // indices 0 to 7 are paired. A missing cache entry counts as eCPM 0.
            double ecpm = i < interstitialEcpmList.size() ? interstitialEcpmList.get(i) : 0;
            pairs.add(new AdEcpmPair(i, ecpm));
        }
        
        // 按 eCPM 升序排序（最低的在前）
        Collections.sort(pairs, new Comparator<AdEcpmPair>() {
            @Override
            public int compare(AdEcpmPair p1, AdEcpmPair p2) {
                return Double.compare(p1.ecpm, p2.ecpm);
            }
        });
        
        // 删除 eCPM 最低的最多 4 个
        int deleteCount = Math.min(LOAD_INTERSTITIAL_COUNT, interstitialAdList.size() - MAX_INTERSTITIAL_COUNT);
        // deleteCount example: a size of 12 gives min(4, 12 - 8) = 4. If one construction failed
        // and the size is 11, it gives min(4, 3) = 3.
        Log.i(TAG, "准备移除 " + deleteCount + " 个低 eCPM 广告");
        
        // 按 index 降序删除，避免删除后后续索引错位
        List<AdEcpmPair> toRemove = new ArrayList<>(pairs.subList(0, deleteCount));
        // Example: removing indices 5 and 2 in that order leaves index 2 pointing at the same ad.
        // Removing 2 first would shift the ad at 5 to index 4.
        Collections.sort(toRemove, new Comparator<AdEcpmPair>() {
            @Override
            public int compare(AdEcpmPair p1, AdEcpmPair p2) {
                return Integer.compare(p2.index, p1.index);
            }
        });
        
        for (AdEcpmPair pair : toRemove) {
            int originalIndex = pair.index;
            Log.d(TAG, "移除广告 " + originalIndex + " (eCPM: " + pair.ecpm + ")");
            
            // 清理广告资源
            if (originalIndex < interstitialAdList.size()) {
                ATInterstitial ad = interstitialAdList.get(originalIndex);
                if (ad != null) {
                    // The listener is detached before the ad is dropped, so this manager stops
                    // receiving its events.
                    ad.setAdListener(null);
                }
                interstitialAdList.remove(originalIndex);
                
                if (originalIndex < interstitialLoadedList.size()) {
                    interstitialLoadedList.remove(originalIndex);
                }
                if (originalIndex < interstitialEcpmList.size()) {
                    interstitialEcpmList.remove(originalIndex);
                }
            }
        }
        
        Log.i(TAG, "移除完成，当前 List 大小：" + interstitialAdList.size());
    }
    
    /**
     * 用于存储 index-eCPM 配对的辅助内部类
     */
    private static class AdEcpmPair {
        /**
         * Position in interstitialAdList at the moment the pairs were built, before any removal.
         */
        int index;
        double ecpm;
        
        AdEcpmPair(int index, double ecpm) {
            this.index = index;
            this.ecpm = ecpm;
        }
    }
    

    
    /**
     * 检查是否正在展示广告
     * @return 是否正在展示广告
     */
    public boolean isShowingAd() {
        return isAdCurrentlyShowing;
    }
    
    /**
     * 获取当前广告request ID
     * @return 当前request ID
     */
    public String getAdRequestId() {
        // Holds the id from the latest load call, or null before any load.
        return adRequestId;
    }
    
    /**
     * 处理插屏广告展示事件，上报展示数据
     */
    private void handleInterstitialShow(ATAdInfo adInfo) {
        try {
            // The group id is read once and captured, so the delayed SHOW report sends the same
            // value as the REQUEST report.
            TakuSDKMgr takuSDKMgr = TakuSDKMgr.getInstance();
            final String currentGroupId = takuSDKMgr.getGroupId();
            
            // These three fields are overwritten on every show from either path. The click and
            // close reports read them later.
            this.currentInterstitialEcpm = adInfo.getEcpm();
            this.lastInterstitialEcpm = this.currentInterstitialEcpm;
            this.interstitialAdNetworkId = adInfo.getNetworkName() + "";
            
            // 1. 上报 REQUEST 事件
            AdBehaviorReporter.reportAdBehavior(
                    4,
                    1, // request
                    currentGroupId,
                    this.adRequestId,
                    adInfo.getRequestId(),
                    adInfo.getPlacementId(),
                    this.interstitialAdNetworkId,
                    this.currentInterstitialEcpm,
                    this.triggerPoint.getValue(),
                    this.isPreAd,
                    this.preAdCount,
                    this.preAdStatus,
                    adInfo.getShowId()
            );
            
            // 2. 使用 Handler 延时 50ms 上报 SHOW 事件
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                // Runs on the main looper 50 ms later. Apart from currentGroupId and adInfo, it
                // reads the fields at run time, so another show inside that window changes what
                // this report sends.
                @Override
                public void run() {
                    try {
                        // Any exception, including one from a null triggerPoint when no show call
                        // has set it, is caught and logged instead of crashing the main thread.
                        AdBehaviorReporter.reportAdBehavior(
                                4,
                                2, // show
                                currentGroupId,
                                adRequestId,
                                adInfo.getRequestId(),
                                adInfo.getPlacementId(),
                                interstitialAdNetworkId,
                                currentInterstitialEcpm,
                                triggerPoint.getValue(),
                                isPreAd,
                                preAdCount,
                                preAdStatus,
                                adInfo.getShowId()
                        );
                        Log.i(TAG, "SHOW 上报完成（延时 500ms）");
                    } catch (Exception e) {
                        Log.w(TAG, "上报 SHOW 失败", e);
                    }
                }
            }, 50);
            
            Log.i(TAG, "REQUEST 上报完成，SHOW 延迟 500ms 上报");
        } catch (Exception e) {
            Log.w(TAG, "上报展示失败", e);
        }
    }
    
    /**
     * 上报插屏广告点击
     */
    private void reportClickBehavior(ATAdInfo adInfo) {
        try {
            TakuSDKMgr takuSDKMgr = TakuSDKMgr.getInstance();
            // Unlike the show report, the group id is read fresh at the moment of the click.
            String groupId = takuSDKMgr.getGroupId();
            
            AdBehaviorReporter.reportAdBehavior(
                    4,
                    5, // click
                    groupId,
                    this.adRequestId,
                    adInfo.getRequestId(),
                    adInfo.getPlacementId(),
                    this.interstitialAdNetworkId,
                    this.currentInterstitialEcpm,
                    this.triggerPoint.getValue(),
                    this.isPreAd,
                    this.preAdCount,
                    this.preAdStatus,
                    adInfo.getShowId()
            );
        } catch (Exception e) {
            Log.w(TAG, "上报点击失败", e);
        }
    }
    
    /**
     * 上报插屏广告关闭
     */
    private void reportCloseBehavior(ATAdInfo adInfo) {
        try {
            TakuSDKMgr takuSDKMgr = TakuSDKMgr.getInstance();
            // The close is reported with the fields of the last shown ad; reloading happens
            // afterwards in the listener.
            String groupId = takuSDKMgr.getGroupId();
            
            AdBehaviorReporter.reportAdBehavior(
                    4,
                    4, // close
                    groupId,
                    this.adRequestId,
                    adInfo.getRequestId(),
                    adInfo.getPlacementId(),
                    this.interstitialAdNetworkId,
                    this.currentInterstitialEcpm,
                    this.triggerPoint.getValue(),
                    this.isPreAd,
                    this.preAdCount,
                    this.preAdStatus,
                    adInfo.getShowId()
            );
        } catch (Exception e) {
            Log.w(TAG, "上报关闭失败", e);
        }
    }
    
    /**
     * 检查所有广告是否加载完成
     */
    private void checkAllAdsLoaded() {
        // Returns on the first false entry. An empty list is treated as fully loaded and logs
        // completion.
        for (Boolean loaded : interstitialLoadedList) {
            if (!loaded) {
                return;
            }
        }
        Log.i(TAG, "所有批量广告加载完成");
    }
    
    /**
     * 销毁资源
     */
    public void destroy() {
        // 清理单广告
        if (interstitialAd != null) {
            // The listener is detached before the reference is dropped, so this manager stops
            // receiving the ad's events. The next loadInterstitialAd call creates a new
            // ATInterstitial.
            interstitialAd.setAdListener(null);
            interstitialAd = null;
        }
        
        // 清理批量广告 List
        if (interstitialAdList != null) {
            for (ATInterstitial ad : interstitialAdList) {
                if (ad != null) {
                    ad.setAdListener(null);
                }
            }
            // All three parallel lists are cleared together, so they stay the same length.
            interstitialAdList.clear();
            interstitialLoadedList.clear();
            interstitialEcpmList.clear();
        }
        
        // 清空标志位
        loadedInter = false;
        isAdCurrentlyShowing = false;
        // After destroy, the caller must register the callback again. The report fields and
        // adRequestId are not reset here.
        interstitialCallback = null;
    }
}
