/*
 * These helpers log AdConfig's ad switches around applying a user ad configuration. The
 * configuration is either fetched from the system info service or built from given numbers. Each
 * entry point logs the state, calls AdConfig.setCurrentUserAdConfig, and logs the state again
 * through the shared logCurrentAdConfigState. The fixed-values path also runs the AdSwitchChecker
 * checks. The shared state is the static data in AdConfig, which these methods read and replace.
 */
package com.priratra.xiniubox.utils;

import android.content.Context;
import android.util.Log;

import com.priratra.xiniubox.AdConfig;
import com.priratra.xiniubox.api.model.SystemInfoResponse;
import com.priratra.xiniubox.api.service.SystemInfoService;

public class UserAdConfigNormalUpdater {

    private static final String TAG = "UserAdConfigNormalUpdater";

    /**
     * 完整验证UserAdConfig更新流程
     * @param context 上下文
     */
    public static void verifyUserAdConfigNormalUpdate(Context context) {
        Log.i(TAG, "=== 开始验证UserAdConfigNormal更新功能 ===");

        // 1. 记录更新前状态
        logCurrentAdConfigState("验证前状态");

        // 2. 获取并应用系统信息
        fetchAndApplySystemInfo(context);

        // 3. 验证更新后状态
        logCurrentAdConfigState("验证后状态");

        Log.i(TAG, "=== UserAdConfigNormal更新验证完成 ===");
    }

    /**
     * 使用指定配置进行测试
     * 模拟API返回的配置，直接测试应用逻辑
     */
    public static void testWithSpecificConfig(int rewardAd, int splashAd, int bannerAd,
                                              int feedAd, int interstitialAd) {
        Log.i(TAG, "=== 使用指定配置进行测试 ===");
        Log.i(TAG, "配置参数: rewardAd=" + rewardAd
                + ", splashAd=" + splashAd
                + ", bannerAd=" + bannerAd
                + ", feedAd=" + feedAd
                + ", interstitialAd=" + interstitialAd);

        try {
            // 1. 创建测试UserAdConfig对象
            SystemInfoResponse.UserAdConfig testConfig = new SystemInfoResponse.UserAdConfig();
            // User type is fixed at 0. The update time is the current epoch milliseconds as a
            // decimal string.
            testConfig.setUserType(0);
            testConfig.setRewardAd(rewardAd);
            testConfig.setSplashAd(splashAd);
            testConfig.setBannerAd(bannerAd);
            testConfig.setFeedAd(feedAd);
            testConfig.setGlobalInterstitialAd(interstitialAd);
            testConfig.setUpdateTime(String.valueOf(System.currentTimeMillis()));

            Log.i(TAG, "创建测试UserAdConfig对象完成");
            Log.i(TAG, "对象哈希码: " + testConfig.hashCode());

            // 2. 直接应用这个配置
            Log.i(TAG, "开始应用测试配置到AdConfig");
            // The config is applied directly, with no fetch. The state log and switch checks that
            // follow see whatever AdConfig derives from these five numbers.
            AdConfig.setCurrentUserAdConfig(testConfig);

            Log.i(TAG, "测试配置应用完成");

            // 3. 验证应用结果
            logCurrentAdConfigState("测试配置应用后状态");

            // 4. 测试开关检查
            testSwitchChecks();

        } catch (Exception e) {
            Log.e(TAG, "测试过程中发生异常", e);
        }
    }

    /**
     * 从服务器获取并应用系统信息
     * @param context 上下文
     */
    private static void fetchAndApplySystemInfo(Context context) {
        Log.i(TAG, "=== 从服务器获取系统信息 ===");

        // A new service is created on every call with the given context.
        SystemInfoService systemInfoService = new SystemInfoService(context);
        systemInfoService.getSystemInfo(new SystemInfoService.SystemInfoCallback() {
            @Override
            public void onSuccess(SystemInfoResponse response) {
                Log.i(TAG, "✅ 系统信息获取成功");

                // The config is applied only when both the data and its userAdConfigNormal are
                // non-null. Otherwise a warning is logged and AdConfig keeps its previous config.
                if (response.getData() != null) {
                    SystemInfoResponse.UserAdConfig userAdConfig = response.getData().getUserAdConfigNormal();

                    if (userAdConfig != null) {
                        Log.i(TAG, "✅ 获取到UserAdConfigNormal配置");
                        Log.i(TAG, "配置详情:");
                        Log.i(TAG, "  rewardAd: " + userAdConfig.getRewardAd());
                        Log.i(TAG, "  splashAd: " + userAdConfig.getSplashAd());
                        Log.i(TAG, "  bannerAd: " + userAdConfig.getBannerAd());
                        Log.i(TAG, "  feedAd: " + userAdConfig.getFeedAd());
                        Log.i(TAG, "  globalInterstitialAd: " + userAdConfig.getGlobalInterstitialAd());

                        // 应用服务器配置
                        Log.i(TAG, "开始应用服务器配置");
                        AdConfig.setCurrentUserAdConfig(userAdConfig);
                        Log.i(TAG, "服务器配置应用完成");

                    } else {
                        Log.w(TAG, "⚠️ UserAdConfigNormal为null");
                    }
                } else {
                    Log.w(TAG, "⚠️ 系统数据为null");
                }
            }

            @Override
            public void onError(String error) {
                // On failure only the error text is logged, and AdConfig is left unchanged.
                Log.e(TAG, "❌ 系统信息获取失败: " + error);
            }
        });
    }

