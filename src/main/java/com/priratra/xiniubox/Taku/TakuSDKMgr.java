/*
 * Acts as one entry point for the app's ad code. It initializes the ad SDK once, then forwards
 * loading, showing, readiness checks and teardown for reward video, interstitial, splash, banner
 * and native ads to five per-type managers, each fetched as a singleton in the constructor. The
 * only work done here is getBannerRefreshInterval: on a background thread it calls a remote
 * mediation-strategy API, signs the request with generateSignature and getMD5, and reports the
 * first positive auto-refresh interval, or 30 seconds. Shared state is the init flag, a group id
 * made once per instance, and the manager references; destroy tears down every manager and clears
 * the flag so initSDK can run again.
 */
package com.priratra.xiniubox.Taku;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATSDK;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.splashad.api.ATSplashAd;
import com.priratra.xiniubox.utils.AdTriggerPoint;
import com.priratra.xiniubox.utils.Tools;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * TAKU SDK 管理器
 *
 * 功能：
 * - SDK 初始化
 * - 激励视频广告加载与展示
 * - 插屏广告加载与展示
 * - 开屏广告加载与展示
 * - 横幅广告加载与展示
 * - 原生广告加载与展示
 * - 广告类型获取和状态查询
 */
public class TakuSDKMgr {
    /**
     * Log tag shared by every message in this class, including those from the background
     * refresh-interval thread.
     */
    private static final String TAG = "TakuSDKMgr";

    // SDK 状态
    private boolean isSdkInited = false;
    /**
     * Generated once when the singleton is built and never reassigned, so every caller of
     * getGroupId sees the same value for the life of the process; destroy does not regenerate it.
     */
    private String groupid = Tools.generateGroupId();    // 流水号
    // 各类型广告管理器
    private final TakuRewardVideoManager rewardVideoManager;
    /**
     * Like the other manager fields, this holds the manager's own singleton, so the instance seen
     * here is the one any other code gets from that manager's getInstance.
     */
    private final TakuInterstitialManager interstitialManager;
    private final TakuSplashManager splashManager;
    private final TakuBannerManager bannerManager;
    private final TakuNativeManager nativeManager;
    
    // 静态内部类实现单例模式
    private static class Holder {
        /**
         * The JVM initializes Holder only on the first getInstance call and does so under its
         * class-init lock, so the instance is built lazily and exactly once without explicit
         * synchronization.
         */
        private static final TakuSDKMgr INSTANCE = new TakuSDKMgr();
    }
    
    // 私有构造函数
    private TakuSDKMgr() {
        // All five managers are resolved eagerly here, so building this singleton also builds each
        // manager singleton that does not exist yet.
        rewardVideoManager = TakuRewardVideoManager.getInstance();
        interstitialManager = TakuInterstitialManager.getInstance();
        splashManager = TakuSplashManager.getInstance();
        bannerManager = TakuBannerManager.getInstance();
        nativeManager = TakuNativeManager.getInstance();
    }
    
    /**
     * Returns the same instance on every call; the first call triggers Holder's class
     * initialization and thereby the constructor.
     */
    public static TakuSDKMgr getInstance() {
        return Holder.INSTANCE;
    }
    
    // ==================== SDK 初始化 ====================
    
