/*
 * Logs the ad switch state held in AdConfig around a system-info request, and lets a caller
 * overwrite or reset that state while debugging. debugFullAdSwitchUpdate prints the current flags
 * and per-user config, sends an asynchronous SystemInfoService request, then prints the state
 * again at once. The request's callback prints the response and dumps the state once more when it
 * runs. Every post-update dump ends by asking AdSwitchChecker about five ad types.
 * forceUpdateAdSwitch installs a hand-built UserAdConfig and resetToDefault delegates to AdConfig,
 * and each then reads the result back; this class keeps no state beyond its log tag.
 */
package com.priratra.xiniubox.utils;

import android.content.Context;
import android.util.Log;

import com.priratra.xiniubox.AdConfig;
import com.priratra.xiniubox.api.model.SystemInfoResponse;
import com.priratra.xiniubox.api.service.SystemInfoService;

/**
 * 广告开关深度调试工具
 * 用于详细调试广告开关更新的整个流程
 */
public class AdSwitchDeepDebugger {
    
    /**
     * Shared log tag, so every line from this tool can be filtered together in logcat.
     */
    private static final String TAG = "AdSwitchDeepDebugger";
    
    /**
     * 完整调试广告开关更新流程
     * @param context 应用上下文
     */
    public static void debugFullAdSwitchUpdate(Context context) {
        // The steps run in order: snapshot, send the request, snapshot again; the callback adds a
        // further dump when it runs, so one call can leave three state dumps in the log.
        Log.i(TAG, "=== 开始广告开关更新全流程调试 ===");
        
        // 步骤1：检查更新前的状态
        debugCurrentState();
        
        // 步骤2：触发系统信息更新
        triggerSystemInfoUpdate(context);
        
        // 步骤3：检查更新后的状态（请求为异步，此处不等待结果）
        debugUpdatedState();
        
        // The dump just before this runs right after the request is sent, so it may still show the
        // values from before the response; the state after the response is printed from the
        // callback.
        Log.i(TAG, "=== 广告开关更新调试完成 ===");
    }
    
    /**
     * 调试当前AdConfig状态
     */
    private static void debugCurrentState() {
        // Reads the six ENABLE_* flags directly and the per-user config through AdConfig's
        // accessors, with no other source of state.
        Log.i(TAG, "=== 当前系统状态检查 ===");
        
        // AdConfig状态
        Log.i(TAG, "AdConfig状态:");
        Log.i(TAG, "  ENABLE_ADS: " + AdConfig.ENABLE_ADS);
        Log.i(TAG, "  ENABLE_REWARD_VIDEO_ADS: " + AdConfig.ENABLE_REWARD_VIDEO_ADS);
        Log.i(TAG, "  ENABLE_SPLASH_ADS: " + AdConfig.ENABLE_SPLASH_ADS);
        Log.i(TAG, "  ENABLE_BANNER_ADS: " + AdConfig.ENABLE_BANNER_ADS);
        Log.i(TAG, "  ENABLE_INTERSTITIAL_ADS: " + AdConfig.ENABLE_INTERSTITIAL_ADS);
        Log.i(TAG, "  ENABLE_NATIVE_ADS: " + AdConfig.ENABLE_NATIVE_ADS);
        
        // UserAdConfig状态
        Log.i(TAG, "UserAdConfig状态:");
        Log.i(TAG, "  hasUserAdConfig: " + AdConfig.hasUserAdConfig());
        
        // The config fields are read only when hasUserAdConfig is true; unlike debugUpdatedState,
        // nothing extra is logged when it is false.
        if (AdConfig.hasUserAdConfig()) {
            SystemInfoResponse.UserAdConfig config = AdConfig.getCurrentUserAdConfig();
            Log.i(TAG, "  rewardAd: " + config.getRewardAd());
            Log.i(TAG, "  splashAd: " + config.getSplashAd());
            Log.i(TAG, "  bannerAd: " + config.getBannerAd());
            Log.i(TAG, "  feedAd: " + config.getFeedAd());
            Log.i(TAG, "  globalInterstitialAd: " + config.getGlobalInterstitialAd());
        }
        
        Log.i(TAG, "========================");
    }
    
