/*
 * Logs the ad switch state held in AdConfig, the system info cached in MyApplication and the raw
 * JSON saved in SharedPreferences, then requests fresh system info from SystemInfoService.
 * debugFullUpdateProcess runs these steps in that order, and the success callback logs the
 * AdConfig state again so it can be compared with the first snapshot. testSpecificUserAdConfig
 * builds a config from its arguments, passes it to AdConfig.setCurrentUserAdConfig and then logs
 * the resulting state. The class keeps no state of its own, and all output goes to logcat under
 * one tag.
 */
package com.priratra.xiniubox.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.priratra.xiniubox.AdConfig;
import com.priratra.xiniubox.MyApplication;
import com.priratra.xiniubox.api.model.SystemInfoResponse;
import com.priratra.xiniubox.api.service.SystemInfoService;

/**
 * 广告开关更新调试工具
 */
public class AdSwitchUpdateDebugger {

    /**
     * Logcat tag shared by every log call in this class, so the whole trace can be filtered with
     * one tag.
     */
    private static final String TAG = "AdSwitchUpdateDebugger";

    /**
     * 调试完整的广告开关更新流程
     */
    public static void debugFullUpdateProcess(Context context) {
        // Steps 1 to 3 only read and log. Step 4 issues a network request, so the snapshot from
        // step 1 is the "before" picture for the callback's later re-check.
        Log.i(TAG, "=== 开始调试广告开关更新完整流程 ===");

        // 1. 检查当前AdConfig状态
        debugCurrentAdConfigState();

        // 2. 检查MyApplication中的系统信息
        debugSystemInfoInMyApplication(context);

        // 3. 检查存储的系统信息
        debugStoredSystemInfo(context);

        // 4. 触发系统信息更新
        triggerSystemInfoUpdate(context);

        // This end marker only means the request was issued. The response is logged by the
        // callback passed in step 4, which may run after this line.
        Log.i(TAG, "=== 广告开关更新流程调试完成 ===");
    }

    /**
     * 调试当前AdConfig状态
     */
    private static void debugCurrentAdConfigState() {
        Log.i(TAG, "=== 当前AdConfig状态 ===");
        Log.i(TAG, "ENABLE_ADS: " + AdConfig.ENABLE_ADS);
        Log.i(TAG, "ENABLE_REWARD_VIDEO_ADS: " + AdConfig.ENABLE_REWARD_VIDEO_ADS);
        Log.i(TAG, "ENABLE_SPLASH_ADS: " + AdConfig.ENABLE_SPLASH_ADS);
        Log.i(TAG, "ENABLE_BANNER_ADS: " + AdConfig.ENABLE_BANNER_ADS);
        Log.i(TAG, "ENABLE_INTERSTITIAL_ADS: " + AdConfig.ENABLE_INTERSTITIAL_ADS);
        Log.i(TAG, "ENABLE_NATIVE_ADS: " + AdConfig.ENABLE_NATIVE_ADS);
        // hasUserAdConfig() and getCurrentUserAdConfig() are logged even when no config is set, so
        // an absent config shows up as false and the config's printed value.
        Log.i(TAG, "hasUserAdConfig: " + AdConfig.hasUserAdConfig());
        Log.i(TAG, "getCurrentUserAdConfig: " + AdConfig.getCurrentUserAdConfig());
        
        // Per-field details are read only when hasUserAdConfig() is true. Otherwise only the
        // summary lines above appear.
        if (AdConfig.hasUserAdConfig()) {
            SystemInfoResponse.UserAdConfig adConfig = AdConfig.getCurrentUserAdConfig();
            Log.i(TAG, "UserAdConfig详情:");
            Log.i(TAG, "  rewardAd: " + adConfig.getRewardAd());
            Log.i(TAG, "  splashAd: " + adConfig.getSplashAd());
            Log.i(TAG, "  bannerAd: " + adConfig.getBannerAd());
            Log.i(TAG, "  feedAd: " + adConfig.getFeedAd());
            Log.i(TAG, "  globalInterstitialAd: " + adConfig.getGlobalInterstitialAd());
        }
        Log.i(TAG, "==========================");
    }