    /**
     * 初始化 TAKU SDK
     * @param context 上下文
     */
    public void initSDK(Context context) {
        // Calls context.getClass(), so a null context throws here, before the init guard or the
        // try block.
        Log.i(TAG, ">>> [initSDK] \u88ab\u8c03\u7528\uff0cContext: " + context.getClass().getSimpleName());
        
        // Repeat calls after a successful init return without touching the SDK again; after
        // destroy the flag is false and the full init runs again.
        if (isSdkInited) {
            Log.d(TAG, "SDK \u5df2\u521d\u59cb\u5316\uff0c\u8df3\u8fc7");
            return;
        }
        
        // Any exception from reading the ids or from ATSDK.init is caught and logged, which leaves
        // isSdkInited false so a later call can retry.
        try {
            // 从配置获取 SDK 参数
            String appId = PlacementIdUtil.getAppId(context);
            // Both ids come from PlacementIdUtil and are passed unchanged to ATSDK.init.
            String appKey = PlacementIdUtil.getAppKey(context);
            
            // 启用 SDK 日志（调试用）
            ATSDK.setNetworkLogDebug(true);
            
            // 初始化 TAKU SDK
            ATSDK.init(context, appId, appKey);
            
            // Set only after ATSDK.init returns normally, so the flag never reports success for a
            // call that threw.
            isSdkInited = true;
            Log.i(TAG, ">>> ATSDK \u521d\u59cb\u5316\u5b8c\u6210\uff1aAppID=" + appId);
            
        } catch (Exception e) {
            Log.e(TAG, "SDK \u521d\u59cb\u5316\u5f02\u5e38", e);
        }
    }
    
    /**
     * Reflects only this class's flag; it is true after a successful initSDK and false again after
     * destroy.
     */
    public boolean isInitialized() {
        return isSdkInited;
    }
    
    /**
     * 获取流水号
     */
    public String getGroupId() {

        // Returns the value fixed at construction, never a fresh one.
        return groupid;
    }
    
    // ==================== 广告类型获取与状态查询 ====================
    
    /**
     * 获取插屏广告的 request ID
     * @return aitReqId 
     */
    public String getAdRequestId() {
        // Same as calling the typed overload with "interstitial".
        return interstitialManager.getAdRequestId();
    }
    
    /**
     * 获取指定类型广告的 aitReqId，未知类型时返回插屏广告的 aitReqId
     * @param adTypeString 广告类型（如 "interstitial"）
     */
    public String getAdRequestId(String adTypeString) {
        // Matching ignores case, so "Banner" becomes "banner" and routes to the banner manager; a
        // null argument throws NullPointerException here.
        String type = adTypeString.toLowerCase();
        
        switch (type) {
            case "reward": return rewardVideoManager.getAdRequestId();
            case "interstitial": return interstitialManager.getAdRequestId();
            case "splash": return splashManager.getAdRequestId();
            case "banner": return bannerManager.getAdRequestId();
            case "native": return nativeManager.getAdRequestId();
            // Unknown types such as "rewarded" or "" do not fail; they fall back to the
            // interstitial manager's id.
            default: 
                return interstitialManager.getAdRequestId();
        }
    }
    
    // ==================== 激励视频广告 ====================
    
    /**
     * 设置激励视频回调
     * （委托给 TakuRewardVideoManager）
     */
    public void setRewardVideoCallback(RewardVideoCallback callback) {
        // Each method in the reward video section passes its arguments straight to the reward
        // video manager and returns its result unchanged; no init check is made here.
        rewardVideoManager.setRewardVideoCallback(callback);
    }
    
    /**
     * 加载激励视频广告（单个）
     * （委托给 TakuRewardVideoManager）
     */
    public void loadRewardVideoAd(Context context, String placementId) {
        rewardVideoManager.loadRewardVideoAd(context, placementId);
    }
    
    /**
     * 批量加载激励视频广告
     * （委托给 TakuRewardVideoManager）
     */
    public void loadBatchRewardVideoAds(Context context, String placementId) {
        rewardVideoManager.loadBatchRewardVideoAds(context, placementId);
    }
    
    /**
     * 展示激励视频广告
     * （委托给 TakuRewardVideoManager）
     */
    public boolean showRewardVideoAd(Activity activity, AdTriggerPoint triggerPoint) {
        return rewardVideoManager.showRewardVideoAd(activity, triggerPoint);
    }
    