    /**
     * 触发系统信息更新（直接调用SystemInfoService）
     */
    private static void triggerSystemInfoUpdate(Context context) {
        Log.i(TAG, "=== 触发系统信息更新 ===");
        
        // A new service instance is made per call, and the result arrives only through the
        // callback below, so the log lines after getSystemInfo can appear before the response
        // lines.
        SystemInfoService systemInfoService = new SystemInfoService(context);
        
        systemInfoService.getSystemInfo(new SystemInfoService.SystemInfoCallback() {
            @Override
            public void onSuccess(SystemInfoResponse response) {
                Log.i(TAG, "✅ 系统信息获取成功");
                Log.i(TAG, "响应码: " + response.getCode());
                Log.i(TAG, "消息: " + response.getMessage());
                Log.i(TAG, "时间戳: " + response.getTimestamp());
                Log.i(TAG, "isSuccess: " + response.isSuccess());
                
                // Missing data is logged as an error; the ad info and each user config are checked
                // separately, so any of them may be absent without stopping the rest.
                if (response.getData() != null) {
                    Log.i(TAG, "系统数据存在");
                    
                    // 检查AdInfo
                    if (response.getData().getAd() != null) {
                        SystemInfoResponse.AdInfo adInfo = response.getData().getAd();
                        Log.i(TAG, "AdInfo详情:");
                        Log.i(TAG, "  appId: " + adInfo.getAppId());
                        Log.i(TAG, "  packageName: " + adInfo.getPackageName());
                        Log.i(TAG, "  isAdBool: " + adInfo.isAdBool());
                        Log.i(TAG, "  adType: " + adInfo.isAdType());
                    }
                    
                    // 检查UserAdConfig
                    SystemInfoResponse.UserAdConfig normalConfig = response.getData().getUserAdConfigNormal();
                    SystemInfoResponse.UserAdConfig memberConfig = response.getData().getUserAdConfigMember();
                    
                    Log.i(TAG, "UserAdConfig详情:");
                    if (normalConfig != null) {
                        Log.i(TAG, "  普通用户配置:");
                        Log.i(TAG, "    userType: " + normalConfig.getUserType());
                        // The 0/1 legend is appended only for the normal-user config; the member
                        // block prints raw values and only three of the switches, leaving out
                        // feedAd, globalInterstitialAd and updateTime.
                        Log.i(TAG, "    rewardAd: " + normalConfig.getRewardAd() + " (0=关闭,1=开启)");
                        Log.i(TAG, "    splashAd: " + normalConfig.getSplashAd() + " (0=关闭,1=开启)");
                        Log.i(TAG, "    bannerAd: " + normalConfig.getBannerAd() + " (0=关闭,1=开启)");
                        Log.i(TAG, "    feedAd: " + normalConfig.getFeedAd() + " (0=关闭,1=开启)");
                        Log.i(TAG, "    globalInterstitialAd: " + normalConfig.getGlobalInterstitialAd() + " (0=关闭,1=开启)");
                        Log.i(TAG, "    updateTime: " + normalConfig.getUpdateTime());
                    }
                    
                    if (memberConfig != null) {
                        Log.i(TAG, "  会员用户配置:");
                        Log.i(TAG, "    userType: " + memberConfig.getUserType());
                        Log.i(TAG, "    rewardAd: " + memberConfig.getRewardAd());
                        Log.i(TAG, "    splashAd: " + memberConfig.getSplashAd());
                        Log.i(TAG, "    bannerAd: " + memberConfig.getBannerAd());
                    }
                    
                } else {
                    Log.e(TAG, "❌ 系统数据为空");
                }
                
                // 立即检查更新后的状态
                debugUpdatedState();
            }
            
            @Override
            public void onError(String error) {
                // Both the success and error paths end with a state dump, so the log shows
                // AdConfig after the request finishes whatever its outcome.
                Log.e(TAG, "❌ 系统信息获取失败: " + error);
                
                // 即使失败也检查当前状态
                debugUpdatedState();
            }
        });
        
        // These lines run as soon as getSystemInfo returns, not after the response has been
        // handled.
        Log.i(TAG, "系统信息更新请求已发送");
        Log.i(TAG, "========================");
    }
    
    /**
     * 检查更新后的状态
     */
    private static void debugUpdatedState() {
        // Mirrors debugCurrentState but warns when no user config is set and finishes with the
        // switch checks; it is called from the full update flow, from both callback paths and from
        // forceUpdateAdSwitch.
        Log.i(TAG, "=== 更新后状态检查 ===");
        
        // AdConfig更新后状态
        Log.i(TAG, "AdConfig更新后状态:");
        Log.i(TAG, "  ENABLE_ADS: " + AdConfig.ENABLE_ADS);
        Log.i(TAG, "  ENABLE_REWARD_VIDEO_ADS: " + AdConfig.ENABLE_REWARD_VIDEO_ADS);
        Log.i(TAG, "  ENABLE_SPLASH_ADS: " + AdConfig.ENABLE_SPLASH_ADS);
        Log.i(TAG, "  ENABLE_BANNER_ADS: " + AdConfig.ENABLE_BANNER_ADS);
        Log.i(TAG, "  ENABLE_INTERSTITIAL_ADS: " + AdConfig.ENABLE_INTERSTITIAL_ADS);
        Log.i(TAG, "  ENABLE_NATIVE_ADS: " + AdConfig.ENABLE_NATIVE_ADS);
        
        // UserAdConfig更新后状态
        Log.i(TAG, "UserAdConfig更新后状态:");
        Log.i(TAG, "  hasUserAdConfig: " + AdConfig.hasUserAdConfig());
        
        if (AdConfig.hasUserAdConfig()) {
            SystemInfoResponse.UserAdConfig config = AdConfig.getCurrentUserAdConfig();
            Log.i(TAG, "  rewardAd: " + config.getRewardAd());
            Log.i(TAG, "  splashAd: " + config.getSplashAd());
            Log.i(TAG, "  bannerAd: " + config.getBannerAd());
            Log.i(TAG, "  feedAd: " + config.getFeedAd());
            Log.i(TAG, "  globalInterstitialAd: " + config.getGlobalInterstitialAd());
        } else {
            Log.w(TAG, "UserAdConfig未设置或为空");
        }
        
        // 测试各种开关检查
        testSwitchChecks();
        
        Log.i(TAG, "========================");
    }
    