    /**
     * 调试MyApplication中的系统信息
     */
    private static void debugSystemInfoInMyApplication(Context context) {
        // The try/catch means a failure while reading MyApplication's data is logged and does not
        // stop the steps that follow in debugFullUpdateProcess.
        try {
            Log.i(TAG, "=== MyApplication中的系统信息 ===");
            
            SystemInfoResponse systemInfo = MyApplication.getSystemInfoResponse();
            Log.i(TAG, "MyApplication.systemInfoResponse: " + systemInfo);
            
            // Both the response and its data must be non-null before the per-user configs are
            // read. If either is missing, one warning is logged instead.
            if (systemInfo != null && systemInfo.getData() != null) {
                Log.i(TAG, "系统信息数据存在");
                
                // 检查用户广告配置
                SystemInfoResponse.UserAdConfig normalConfig = systemInfo.getData().getUserAdConfigNormal();
                // The normal and member configs are checked separately; either may be null while
                // the other is present, and a null one is logged as such without field details.
                SystemInfoResponse.UserAdConfig memberConfig = systemInfo.getData().getUserAdConfigMember();
                
                Log.i(TAG, "普通用户配置: " + normalConfig);
                if (normalConfig != null) {
                    Log.i(TAG, "  rewardAd: " + normalConfig.getRewardAd());
                    Log.i(TAG, "  splashAd: " + normalConfig.getSplashAd());
                    Log.i(TAG, "  bannerAd: " + normalConfig.getBannerAd());
                }
                
                Log.i(TAG, "会员用户配置: " + memberConfig);
                if (memberConfig != null) {
                    Log.i(TAG, "  rewardAd: " + memberConfig.getRewardAd());
                    Log.i(TAG, "  splashAd: " + memberConfig.getSplashAd());
                    Log.i(TAG, "  bannerAd: " + memberConfig.getBannerAd());
                }
            } else {
                Log.w(TAG, "MyApplication中没有系统信息或数据为空");
            }
            Log.i(TAG, "==============================");
        } catch (Exception e) {
            Log.e(TAG, "调试MyApplication系统信息异常", e);
        }
    }

    /**
     * 调试存储的系统信息
     */
    private static void debugStoredSystemInfo(Context context) {
        try {
            Log.i(TAG, "=== SharedPreferences中存储的系统信息 ===");
            
            // Mode 0 is Context.MODE_PRIVATE. The file name and the key below must match whatever
            // code writes the cached response, or this always reports it as absent.
            SharedPreferences prefs = context.getSharedPreferences("system_info", 0);
            String storedJson = prefs.getString("system_info_response", null);
            
            Log.i(TAG, "存储的JSON数据: " + (storedJson != null ? "存在(" + storedJson.length() + "字符)" : "不存在"));
            if (storedJson != null) {
                // The preview is capped at 200 characters, and Math.min keeps substring in range
                // for shorter strings. For example, a 50-character JSON is printed whole. The
                // "..." suffix is added either way.
                Log.i(TAG, "JSON内容预览: " + storedJson.substring(0, Math.min(200, storedJson.length())) + "...");
            }
            Log.i(TAG, "===================================");
        } catch (Exception e) {
            Log.e(TAG, "调试存储系统信息异常", e);
        }
    }

    /**
     * 触发系统信息更新
     */
    private static void triggerSystemInfoUpdate(Context context) {
        try {
            Log.i(TAG, "=== 触发系统信息更新 ===");
            
            // A new service instance is created on each call with the caller's context; no
            // instance is kept between runs.
            SystemInfoService systemInfoService = new SystemInfoService(context);
            systemInfoService.getSystemInfo(new SystemInfoService.SystemInfoCallback() {
                @Override
                public void onSuccess(SystemInfoResponse response) {
                    Log.i(TAG, "✅ 系统信息获取成功");
                    Log.i(TAG, "响应码: " + response.getCode());
                    Log.i(TAG, "消息: " + response.getMessage());
                    
                    // 调用更新后再次检查状态
                    debugCurrentAdConfigState();
                }

                @Override
                public void onError(String error) {
                    // Errors are only logged; there is no retry and no second state dump on
                    // failure.
                    Log.e(TAG, "❌ 系统信息获取失败: " + error);
                }
            });
            
            Log.i(TAG, "系统信息更新请求已发送");
            Log.i(TAG, "========================");
        } catch (Exception e) {
            Log.e(TAG, "触发系统信息更新异常", e);
        }
    }

    /**
     * 测试特定的UserAdConfig设置
     */
    public static void testSpecificUserAdConfig(int rewardAd, int splashAd, int bannerAd) {
        // Only the reward, splash and banner switches come from the arguments; feedAd and
        // globalInterstitialAd are always set to 1 below.
        Log.i(TAG, "=== 测试特定UserAdConfig设置 ===");
        Log.i(TAG, "rewardAd: " + rewardAd + ", splashAd: " + splashAd + ", bannerAd: " + bannerAd);
        
        // 创建测试用的UserAdConfig
        SystemInfoResponse.UserAdConfig testConfig = new SystemInfoResponse.UserAdConfig();
        testConfig.setRewardAd(rewardAd);
        testConfig.setSplashAd(splashAd);
        testConfig.setBannerAd(bannerAd);
        testConfig.setFeedAd(1);
        testConfig.setGlobalInterstitialAd(1);
        
        Log.i(TAG, "模拟UserAdConfig创建完成");
        Log.i(TAG, "调用AdConfig.setCurrentUserAdConfig()");
        
        // 设置测试配置
        AdConfig.setCurrentUserAdConfig(testConfig);
        
        // 验证设置结果
        debugCurrentAdConfigState();
        Log.i(TAG, "=== 测试完成 ===");
    }
}