    /**
     * 展示激励视频广告（带展示控制参数）
     * （委托给 TakuRewardVideoManager）
     */
    public boolean showRewardVideoAd(Activity activity, AdTriggerPoint triggerPoint,
                                     boolean useZeroActiveFilter, int maxShowPerPlacement, int maxTotalShow) {
        // The filter flag and the per-placement and total show limits are interpreted by the
        // manager, not by this class.
        return rewardVideoManager.showRewardVideoAd(activity, triggerPoint,
                useZeroActiveFilter, maxShowPerPlacement, maxTotalShow);
    }
    
    /**
     * 检查激励视频广告是否准备就绪
     * （委托给 TakuRewardVideoManager）
     */
    public boolean isRewardVideoAdReady() {
        // Readiness is decided by the manager.
        return rewardVideoManager.isRewardVideoAdReady();
    }
    
    // ==================== 插屏广告 ====================
    
    /**
     * 设置插屏广告回调
     * （委托给 TakuInterstitialManager）
     */
    public void setInterstitialCallback(InterstitialCallback callback) {
        // The interstitial section mirrors the reward video section: every call is a direct
        // pass-through to the interstitial manager.
        interstitialManager.setInterstitialCallback(callback);
    }
    
    /**
     * 加载插屏广告（单个）
     * （委托给 TakuInterstitialManager）
     */
    public void loadInterstitialAd(Context context, String placementId) {
        interstitialManager.loadInterstitialAd(context, placementId);
    }
    
    /**
     * 批量加载插屏广告
     * （委托给 TakuInterstitialManager）
     */
    public void loadBatchInterstitialAds(Context context, String placementId) {
        interstitialManager.loadBatchInterstitialAds(context, placementId);
    }
    
    /**
     * 展示插屏广告
     * （委托给 TakuInterstitialManager）
     */
    public boolean showInterstitialAd(Activity activity, AdTriggerPoint triggerPoint) {
        return interstitialManager.showInterstitialAd(activity, triggerPoint);
    }
    
    /**
     * 展示插屏广告（带展示控制参数）
     * （委托给 TakuInterstitialManager）
     */
    public boolean showInterstitialAd(Activity activity, AdTriggerPoint triggerPoint,
                                      boolean useZeroActiveFilter, int maxShowPerPlacement, int maxTotalShow) {
        return interstitialManager.showInterstitialAd(activity, triggerPoint,
                useZeroActiveFilter, maxShowPerPlacement, maxTotalShow);
    }
    

    /**
     * Readiness comes from the interstitial manager alone.
     */
    public boolean isInterstitialAdReady() {
        return interstitialManager.isInterstitialAdReady();
    }
    
    /**
     * Despite the broad name, the result reflects only the interstitial manager; reward, splash,
     * banner and native ads being on screen do not make it true.
     */
    public boolean isAnyAdShowing() {
        // 仅检查插屏广告是否正在展示
        return interstitialManager.isShowingAd();
    }

    /**
     * Returns "interstitial" while the interstitial manager reports an ad showing, and the empty
     * string in every other case, since no other ad type is checked.
     */
    public String getCurrentAdType() {
        if (interstitialManager.isShowingAd()) {
            return "interstitial";
        }
        
        return "";
    }
    

    /**
     * Splash calls below go to the splash manager, apart from the two deprecated batch methods,
     * which do not reach it.
     */
    public void setSplashCallback(SplashCallback callback) {
        splashManager.setSplashCallback(callback);
    }

    /**
     * The splash ad is loaded by the manager and then fetched with getPreloadedSplashAd.
     */
    public void preloadSplashAd(Context context) {
        splashManager.preloadSplashAd(context);
    }

    /**
     * Kept so old callers still compile; it only logs a warning and loads nothing.
     */
    @Deprecated
    public void loadBatchSplashAds(Context context) {
        Log.w(TAG, "\u26a0\ufe0f loadBatchSplashAds \u5df2\u5e9f\u5f03\uff01\u8bf7\u52ff\u4f7f\u7528\u6279\u91cf\u6a21\u5f0f\uff0c\u6539\u7528 preloadSplashAd() \u5355\u5b9e\u4f8b\u6a21\u5f0f");
    }