    /**
     * 测试各种开关检查
     */
    private static void testSwitchChecks() {
        Log.i(TAG, "=== 开关检查测试 ===");
        
        // Each checker call passes null and true; the whole batch shares one try, so an exception
        // from one check skips the remaining checks and is logged with its stack trace.
        try {
            // 测试各种广告类型的开关检查
            boolean canShowReward = AdSwitchChecker.canShowRewardVideo(null, true);
            Log.i(TAG, "激励视频开关检查结果: " + canShowReward);
            
            boolean canShowSplash = AdSwitchChecker.canShowSplash(null, true);
            Log.i(TAG, "开屏广告开关检查结果: " + canShowSplash);
            
            boolean canShowBanner = AdSwitchChecker.canShowBanner(null, true);
            Log.i(TAG, "横幅广告开关检查结果: " + canShowBanner);
            
            boolean canShowInterstitial = AdSwitchChecker.canShowInterstitial(null, true);
            Log.i(TAG, "插屏广告开关检查结果: " + canShowInterstitial);
            
            boolean canShowNative = AdSwitchChecker.canShowNative(null, true);
            Log.i(TAG, "原生广告开关检查结果: " + canShowNative);
            
        } catch (Exception e) {
            Log.e(TAG, "开关检查测试异常", e);
        }
        
        Log.i(TAG, "==================");
    }
    
    /**
     * 强制更新广告开关
     * @param rewardAd 激励视频开关
     * @param splashAd 开屏广告开关
     * @param bannerAd 横幅广告开关
     */
    public static void forceUpdateAdSwitch(int rewardAd, int splashAd, int bannerAd) {
        // Installs a locally built UserAdConfig into AdConfig; the arguments are stored as given,
        // with no check against the 0/1 values used in the logs above.
        Log.i(TAG, "=== 强制更新广告开关配置 ===");
        Log.i(TAG, "rewardAd: " + rewardAd + ", splashAd: " + splashAd + ", bannerAd: " + bannerAd);
        
        try {
            // 创建模拟的UserAdConfig
            SystemInfoResponse.UserAdConfig mockConfig = new SystemInfoResponse.UserAdConfig();
            // Only the three switches passed in come from the caller; feedAd and
            // globalInterstitialAd are fixed at 1 and userType at 0. For example,
            // forceUpdateAdSwitch(0, 1, 1) yields rewardAd 0 and every other switch 1.
            mockConfig.setRewardAd(rewardAd);
            mockConfig.setSplashAd(splashAd);
            mockConfig.setBannerAd(bannerAd);
            mockConfig.setFeedAd(1);
            mockConfig.setGlobalInterstitialAd(1);
            mockConfig.setUserType(0);
            
            Log.i(TAG, "模拟UserAdConfig创建完成");
            
            // 设置到AdConfig
            AdConfig.setCurrentUserAdConfig(mockConfig);
            
            // Any exception from building or installing the config is caught and logged, and the
            // read-back below then does not run.
            Log.i(TAG, "强制更新完成");
            
            // 立即检查更新结果
            debugUpdatedState();
            
        } catch (Exception e) {
            Log.e(TAG, "强制更新广告开关异常", e);
        }
    }
    
    /**
     * 重置为默认状态
     */
    public static void resetToDefault() {
        // Reads back with debugCurrentState rather than debugUpdatedState, so the switch-checker
        // results are not logged after a reset; if AdConfig.resetToDefault throws, the state is
        // not printed at all.
        Log.i(TAG, "=== 重置广告配置到默认状态 ===");
        
        try {
            // 调用AdConfig的重置方法
            AdConfig.resetToDefault();
            
            Log.i(TAG, "广告配置已重置为默认状态");
            
            // 检查重置结果
            debugCurrentState();
            
        } catch (Exception e) {
            Log.e(TAG, "重置广告配置异常", e);
        }
    }
}