    /**
     * 记录当前AdConfig状态
     * @param stage 阶段名称
     */
    private static void logCurrentAdConfigState(String stage) {
        Log.i(TAG, "=== " + stage + " ===");

        // 基础开关状态
        Log.i(TAG, "基础开关:");
        Log.i(TAG, "  ENABLE_ADS: " + AdConfig.ENABLE_ADS);

        // 各广告类型开关状态
        Log.i(TAG, "各广告类型开关:");
        Log.i(TAG, "  ENABLE_REWARD_VIDEO_ADS: " + AdConfig.ENABLE_REWARD_VIDEO_ADS);
        Log.i(TAG, "  ENABLE_SPLASH_ADS: " + AdConfig.ENABLE_SPLASH_ADS);
        Log.i(TAG, "  ENABLE_BANNER_ADS: " + AdConfig.ENABLE_BANNER_ADS);
        Log.i(TAG, "  ENABLE_INTERSTITIAL_ADS: " + AdConfig.ENABLE_INTERSTITIAL_ADS);
        Log.i(TAG, "  ENABLE_NATIVE_ADS: " + AdConfig.ENABLE_NATIVE_ADS);

        // UserAdConfig状态
        Log.i(TAG, "UserAdConfig状态:");
        Log.i(TAG, "  hasUserAdConfig: " + AdConfig.hasUserAdConfig());

        // Per-type values are logged only when AdConfig reports a config, because the returned
        // object is used without a null check.
        if (AdConfig.hasUserAdConfig()) {
            SystemInfoResponse.UserAdConfig current = AdConfig.getCurrentUserAdConfig();
            Log.i(TAG, "  rewardAd: " + current.getRewardAd());
            Log.i(TAG, "  splashAd: " + current.getSplashAd());
            Log.i(TAG, "  bannerAd: " + current.getBannerAd());
            Log.i(TAG, "  feedAd: " + current.getFeedAd());
            Log.i(TAG, "  globalInterstitialAd: " + current.getGlobalInterstitialAd());
        }

        Log.i(TAG, "==================");
    }

    /**
     * 测试开关检查
     */
    private static void testSwitchChecks() {
        Log.i(TAG, "=== 开关检查测试 ===");

        try {
            // 测试各种广告类型开关检查
            boolean canShowReward = AdSwitchChecker.canShowRewardVideo(null, true);
            Log.i(TAG, "激励视频开关检查: " + canShowReward);

            boolean canShowSplash = AdSwitchChecker.canShowSplash(null, true);
            Log.i(TAG, "开屏广告开关检查: " + canShowSplash);

            boolean canShowBanner = AdSwitchChecker.canShowBanner(null, true);
            Log.i(TAG, "横幅广告开关检查: " + canShowBanner);

            boolean canShowInterstitial = AdSwitchChecker.canShowInterstitial(null, true);
            Log.i(TAG, "插屏广告开关检查: " + canShowInterstitial);

            boolean canShowNative = AdSwitchChecker.canShowNative(null, true);
            Log.i(TAG, "原生广告开关检查: " + canShowNative);

        } catch (Exception e) {
            Log.e(TAG, "开关检查测试异常", e);
        }

        Log.i(TAG, "==================");
    }

    /**
     * 重置到默认配置
     */
    public static void resetToDefault() {
        Log.i(TAG, "=== 重置到默认配置 ===");
        // AdConfig.resetToDefault supplies the defaults. The state is logged afterwards so the
        // reset can be confirmed in the log.
        AdConfig.resetToDefault();
        logCurrentAdConfigState("重置后状态");
    }
}