    /**
     * Whatever the splash manager currently holds is returned as is.
     */
    public ATSplashAd getPreloadedSplashAd() {
        return splashManager.getPreloadedSplashAd();
    }

    /**
     * Kept for old callers; it logs a warning and never reaches the splash manager.
     */
    @Deprecated
    public ATSplashAd getBatchSplashAd() {
        Log.w(TAG, "\u26a0\ufe0f getBatchSplashAd \u5df2\u5e9f\u5f03\uff01\u8bf7\u52ff\u4f7f\u7528\u6279\u91cf\u6a21\u5f0f\uff0c\u6539\u7528 getPreloadedSplashAd()");
        // Always null, so a caller must switch to getPreloadedSplashAd to get an ad.
        return null;
    }

    /**
     * Unlike the deprecated batch methods, this still asks the splash manager.
     */
    public boolean isBatchSplashReady() {
        return splashManager.isBatchSplashReady();
    }

    /**
     * Clearing is done by the splash manager.
     */
    public void clearSplashAd() {
        splashManager.clearSplashAd();
    }
    
    
    // ==================== 横幅广告 ====================
    
    /**
     * 设置横幅广告回调
     */
    public void setBannerCallback(BannerCallback callback) {
        // Banner calls below go to the banner manager with the same arguments.
        bannerManager.setBannerCallback(callback);
    }

    /**
     * The container and trigger point are handed to the manager, which returns the view it
     * created.
     */
    public ATBannerView createBannerAd(Context context, String placementId, ViewGroup container, AdTriggerPoint triggerPoint) {
        return bannerManager.createBannerAd(context, placementId, container, triggerPoint);
    }

    /**
     * Nothing is returned here; the batch is read later through getBestBannerAd or
     * isBatchBannerReady.
     */
    public void loadBatchBannerAds(Context context, String placementId, ViewGroup container, AdTriggerPoint triggerPoint) {
        bannerManager.loadBatchBannerAds(context, placementId, container, triggerPoint);
    }

    /**
     * The manager decides which batch-loaded banner counts as best.
     */
    public ATBannerView getBestBannerAd() {
        return bannerManager.getBestBannerAd();
    }

    public boolean isBatchBannerReady() {
        return bannerManager.isBatchBannerReady();
    }

    /**
     * The view returned is the one the manager holds.
     */
    public ATBannerView getBannerView() {
        return bannerManager.getBannerView();
    }

    /**
     * Only the banner manager is involved; the other ad types keep their state.
     */
    public void destroyBannerAd() {
        bannerManager.destroyBannerAd();
    }
    
