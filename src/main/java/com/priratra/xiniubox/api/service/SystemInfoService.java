/*
 * Fetches the app's initial system configuration from a remote endpoint, sending the package name
 * and a channel number read from a string resource. getSystemInfo builds the request and sends it
 * either with or without the stored login token; both paths pass a successful response body to
 * handleResponse. handleResponse parses it with Gson and treats business code 200 or 0 as success.
 * It then stores the response, applies the user ad, chapter ad and interstitial position settings
 * in that order, and only then calls onSuccess. The Context and Gson instances held by the service
 * are shared by every step.
 */
package com.priratra.xiniubox.api.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.Gson;
import com.priratra.xiniubox.AdConfig;
import com.priratra.xiniubox.ChapterAdConfig;
import com.priratra.xiniubox.InterstitialPositionManager;
import com.priratra.xiniubox.MyApplication;
import com.priratra.xiniubox.R;
import com.priratra.xiniubox.api.manager.TokenManager;
import com.priratra.xiniubox.api.model.SystemInfoRequest;
import com.priratra.xiniubox.api.model.SystemInfoResponse;
import com.priratra.xiniubox.api.util.HttpUtil;

/**
 * 系统初始信息服务类
 * 处理应用初始化时的系统配置获取
 */
public class SystemInfoService {
    /**
     * Log tag shared by every message in this class, so all request, parse and config-apply output
     * can be filtered together.
     */
    private static final String TAG = "SystemInfoService";
    /**
     * Single endpoint for both the token and the no-token request paths; the request body is the
     * same in both.
     */
    private static final String SYSTEM_INITIAL_INFO_URL =
            "https://api.reader-service.example/api/novel/system/loadingInitialSystemInfo";
    
    /**
     * 系统初始信息接口
     */
    public interface SystemInfoCallback {
        /**
         * Receives the parsed response only after storage and all three config-apply steps have
         * run.
         */
        void onSuccess(SystemInfoResponse response);
        /**
         * Receives a readable message whose prefix shows the stage that failed: request building,
         * the network, an HTTP error code, a non-success business code, or response parsing.
         */
        void onError(String error);
    }
    
    /**
     * One Gson instance is reused to serialize the request, parse the response and re-serialize
     * the response for SharedPreferences.
     */
    private Gson gson;
    /**
     * Kept for the lifetime of the service and used to read the channel resource, the token,
     * SharedPreferences, the package manager and ChapterAdConfig storage.
     */
    private Context context;

    /**
     * Construction performs no I/O; nothing is requested until getSystemInfo is called.
     */
    public SystemInfoService(Context context) {
        this.context = context;
        this.gson = new Gson();
    }
    