    /**
     * 从广告配置 API 获取横幅广告刷新间隔（秒）
     * 
     * 请求在新线程中执行；取第一个 auto_refresh_time 大于 0 的流量分组，
     * 未找到、请求失败或出现异常时回调默认值 30。
     * 
     * @param context 上下文
     * @param placementId 广告位ID
     * @param callback 回调接口，用于返回刷新间隔（秒）
     */
    public void getBannerRefreshInterval(Context context, String placementId, RefreshIntervalCallback callback) {
        // A null or empty placementId gets the default synchronously on the caller's thread, while
        // every other path calls back later on a new background thread, so callers must not assume
        // which thread runs the callback.
        if (placementId == null || placementId.isEmpty()) {
            Log.w(TAG, "\u65e0\u6548\u7684 placementId\uff0c\u4f7f\u7528\u9ed8\u8ba4\u503c 30 \u79d2");
            callback.onRefreshIntervalReceived(30);
            return;
        }
        
        // 在新线程中执行网络请求，避免阻塞主线程
        new Thread(() -> {
            // Declared outside the try so the finally block can disconnect it on every path,
            // including after exceptions.
            HttpURLConnection conn = null;
            try {
                // 构建 API 地址（查询参数）
                String encodedPlacementId = URLEncoder.encode(placementId, "UTF-8");
                // The placement id is URL-encoded before it goes into the query, so a value with a
                // space, such as "a b", is sent as "a+b".
                String queryParams = "placement_id=" + encodedPlacementId + "&currency=CNY";
                // The base URL is kept apart from the query string because the signature covers
                // the path only, not the query.
                String apiBaseUrl = "https://openapi.toponad.com/v3/mediation_segment/strategies";
                String apiUrlWithQuery = apiBaseUrl + "?" + queryParams;
                // Network work runs here, off the caller's thread, because HttpURLConnection
                // blocks.
                URL url = new URL(apiUrlWithQuery);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                // Both connect and read are limited to 5000 ms each; a timeout raises an exception
                // that ends in the default 30.
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                
                Log.d(TAG, "\u8bf7\u6c42 URL: " + url.toString());
                Log.d(TAG, "placementId: " + placementId);
                
                // API 签名认证
                String apiKey = "YOUR_TAKU_API_KEY";
                // Milliseconds since the epoch; the same string goes into the signature and the
                // X-Up-Timestamp header, so both must come from this one value.
                String timestamp = String.valueOf(System.currentTimeMillis());
                
                // Only the base URL is passed for signing, so queryParams takes no part in the
                // signed string.
                String signature = generateSignature(apiKey, timestamp, apiBaseUrl, queryParams);
                
                // 设置请求头
                conn.setRequestProperty("Content-Type", "application/json");
                // These three headers and Content-Type match the fields built into the signed
                // string, so changing one side without the other would give a different signature.
                conn.setRequestProperty("X-Up-Key", apiKey);
                conn.setRequestProperty("X-Up-Signature", signature);
                conn.setRequestProperty("X-Up-Timestamp", timestamp);
                
                Log.d(TAG, "\u5df2\u6dfb\u52a0 API \u7b7e\u540d\u8ba4\u8bc1\u5934");
                Log.d(TAG, "X-Up-Key: ***");
                Log.d(TAG, "X-Up-Timestamp: " + timestamp);
                Log.d(TAG, "X-Up-Signature: " + signature);
                
                // 发送请求
                int responseCode = conn.getResponseCode();
                // getResponseCode sends the request and waits for the status.
                Log.d(TAG, "\u54cd\u5e94\u7801\uff1a" + responseCode);
                
                // 读取错误响应（如果有）
                if (responseCode != 200) {
                    // The error body is read only for the log; any failure reading it, including a
                    // null error stream, is caught here so the outer fallback still runs.
                    try {
                        BufferedReader errorReader = new BufferedReader(
                            new InputStreamReader(conn.getErrorStream()));
                        StringBuilder errorResponse = new StringBuilder();
                        String errorLine;
                        while ((errorLine = errorReader.readLine()) != null) {
                            errorResponse.append(errorLine);
                        }
                        errorReader.close();
                        Log.e(TAG, "\u9519\u8bef\u54cd\u5e94\uff1a" + errorResponse.toString());
                    } catch (Exception e) {
                        Log.e(TAG, "\u8bfb\u53d6\u9519\u8bef\u54cd\u5e94\u5931\u8d25", e);
                    }
                }
                
                // Any status other than 200 skips parsing and goes to the else branch, which
                // reports 30.
                if (responseCode == 200) {
                    // 读取响应内容
                    BufferedReader reader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    reader.close();
                    
                    Log.d(TAG, "API \u54cd\u5e94\uff1a" + response.toString());
                    
                    // 解析 JSON 响应
                    JSONArray jsonArray = new JSONArray(response.toString());
                    
                    // 遍历所有流量分组，找到第一个启用自动刷新的配置
                    int refreshInterval = 30; // 默认值
                    // Tracks whether any segment had a positive interval.
                    boolean found = false;
                    
                    // The response must be a JSON array; an object or bad JSON throws in the
                    // JSONArray constructor and the outer catch reports 30.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject segmentObj = jsonArray.getJSONObject(i);
                        // A missing key reads as -1, so it is skipped like an explicit 0.
                        int autoRefreshTime = segmentObj.optInt("auto_refresh_time", -1);
                        String segmentName = segmentObj.optString("segment_name", "\u9ed8\u8ba4\u5206\u7ec4");
                        int mediationGroupId = segmentObj.optInt("mediation_group_id", 0);
                        
                        Log.d(TAG, "\u6d41\u91cf\u5206\u7ec4 [" + i + "]: mediation_group_id=" + mediationGroupId + 
                              ", segment_name='" + segmentName + "', auto_refresh_time=" + autoRefreshTime);
                        
                        // The first segment with a positive value wins and the scan stops; for
                        // example intervals 0, 45, 60 give 45, and -1, 0 give the default.
                        if (autoRefreshTime > 0) {
                            refreshInterval = autoRefreshTime;
                            found = true;
                            Log.d(TAG, "\u627e\u5230\u542f\u7528\u7684\u81ea\u52a8\u5237\u65b0\u914d\u7f6e\uff1a" + refreshInterval + " \u79d2");
                            break;
                        }
                    }
                    
                    // An empty array or one with no positive value reaches this branch.
                    if (!found) {
                        Log.d(TAG, "\u672a\u627e\u5230\u542f\u7528\u7684\u81ea\u52a8\u5237\u65b0\u914d\u7f6e\uff0c\u4f7f\u7528\u9ed8\u8ba4\u503c 30 \u79d2");
                        refreshInterval = 30;
                    }
                    
                    // Called on the background thread; a callback that throws here is caught
                    // below, which then calls it again with 30.
                    callback.onRefreshIntervalReceived(refreshInterval);
                } else {
                    // 非 200 响应码，使用默认值
                    Log.e(TAG, "API \u8bf7\u6c42\u5931\u8d25\uff1a" + responseCode + "\uff0c\u4f7f\u7528\u9ed8\u8ba4\u503c 30 \u79d2");
                    // Non-200 responses report the same default as a missing configuration.
                    callback.onRefreshIntervalReceived(30);
                }
            } catch (Exception e) {
                // Any failure from encoding through parsing ends here and reports 30.
                Log.e(TAG, "\u83b7\u53d6\u6a2a\u5e45\u5e7f\u544a\u5237\u65b0\u914d\u7f6e\u5f02\u5e38", e);
                // 发生异常时，使用默认值 30 秒
                callback.onRefreshIntervalReceived(30);
            } finally {
                // Runs on every path, including the early returns from branches and exceptions.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }).start();
    }
    
    /**
     * 生成 TAKU API 签名
     * 
     * 签名字符串格式：
     * GET\n
     * MD5(空 body)\n
     * application/json\n
     * X-Up-Key:key\nX-Up-Timestamp:timestamp\n
     * 请求路径（去掉域名，不含查询参数）
     * 
     * 签名 = MD5(签名字符串) 转大写
     * 
     * @param apiSecret 放入 X-Up-Key 头域的 key
     * @param timestamp 时间戳
     * @param url 请求的 URL（不含查询参数）
     * @param queryParams 查询参数字符串（不参与签名）
     * @return MD5 签名（大写），异常时返回空字符串
     */
    private String generateSignature(String apiSecret, String timestamp, String url, String queryParams) {
        // The signed string is the method, body hash, content type, the two headers and the path,
        // one per line, and the signature is its uppercase MD5.
        try {
            // The request is a GET with no body, so the body hash is the MD5 of the empty string.
            String bodyMd5 = getMD5("");
            String contentType = "application/json";
            
            // 构建头域列表（X-Up-Key 和 X-Up-Timestamp）
            String headerList = "X-Up-Key:" + apiSecret + "\n" + "X-Up-Timestamp:" + timestamp;
            
            // Removing the host with replace leaves only the path; the query was never part of
            // url, so it is not signed.
            String signString = "GET" + "\n" +
                                bodyMd5 + "\n" +
                                contentType + "\n" +
                                headerList + "\n" +
                                url.replace("https://openapi.toponad.com", "");
            Log.d(TAG, "=== MD5 \u7b7e\u540d\u8ba1\u7b97 (\u5b98\u65b9\u793a\u4f8b) ===");
            // The key is replaced with *** and newlines are shown as \n so the logged string is
            // one line.
            Log.d(TAG, "signString: '" + signString.replace(apiSecret, "***").replace("\n", "\\n") + "'");

            // getMD5 already returns uppercase, so the result is uppercase either way.
            String signature = getMD5(signString).toUpperCase();

            Log.d(TAG, "\u751f\u6210\u7684\u7b7e\u540d (MD5): " + signature);
            return signature;
        } catch (Exception e) {
            Log.e(TAG, "\u751f\u6210\u7b7e\u540d\u5f02\u5e38", e);
            // On failure the caller still sends the request, and the response status then decides
            // whether the default 30 is used.
            return "";
        }
    }
    
    /**
     * MD5 摘要
     * @param data 待计算的数据
     * @return MD5（32位十六进制大写字符串）
     */
    private String getMD5(String data) throws Exception {
        // MD5 always yields 16 bytes, which the loop turns into 32 hex characters.
        MessageDigest md = MessageDigest.getInstance("MD5");
        // Input is encoded as UTF-8, so the same text always hashes to the same bytes.
        byte[] bytes = md.digest(data.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF treats the byte as unsigned; without it a byte of -1 would give
            // "ffffffff" instead of "ff".
            String s = Integer.toHexString(0xFF & b);
            // Pads single digits so every byte takes two characters; byte 10 gives "a" and is
            // written as "0a".
            if (s.length() == 1) {
                hex.append('0');
            }
            hex.append(s);
        }
        return hex.toString().toUpperCase();
    }
    
    // ==================== 原生广告 ====================
    
    /**
     * 设置原生广告回调
     * （委托给 TakuNativeManager）
     */
    public void setNativeCallback(NativeCallback callback) {
        // Native calls below pass their arguments straight to the native manager and return its
        // result.
        nativeManager.setNativeCallback(callback);
    }

    /**
     * A single native load; preloadNativeAd and loadBatchNativeAds are separate paths in the
     * manager.
     */
    public void loadNativeAd(Context context, String placementId) {
        nativeManager.loadNativeAd(context, placementId);
    }

    public void preloadNativeAd(Context context, String placementId) {
        nativeManager.preloadNativeAd(context, placementId);
    }

    public void loadBatchNativeAds(Context context, String placementId) {
        nativeManager.loadBatchNativeAds(context, placementId);
    }

    /**
     * The manager decides which native ad counts as best among the batch.
     */
    public ATNative getBestNativeAd() {
        return nativeManager.getBestNativeAd();
    }

    public boolean isBatchNativeReady() {
        return nativeManager.isBatchNativeReady();
    }

    public ATNative getNativeAd() {
        return nativeManager.getNativeAd();
    }

    public void destroyNativeAd() {
        nativeManager.destroyNativeAd();
    }

    /**
     * Express native ads are preloaded, handed out and counted through the manager methods below.
     */
    public void preloadExpressNativeAd(Context context, String placementId) {
        nativeManager.preloadExpressNativeAd(context, placementId);
    }

    public ATNativeAdView popExpressAdView() {
        return nativeManager.popExpressAdView();
    }

    public ATNativeAdView getPreloadedExpressAdView() {
        return nativeManager.getPreloadedExpressAdView();
    }

    public void clearPreloadedExpressAds() {
        nativeManager.clearPreloadedExpressAds();
    }

    public int getPreloadedExpressAdCount() {
        return nativeManager.getPreloadedExpressAdCount();
    }

    /**
     * The callback type belongs to the native manager, which receives all five arguments
     * unchanged.
     */
    public void loadExpressNativeAd(Context context, String placementId, ViewGroup adContainer,
                                    AdTriggerPoint adTriggerPoint,
                                    TakuNativeManager.ExpressAdCallback callback) {
        nativeManager.loadExpressNativeAd(context, placementId, adContainer, adTriggerPoint, callback);
    }
    
    // ==================== 资源释放 ====================
    
    /**
     * 释放所有广告资源
     */
    public void destroy() {
        // The managers are destroyed in a fixed order: reward video, interstitial, splash, banner,
        // native.
        Log.i(TAG, ">>> \u91ca\u653e\u6240\u6709\u5e7f\u544a\u8d44\u6e90");
        
        // 调用各管理器的 destroy 方法
        rewardVideoManager.destroy();
        // The manager fields stay pointing at the same singletons, so later calls still reach
        // these managers after destroy.
        interstitialManager.destroy();
        splashManager.destroy();
        bannerManager.destroy();
        nativeManager.destroy();
        
        // Cleared last so that initSDK runs the full SDK init on its next call; the group id is
        // kept.
        isSdkInited = false;
        
        Log.i(TAG, ">>> \u6240\u6709\u8d44\u6e90\u5df2\u91ca\u653e");
    }

    public void forceResetAdState() {
    }

    // ==================== 回调接口 ====================
    
    /**
     * 激励视频广告回调接口
     */
    public interface RewardVideoCallback {
        /**
         * Unlike the other methods here, onAdLoaded carries no placement id.
         */
        void onAdLoaded();
        void onAdLoadFailed(String placementId, String errorMsg);
        void onAdPlayStart(String placementId);
        void onAdPlayEnd(String placementId);
        void onAdPlayFailed(String placementId, String errorCode, String errorMsg);
        void onReward(String placementId);
        void onAdClosed(String placementId);
        void onSkippedVideo(String placementId);
    }
    
    /**
     * 插屏广告回调接口
     */
    public interface InterstitialCallback {
        /**
         * Implemented by the app and passed to setInterstitialCallback; onAdLoaded carries no
         * placement id.
         */
        void onAdLoaded();
        void onAdLoadFailed(String placementId, String errorMsg);
        void onAdShow(String placementId);
        void onAdClicked(String placementId);
        void onAdClosed(String placementId);
    }
    
    /**
     * 开屏广告回调接口
     */
    public interface SplashCallback {
        /**
         * onAdShow takes no placement id, while dismiss and click do.
         */
        void onAdLoaded();
        void onAdLoadFailed(String placementId, String errorMsg);
        void onAdShow();
        void onAdDismissed(String placementId);
        void onAdClicked(String placementId);
    }
    
    /**
     * 横幅广告回调接口
     */
    public interface BannerCallback {
        /**
         * Passed to setBannerCallback and used by the banner manager.
         */
        void onAdLoaded();
        void onAdLoadFailed(String placementId, String errorMsg);
        void onAdShow(String placementId);
        void onAdClicked(String placementId);
    }
    
    /**
     * 原生广告回调接口
     */
    public interface NativeCallback {
        /**
         * Passed to setNativeCallback and used by the native manager.
         */
        void onAdLoaded();
        void onAdLoadFailed(String placementId, String errorMsg);
        void onAdShow(String placementId);
        void onAdClicked(String placementId);
    }

    /**
     * 横幅广告刷新间隔回调接口
     */
    public interface RefreshIntervalCallback {
        /**
         * 获取到刷新间隔后调用
         * @param refreshIntervalSeconds 刷新间隔（秒），不可用时为默认值 30
         */
        void onRefreshIntervalReceived(int refreshIntervalSeconds);
    }
}