    /**
     * 获取系统初始信息
     * @param callback 回调接口
     */
    public void getSystemInfo(SystemInfoCallback callback) {
        // Without a callback there is nowhere to report results, so the method logs and returns
        // before building or sending anything.
        if (callback == null) {
            Log.e(TAG, "Callback cannot be null");
            return;
        }
        
        // Covers building and dispatching the request. For example, a non-numeric channel resource
        // makes Integer.parseInt throw NumberFormatException, and the error is reported as
        // "构造请求失败".
        try {
            // 获取应用包名
            String packageName = getAppPackageName();
            // Null here means getAppPackageName hit NameNotFoundException; the request is not sent
            // at all.
            if (packageName == null) {
                callback.onError("无法获取应用包名");
                return;
            }
            
            // 从字符串资源获取 channel 值
            int channel = Integer.parseInt(context.getString(R.string.channel));
            // The channel resource must hold a decimal integer: "12" becomes 12, while an empty or
            // non-numeric string throws and is caught by the outer handler.
            Log.i(TAG, "使用 channel 配置：" + channel);
            
            // 构造请求体
            SystemInfoRequest request = new SystemInfoRequest(packageName, channel);
            // The body is whatever Gson produces from the SystemInfoRequest fields built from the
            // package name and channel.
            String requestJson = gson.toJson(request);
            
            // 记录API请求详情
            Log.i(TAG, "=== 开始获取系统初始信息 ===");
            Log.i(TAG, "请求URL: " + SYSTEM_INITIAL_INFO_URL);
            // The full request JSON is logged before sending, so the exact payload can be compared
            // against server-side logs.
            Log.i(TAG, "请求体: " + requestJson);
            
            // 获取当前Token（但不强制要求登录状态）
            String token = TokenManager.getInstance(context).getToken();
            
            // 发送请求
            if (token != null && !token.isEmpty()) {
                // The token comes from TokenManager but is optional. A null or empty token falls
                // through to the plain postJson branch rather than failing, so the config can be
                // fetched before login.
                Log.i(TAG, "使用Token发起请求");
                // The only difference between the branches is the token argument. The three
                // callback methods are identical, so a change to error handling must be made in
                // both branches.
                HttpUtil.postJsonWithToken(SYSTEM_INITIAL_INFO_URL, requestJson, token, new HttpUtil.HttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // Success at the HTTP layer only means a body arrived; the business code
                        // inside it is checked later in handleResponse.
                        handleResponse(response, callback);
                    }
                    
                    @Override
                    public void onFailure(Exception e) {
                        // Transport-level failure, such as no connection: the exception message is
                        // forwarded with the "网络请求失败" prefix.
                        Log.e(TAG, "系统初始信息请求失败: " + e.getMessage(), e);
                        callback.onError("网络请求失败: " + e.getMessage());
                    }
                    
                    @Override
                    public void onError(int code, String message) {
                        // The server answered with an error status. The code is embedded in the
                        // message, for example "请求失败 [500]: ...".
                        Log.e(TAG, "系统初始信息获取失败，错误码: " + code + ", 错误信息: " + message);
                        callback.onError("请求失败 [" + code + "]: " + message);
                    }
                });
            } else {
                // Reached when the token is null or empty; the same request body goes out without
                // authorization.
                Log.w(TAG, "未找到有效Token，使用普通请求");
                HttpUtil.postJson(SYSTEM_INITIAL_INFO_URL, requestJson, new HttpUtil.HttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // Same response handling as the token branch, so both paths store and
                        // apply configuration identically.
                        handleResponse(response, callback);
                    }
                    
                    @Override
                    public void onFailure(Exception e) {
                        Log.e(TAG, "系统初始信息请求失败: " + e.getMessage(), e);
                        callback.onError("网络请求失败: " + e.getMessage());
                    }
                    
                    @Override
                    public void onError(int code, String message) {
                        Log.e(TAG, "系统初始信息获取失败，错误码: " + code + ", 错误信息: " + message);
                        callback.onError("请求失败 [" + code + "]: " + message);
                    }
                });
            }
            
        } catch (Exception e) {
            // Catches only failures raised while preparing or dispatching the request, not
            // anything from the callbacks above.
            Log.e(TAG, "构造系统初始信息请求失败: " + e.getMessage(), e);
            callback.onError("构造请求失败: " + e.getMessage());
        }
    }
    
    /**
     * 处理API响应的公共方法
     * @param response API响应字符串
     * @param callback 回调接口
     */
    private void handleResponse(String response, SystemInfoCallback callback) {
        // Any exception from parsing, logging or the unguarded steps ends in onError with
        // "解析响应失败". This includes an exception thrown by the caller's own onSuccess. For example,
        // an empty body makes Gson return null, and the first getCode call in logSystemInfoDetails
        // then throws.
        try {
            // 记录响应体
            Log.i(TAG, "=== 系统初始信息API响应 ===");
            Log.i(TAG, "响应体: " + response);
            Log.i(TAG, "========================");
            
            // 解析响应
            SystemInfoResponse systemInfoResponse = gson.fromJson(response, SystemInfoResponse.class);
            
            // 打印系统信息
            logSystemInfoDetails(systemInfoResponse);
            
            // Parsing has already succeeded at this point, so the logs below describe a non-null
            // response object.
            Log.i(TAG, "=== 开始处理系统初始信息响应 ===");
            Log.i(TAG, "响应对象: " + systemInfoResponse);
            Log.i(TAG, "响应码: " + systemInfoResponse.getCode());
            Log.i(TAG, "响应消息: " + systemInfoResponse.getMessage());
            // isSuccess() is logged for comparison only; the decision on the next line uses the
            // raw code.
            Log.i(TAG, "isSuccess结果: " + systemInfoResponse.isSuccess());
            
            // code 为 200 或 0 都视为成功
            boolean isSuccess = (systemInfoResponse.getCode() == 200 || systemInfoResponse.getCode() == 0);
            // Success is decided directly from the code: 200 and 0 both pass, while 500 or 401
            // take the else branch and report the server message.
            Log.i(TAG, "直接检查结果: " + isSuccess + " (code=" + systemInfoResponse.getCode() + ")");
            
            if (isSuccess) {
                Log.i(TAG, "✅ 系统初始信息获取成功");
                
                // 保存系统信息到存储
                Log.i(TAG, "开始保存系统信息到存储");
                // Storage runs first, so the saved copy exists before any config is applied and
                // before the caller is notified.
                saveSystemInfoToStorage(systemInfoResponse);
                Log.i(TAG, "系统信息保存完成");
                
                // 应用用户广告配置
                Log.i(TAG, "开始应用用户广告配置");
                // Swallows its own exceptions, so a bad user ad config does not stop the chapter
                // and interstitial steps.
                applyUserAdConfig(systemInfoResponse);
                Log.i(TAG, "用户广告配置应用完成");
                
                // 应用章节广告配置
                Log.i(TAG, "开始应用章节广告配置");
                // Also catches internally, so the interstitial step below still runs even if
                // chapter config fails.
                applyChapterAdConfig(systemInfoResponse);
                Log.i(TAG, "章节广告配置应用完成");
                
                // 应用插屏位置配置，异常不影响主流程
                try {
                    Log.i(TAG, "开始应用插屏位置配置");
                    // Wrapped in an extra try even though the method catches internally, so
                    // position config problems can never block onSuccess.
                    applyInterstitialPositionConfig(systemInfoResponse);
                    Log.i(TAG, "插屏位置配置应用完成");
                } catch (Exception e) {
                    Log.e(TAG, "❌ 插屏位置配置应用异常，但不影响主配置流程", e);
                }
                
                // Called only on the success path, after all four steps, so the caller can rely on
                // AdConfig and the stored copy already being updated.
                callback.onSuccess(systemInfoResponse);
                Log.i(TAG, "✅ 回调执行完成");
            } else {
                Log.e(TAG, "❌ 系统初始信息获取失败");
                Log.e(TAG, "错误码: " + systemInfoResponse.getCode());
                Log.e(TAG, "错误消息: " + systemInfoResponse.getMessage());
                // Non-success codes do not touch storage or ad config; only the server message
                // reaches the caller.
                callback.onError("API返回错误: " + systemInfoResponse.getMessage());
            }
            
        } catch (Exception e) {
            Log.e(TAG, "解析系统初始信息响应失败: " + e.getMessage(), e);
            callback.onError("解析响应失败: " + e.getMessage());
        }
    }
    
    /**
     * 打印系统信息的详细内容
     * @param response 系统初始信息响应
     */
    private void logSystemInfoDetails(SystemInfoResponse response) {
        // Assumes a non-null response and dereferences it immediately; a null parse result
        // therefore throws here and is handled by handleResponse's catch.
        Log.i(TAG, "=== 系统初始信息详细信息 ===");
        Log.i(TAG, "业务状态码: " + response.getCode());
        Log.i(TAG, "业务消息: " + response.getMessage());
        Log.i(TAG, "时间戳: " + response.getTimestamp());
        Log.i(TAG, "请求是否成功: " + response.isSuccess());
        
        // Missing data is only logged. The apply methods repeat their own null checks, so a null
        // data block just skips the ad configuration.
        if (response.getData() != null) {
            Log.i(TAG, "--- 广告配置信息 ---");
            if (response.getData().getAd() != null) {
                SystemInfoResponse.AdInfo adInfo = response.getData().getAd();
                Log.i(TAG, "应用ID: " + adInfo.getAppId());
                Log.i(TAG, "包名: " + adInfo.getPackageName());
                Log.i(TAG, "Taku密钥: " + adInfo.getTakuKey());
                Log.i(TAG, "开屏广告ID: " + adInfo.getSplashId());
                Log.i(TAG, "激励视频广告ID: " + adInfo.getRewardId());
                Log.i(TAG, "插屏广告ID: " + adInfo.getInterstitialId());
                Log.i(TAG, "横幅广告ID: " + adInfo.getBannerId());
                Log.i(TAG, "信息流广告ID: " + adInfo.getFeedId());
                Log.i(TAG, "是否启用广告: " + adInfo.isAdBool());
                Log.i(TAG, "广告类型: " + adInfo.isAdType());
                Log.i(TAG, "激励数量: " + adInfo.getMotivateNum());
                Log.i(TAG, "激励总和: " + adInfo.getMotivateSum());
                Log.i(TAG, "广告投放类型: " + adInfo.getAdvertisingType());
                Log.i(TAG, "随机比例: " + adInfo.getRandomProportion());
                Log.i(TAG, "产品类型ID: " + adInfo.getProductTypeId());
                
                // Grouping is a nested optional object, so it is checked separately even when the
                // ad block exists.
                if (adInfo.getGrouping() != null) {
                    Log.i(TAG, "分组渠道: " + adInfo.getGrouping().getChannel());
                    Log.i(TAG, "分组分类: " + adInfo.getGrouping().getClassification());
                }
            } else {
                Log.w(TAG, "广告配置信息为空");
            }
            
            Log.i(TAG, "--- 用户广告配置信息 ---");
            // 普通用户配置
            if (response.getData().getUserAdConfigNormal() != null) {
                // Normal and member configs are logged independently; either, both or neither may
                // be present.
                SystemInfoResponse.UserAdConfig userConfig = response.getData().getUserAdConfigNormal();
                Log.i(TAG, "普通用户配置:");
                Log.i(TAG, "  用户类型: " + userConfig.getUserType());
                Log.i(TAG, "  开屏广告: " + userConfig.getSplashAd());
                Log.i(TAG, "  横幅广告: " + userConfig.getBannerAd());
                Log.i(TAG, "  信息流广告: " + userConfig.getFeedAd());
                Log.i(TAG, "  激励视频广告: " + userConfig.getRewardAd());
                Log.i(TAG, "  章节广告: " + userConfig.getChapterAd());
                Log.i(TAG, "  防沉迷广告: " + userConfig.getAntiAddictionAd());
                Log.i(TAG, "  全局插屏广告: " + userConfig.getGlobalInterstitialAd());
                Log.i(TAG, "  全局插屏间隔: " + userConfig.getGlobalInterstitialInterval());
                Log.i(TAG, "  页面插屏广告: " + userConfig.getPageInterstitialAd());
                Log.i(TAG, "  页面插屏间隔: " + userConfig.getPageInterstitialInterval());
                Log.i(TAG, "  更新时间: " + userConfig.getUpdateTime());
            }
            
            // 会员用户配置
            if (response.getData().getUserAdConfigMember() != null) {
                // Same fields as the normal config block above, read from the member config.
                SystemInfoResponse.UserAdConfig memberConfig = response.getData().getUserAdConfigMember();
                Log.i(TAG, "会员用户配置:");
                Log.i(TAG, "  用户类型: " + memberConfig.getUserType());
                Log.i(TAG, "  开屏广告: " + memberConfig.getSplashAd());
                Log.i(TAG, "  横幅广告: " + memberConfig.getBannerAd());
                Log.i(TAG, "  信息流广告: " + memberConfig.getFeedAd());
                Log.i(TAG, "  激励视频广告: " + memberConfig.getRewardAd());
                Log.i(TAG, "  章节广告: " + memberConfig.getChapterAd());
                Log.i(TAG, "  防沉迷广告: " + memberConfig.getAntiAddictionAd());
                Log.i(TAG, "  全局插屏广告: " + memberConfig.getGlobalInterstitialAd());
                Log.i(TAG, "  全局插屏间隔: " + memberConfig.getGlobalInterstitialInterval());
                Log.i(TAG, "  页面插屏广告: " + memberConfig.getPageInterstitialAd());
                Log.i(TAG, "  页面插屏间隔: " + memberConfig.getPageInterstitialInterval());
                Log.i(TAG, "  更新时间: " + memberConfig.getUpdateTime());
            }
        } else {
            Log.w(TAG, "系统初始数据为空");
        }
        Log.i(TAG, "=============================");
    }
    
    /**
     * 应用用户广告配置
     * @param response 系统初始信息响应
     */
    private void applyUserAdConfig(SystemInfoResponse response) {
        // Chooses a config in priority order: normal user config, then member config, then a
        // built-in default. The chosen config goes to AdConfig.setCurrentUserAdConfig. Exceptions
        // are logged with their stack trace and not rethrown.
        try {
            Log.i(TAG, "=== 开始应用用户广告配置 ===");
            
            if (response.getData() != null) {
                Log.i(TAG, "系统数据存在，开始解析用户广告配置");
                
                // 优先使用普通用户配置
                SystemInfoResponse.UserAdConfig userAdConfig = 
                    response.getData().getUserAdConfigNormal();
                Log.i(TAG, "获取到的UserAdConfig对象: " + userAdConfig);
                Log.i(TAG, "UserAdConfig类名: " + (userAdConfig != null ? userAdConfig.getClass().getName() : "null"));
                
                // Normal config exists, so the member config is ignored entirely on this path.
                if (userAdConfig != null) {
                    Log.i(TAG, "=== 详细的用户广告配置信息 ===");
                    Log.i(TAG, "用户类型: " + userAdConfig.getUserType());
                    Log.i(TAG, "激励视频广告 (rewardAd): " + userAdConfig.getRewardAd() + " (0=关闭,1=开启)");
                    Log.i(TAG, "开屏广告 (splashAd): " + userAdConfig.getSplashAd() + " (0=关闭,1=开启)");
                    Log.i(TAG, "横幅广告 (bannerAd): " + userAdConfig.getBannerAd() + " (0=关闭,1=开启)");
                    Log.i(TAG, "信息流广告 (feedAd): " + userAdConfig.getFeedAd() + " (0=关闭,1=开启)");
                    Log.i(TAG, "全局插屏广告 (globalInterstitialAd): " + userAdConfig.getGlobalInterstitialAd() + " (0=关闭,1=开启)");
                    Log.i(TAG, "章节广告 (chapterAd): " + userAdConfig.getChapterAd() + " (0=关闭,1=开启)");
                    Log.i(TAG, "防沉迷广告 (antiAddictionAd): " + userAdConfig.getAntiAddictionAd() + " (0=关闭,1=开启)");
                    Log.i(TAG, "更新时间: " + userAdConfig.getUpdateTime());
                    
                    // 记录应用前的AdConfig状态
                    Log.i(TAG, "=== 应用前AdConfig状态 ===");
                    // Snapshots AdConfig flags before the call, so the log shows exactly which
                    // flags setCurrentUserAdConfig changed.
                    Log.i(TAG, "ENABLE_REWARD_VIDEO_ADS: " + AdConfig.ENABLE_REWARD_VIDEO_ADS);
                    Log.i(TAG, "ENABLE_SPLASH_ADS: " + AdConfig.ENABLE_SPLASH_ADS);
                    Log.i(TAG, "ENABLE_BANNER_ADS: " + AdConfig.ENABLE_BANNER_ADS);
                    Log.i(TAG, "ENABLE_INTERSTITIAL_ADS: " + AdConfig.ENABLE_INTERSTITIAL_ADS);
                    Log.i(TAG, "ENABLE_NATIVE_ADS: " + AdConfig.ENABLE_NATIVE_ADS);
                    
                    // 应用用户广告配置到AdConfig
                    Log.i(TAG, "开始调用AdConfig.setCurrentUserAdConfig()");
                    AdConfig.setCurrentUserAdConfig(userAdConfig);
                    Log.i(TAG, "AdConfig.setCurrentUserAdConfig() 调用完成");
                    
                    // 记录应用后的AdConfig状态
                    Log.i(TAG, "=== 应用后AdConfig状态 ===");
                    Log.i(TAG, "ENABLE_REWARD_VIDEO_ADS: " + AdConfig.ENABLE_REWARD_VIDEO_ADS);
                    Log.i(TAG, "ENABLE_SPLASH_ADS: " + AdConfig.ENABLE_SPLASH_ADS);
                    Log.i(TAG, "ENABLE_BANNER_ADS: " + AdConfig.ENABLE_BANNER_ADS);
                    Log.i(TAG, "ENABLE_INTERSTITIAL_ADS: " + AdConfig.ENABLE_INTERSTITIAL_ADS);
                    Log.i(TAG, "ENABLE_NATIVE_ADS: " + AdConfig.ENABLE_NATIVE_ADS);
                    
                    // 验证配置是否正确保存
                    Log.i(TAG, "=== 验证UserAdConfig保存状态 ===");
                    // Reads the config back from AdConfig to confirm it was stored; a null result
                    // is only logged.
                    SystemInfoResponse.UserAdConfig savedConfig = AdConfig.getCurrentUserAdConfig();
                    if (savedConfig != null) {
                        Log.i(TAG, "AdConfig中保存的UserAdConfig存在");
                        Log.i(TAG, "保存的rewardAd: " + savedConfig.getRewardAd());
                        Log.i(TAG, "保存的splashAd: " + savedConfig.getSplashAd());
                        Log.i(TAG, "保存的bannerAd: " + savedConfig.getBannerAd());
                        Log.i(TAG, "保存的feedAd: " + savedConfig.getFeedAd());
                        Log.i(TAG, "保存的globalInterstitialAd: " + savedConfig.getGlobalInterstitialAd());
                    } else {
                        Log.e(TAG, "❌ AdConfig中UserAdConfig保存失败！");
                    }
                    
                    Log.i(TAG, "=== 用户广告配置应用完成 ===");
                } else {
                    // The warning text mentions a default, but the member config is tried first
                    // and used if present.
                    Log.w(TAG, "⚠️ 用户广告配置为空，创建默认配置");
                    Log.w(TAG, "response.getData().getUserAdConfigNormal() 返回 null");
                    
                    // 尝试使用会员用户配置
                    SystemInfoResponse.UserAdConfig fallbackConfig = response.getData().getUserAdConfigMember();
                    // Member config stands in for a missing normal config.
                    if (fallbackConfig != null) {
                        Log.w(TAG, "但发现会员配置存在，尝试使用会员配置");
                        userAdConfig = fallbackConfig;
                    } else {
                        Log.w(TAG, "会员配置也不存在，创建默认配置");
                        // 创建默认配置，确保全局插屏广告开关为1
                        userAdConfig = new SystemInfoResponse.UserAdConfig();
                        // The default enables every ad type with value 1, uses 180 for both
                        // interstitial intervals, and stamps updateTime with the current epoch
                        // milliseconds as a string.
                        userAdConfig.setUserType(0); // 普通用户
                        userAdConfig.setRewardAd(1); // 默认开启激励视频
                        userAdConfig.setSplashAd(1); // 默认开启开屏广告
                        userAdConfig.setBannerAd(1); // 默认开启横幅广告
                        userAdConfig.setFeedAd(1); // 默认开启信息流广告
                        userAdConfig.setGlobalInterstitialAd(1); // 默认开启全局插屏广告
                        userAdConfig.setGlobalInterstitialInterval(180); // 默认间隔180秒
                        userAdConfig.setPageInterstitialAd(1); // 默认开启页面插屏广告
                        userAdConfig.setPageInterstitialInterval(180); // 默认间隔180秒
                        userAdConfig.setChapterAd(1); // 默认开启章节广告
                        userAdConfig.setAntiAddictionAd(1); // 默认开启防沉迷广告
                        userAdConfig.setUpdateTime(String.valueOf(System.currentTimeMillis()));
                        Log.i(TAG, "✅ 已创建默认用户广告配置");
                        Log.i(TAG, "   globalInterstitialAd: 1");
                        Log.i(TAG, "   globalInterstitialInterval: 180 秒");
                    }
                    
                    // 应用默认/备用配置
                    Log.i(TAG, "开始应用默认/备用配置到 AdConfig");
                    // Applies whichever fallback was chosen, member or default, through the same
                    // AdConfig entry point as the normal path.
                    AdConfig.setCurrentUserAdConfig(userAdConfig);
                    Log.i(TAG, "默认/备用配置应用完成");
                    
                    // 验证配置是否正确保存
                    SystemInfoResponse.UserAdConfig savedConfig = AdConfig.getCurrentUserAdConfig();
                    // Logs the interstitial switch and interval that AdConfig now holds; for the
                    // default this should read 1 and 180.
                    if (savedConfig != null) {
                        Log.i(TAG, "✅ 默认配置已成功保存到 AdConfig");
                        Log.i(TAG, "   globalInterstitialAd: " + savedConfig.getGlobalInterstitialAd());
                        Log.i(TAG, "   globalInterstitialInterval: " + savedConfig.getGlobalInterstitialInterval());
                    } else {
                        Log.e(TAG, "❌ 默认配置保存失败！");
                    }
                }
            } else {
                // With no data block, AdConfig is left exactly as it was before this response.
                Log.w(TAG, "❌ 系统数据为空，无法应用用户广告配置");
                Log.w(TAG, "response.getData() 返回null");
            }
        } catch (Exception e) {
            Log.e(TAG, "❌ 应用用户广告配置异常", e);
            Log.e(TAG, "异常堆栈: " + android.util.Log.getStackTraceString(e));
        }
    }
    
    /**
     * 应用章节广告配置
     * @param response 系统初始信息响应
     */
    private void applyChapterAdConfig(SystemInfoResponse response) {
        // Passes the whole response and the context to ChapterAdConfig.updateFromServer, then
        // reads the stored raw value and enabled flag back only for logging. Errors are logged and
        // swallowed.
        try {
            Log.i(TAG, "=== 开始应用章节广告配置 ===");
            
            if (response.getData() != null) {
                Log.i(TAG, "系统数据存在，开始更新章节广告配置");
                
                // 使用ChapterAdConfig更新配置
                ChapterAdConfig.updateFromServer(context, response);
                
                // According to the log label, the raw value is 1 for enabled, 0 for disabled and
                // -1 for not configured.
                int rawConfig = ChapterAdConfig.getRawChapterAdConfig(context);
                boolean isEnabled = ChapterAdConfig.isChapterAdEnabled(context);
                
                Log.i(TAG, "章节广告配置详情:");
                Log.i(TAG, "  原始配置值: " + rawConfig + " (1=启用,0=禁用,-1=未配置)");
                Log.i(TAG, "  是否启用: " + isEnabled);
                // Overall and interstitial switches are logged next to the chapter flag, as they
                // are read from AdConfig after the user config was applied earlier.
                Log.i(TAG, "  总广告开关: " + AdConfig.isAdsEnabled());
                Log.i(TAG, "  插屏广告开关: " + AdConfig.isInterstitialAdsEnabled());
                Log.i(TAG, "=== 章节广告配置应用完成 ===");
            } else {
                Log.w(TAG, "❌ 系统数据为空，无法应用章节广告配置");
            }
        } catch (Exception e) {
            Log.e(TAG, "❌ 应用章节广告配置异常", e);
        }
    }
    
    /**
     * 应用插屏位置配置
     * @param response 系统初始信息响应
     */
    private void applyInterstitialPositionConfig(SystemInfoResponse response) {
        // Picks a config in the same normal-then-member order as applyUserAdConfig, but builds no
        // default. If neither config or the position array exists, it returns without calling
        // InterstitialPositionManager.
        try {
            Log.i(TAG, "=== 开始应用插屏位置配置 ===");
            
            if (response.getData() == null) {
                Log.w(TAG, "❌ 系统数据为空，无法应用插屏位置配置");
                return;
            }
            
            // 获取用户广告配置（普通用户或会员用户）
            SystemInfoResponse.UserAdConfig userAdConfig = 
                response.getData().getUserAdConfigNormal();
            
            // Member config is the only fallback here; if it is also null, nothing is applied.
            if (userAdConfig == null) {
                Log.w(TAG, "❌ 用户广告配置为空，尝试使用会员配置");
                userAdConfig = response.getData().getUserAdConfigMember();
                
                if (userAdConfig == null) {
                    Log.w(TAG, "❌ 会员广告配置也为空，无法应用插屏位置配置");
                    return;
                }
            }
            
            Log.i(TAG, "获取到用户广告配置，开始应用插屏位置配置");
            Log.i(TAG, "用户类型: " + userAdConfig.getUserType());
            
            // 检查是否有interstitial_position_config
            SystemInfoResponse.UserAdConfig.InterstitialPositionConfig[] positionConfigs = 
                userAdConfig.getInterstitialPositionConfig();
            
            // Only a null array stops here; an empty array of length 0 still reaches the manager
            // below.
            if (positionConfigs == null) {
                Log.w(TAG, "⚠️ 插屏位置配置为null，可能是服务器未返回该配置");
                Log.i(TAG, "这不会影响主广告配置的正常工作");
                return;
            }
            
            // Array length is logged before handing over the config, which helps tell "not sent"
            // apart from "sent empty".
            Log.i(TAG, "插屏位置配置数组长度: " + positionConfigs.length);
            
            // 设置到InterstitialPositionManager
            InterstitialPositionManager.getInstance().setCurrentUserAdConfig(userAdConfig);
            
            // 验证配置是否正确设置
            Log.i(TAG, "插屏位置配置详情:");
            // The manager singleton holds the config set just above; the following queries read
            // that state.
            InterstitialPositionManager.getInstance().printAllConfigurations();
            
            boolean hasPositions = InterstitialPositionManager.getInstance().hasPositions();
            boolean hasEnabledPositions = InterstitialPositionManager.getInstance().hasEnabledPositions();
            
            Log.i(TAG, "配置验证结果:");
            Log.i(TAG, "  是否有位置配置: " + hasPositions);
            Log.i(TAG, "  是否有启用位置: " + hasEnabledPositions);
            
            // Enabled codes are only listed when at least one position is enabled.
            if (hasEnabledPositions) {
                Log.i(TAG, "  启用的位置codes: " + 
                     InterstitialPositionManager.getInstance().getEnabledPositionCodes());
            }
            
            Log.i(TAG, "=== 插屏位置配置应用完成 ===");
            
        } catch (Exception e) {
            Log.e(TAG, "❌ 应用插屏位置配置异常", e);
        }
    }
    
    /**
     * 保存系统信息到存储
     * @param response 系统初始信息响应
     */
    private void saveSystemInfoToStorage(SystemInfoResponse response) {
        // Stores the response in two places: a static holder in MyApplication for the running
        // process, and SharedPreferences for later reads. Failures are logged and do not stop the
        // apply steps.
        try {
            // 保存到MyApplication的静态变量
            MyApplication.setSystemInfoResponse(response);
            Log.d(TAG, "系统信息已保存到MyApplication全局变量");
            
            // 也保存到SharedPreferences
            SharedPreferences prefs = context.getSharedPreferences("system_info", Context.MODE_PRIVATE);
            String systemInfoJson = gson.toJson(response);
            // The JSON goes under key "system_info_response" in the "system_info" preferences
            // file. apply() commits to memory at once and writes to disk in the background.
            prefs.edit().putString("system_info_response", systemInfoJson).apply();
            Log.d(TAG, "系统信息已保存到SharedPreferences");
            
            // 详细记录保存的配置信息
            if (response.getData() != null) {
                // Both user types are checked separately, since either config may be missing from
                // the data block.
                if (response.getData().getUserAdConfigNormal() != null) {
                    Log.d(TAG, "保存的激励视频配置: " + response.getData().getUserAdConfigNormal().getRewardAd());
                }
                if (response.getData().getUserAdConfigMember() != null) {
                    Log.d(TAG, "保存的会员激励视频配置: " + response.getData().getUserAdConfigMember().getRewardAd());
                }
            }
            
        } catch (Exception e) {
            Log.e(TAG, "保存系统信息到存储异常", e);
        }
    }
    
    /**
     * 获取应用包名
     * @return 包名字符串
     */
    private String getAppPackageName() {
        // Looks up the app's own PackageInfo and returns its packageName. On NameNotFoundException
        // it returns null, which getSystemInfo reports as an error.
        try {
            android.content.pm.PackageInfo packageInfo = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "获取包名失败", e);
            return null;
        }
    }
}
