/*
 * Decides whether each ad kind may be shown by chaining gate checks: the global switch from
 * AdConfig, then the per-kind switch, and for reward video only, a per-user value from server
 * config. That per-user value comes from getUserAdConfig, which takes a SystemInfoResponse from
 * MyApplication's in-memory copy first and otherwise parses JSON stored in the "system_info"
 * SharedPreferences. The detailed flag only adds log lines and never changes a result. The two
 * diagnostic methods only log: they print the AdConfig fields and then call the canShow methods.
 * No state is held besides the log tag.
 */
package com.priratra.xiniubox.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.priratra.xiniubox.AdConfig;
import com.priratra.xiniubox.MyApplication;
import com.priratra.xiniubox.api.model.SystemInfoResponse;

/**
 * 广告开关状态检查工具
 * 提供广告开关的详细检查和调试功能
 */
public class AdSwitchChecker {

    /**
     * Shared log tag, so every line from these checks, including the source messages from
     * getSystemInfoResponse, can be filtered together.
     */
    private static final String TAG = "AdSwitchChecker";

    /**
     * 检查激励视频广告开关状态
     * @param context Context
     * @param detailed 是否输出详细日志
     * @return boolean 是否可以展示激励视频广告
     */
    public static boolean canShowRewardVideo(Context context, boolean detailed) {
        // Logging only; the class name and hash code printed here play no part in the decision.
        if (detailed) {
            Log.d(TAG, "=== 激励视频广告开关检查 ===");
            Log.d(TAG, "AdConfig类: " + AdConfig.class.getName());
            Log.d(TAG, "AdConfig哈希码: " + AdConfig.class.hashCode());
        }

        // 1. 检查总开关
        boolean isAdsEnabled = AdConfig.isAdsEnabled();
        if (detailed) {
            Log.d(TAG, "总开关检查:");
            Log.d(TAG, "  ENABLE_ADS = " + AdConfig.ENABLE_ADS);
            Log.d(TAG, "  isAdsEnabled() = " + isAdsEnabled);
        }
        // The global switch short-circuits: when it is off, neither the reward switch nor any
        // server config is read, so no SharedPreferences access happens.
        if (!isAdsEnabled) {
            if (detailed) {
                Log.w(TAG, "❌ 广告总开关已关闭");
                Log.d(TAG, "  计算过程: ENABLE_ADS = " + AdConfig.ENABLE_ADS);
            }
            return false;
        }

        // 2. 检查激励视频开关
        boolean isRewardVideoEnabled = AdConfig.isRewardVideoAdsEnabled();
        if (detailed) {
            Log.d(TAG, "激励视频开关检查:");
            Log.d(TAG, "  ENABLE_REWARD_VIDEO_ADS = " + AdConfig.ENABLE_REWARD_VIDEO_ADS);
            Log.d(TAG, "  isRewardVideoAdsEnabled() = " + isRewardVideoEnabled);
            // The logged expression is built from the raw fields, separately from the
            // isRewardVideoAdsEnabled() value that actually decides the result.
            Log.d(TAG, "  计算过程: ENABLE_ADS && ENABLE_REWARD_VIDEO_ADS = " +
                  AdConfig.ENABLE_ADS + " && " + AdConfig.ENABLE_REWARD_VIDEO_ADS +
                  " = " + (AdConfig.ENABLE_ADS && AdConfig.ENABLE_REWARD_VIDEO_ADS));
        }
        if (!isRewardVideoEnabled) {
            if (detailed) {
                Log.w(TAG, "❌ 激励视频广告开关已关闭");
                Log.d(TAG, "当前激励视频开关状态: " + isRewardVideoEnabled);
            }
            return false;
        }

        // 3. 检查服务器配置
        if (AdConfig.hasServerConfig()) {
            if (detailed) {
                Log.d(TAG, "检查服务器配置...");
            }
            // Runs only when AdConfig reports server config, but the config it reads comes from
            // getUserAdConfig's own sources (the MyApplication copy or the stored JSON), not from
            // AdConfig.getServerConfig().
            SystemInfoResponse.UserAdConfig currentUserConfig = getUserAdConfig(context);
            if (currentUserConfig != null) {
                int rewardAdSwitch = currentUserConfig.getRewardAd();
                if (detailed) {
                    Log.d(TAG, "服务器激励视频配置值: " + rewardAdSwitch + " (0=关闭,1=开启)");
                }
                // Only 0 blocks; any other value, for example 1 or 2, lets the check pass.
                if (rewardAdSwitch == 0) {
                    if (detailed) {
                        Log.w(TAG, "❌ 服务器配置禁用激励视频广告 (rewardAd=0)");
                    }
                    return false;
                } else {
                    if (detailed) {
                        Log.d(TAG, "✅ 服务器配置允许激励视频广告 (rewardAd=" + rewardAdSwitch + ")");
                    }
                }
            } else {
                // A missing user config does not block: control falls through to return true, the
                // same as when no server config exists at all.
                if (detailed) {
                    Log.w(TAG, "⚠️ 服务器配置存在但用户广告配置为空");
                    Log.d(TAG, "服务器配置详情: " + AdConfig.getServerConfig());
                }
            }
        } else {
            if (detailed) {
                Log.d(TAG, "无服务器配置，跳过服务器检查");
            }
        }

        if (detailed) {
            Log.d(TAG, "✅ 所有检查通过，可以展示激励视频广告");
            Log.d(TAG, "=== 检查完成 ===");
        }

        return true;
    }

    /**
     * 检查插屏广告开关状态
     * @param context Context
     * @param detailed 是否输出详细日志
     * @return boolean 是否可以展示插屏广告
     */
    public static boolean canShowInterstitial(Context context, boolean detailed) {
        // Unlike the reward video check, this check and the banner, native and splash checks
        // consult only the two local switches and never read server config, so context is not
        // touched.
        if (detailed) {
            Log.d(TAG, "=== 插屏广告开关检查 ===");
        }

        // 检查总开关
        if (!AdConfig.isAdsEnabled()) {
            if (detailed) {
                Log.w(TAG, "❌ 广告总开关已关闭");
            }
            return false;
        }

        // 检查插屏开关
        if (!AdConfig.isInterstitialAdsEnabled()) {
            if (detailed) {
                Log.w(TAG, "❌ 插屏广告开关已关闭");
            }
            return false;
        }

        if (detailed) {
            Log.d(TAG, "✅ 所有检查通过，可以展示插屏广告");
            Log.d(TAG, "=== 检查完成 ===");
        }

        return true;
    }

    /**
     * 检查横幅广告开关状态
     * @param context Context
     * @param detailed 是否输出详细日志
     * @return boolean 是否可以展示横幅广告
     */
    public static boolean canShowBanner(Context context, boolean detailed) {
        if (detailed) {
            Log.d(TAG, "=== 横幅广告开关检查 ===");
        }

        // 检查总开关
        if (!AdConfig.isAdsEnabled()) {
            if (detailed) {
                Log.w(TAG, "❌ 广告总开关已关闭");
            }
            return false;
        }

        // 检查横幅开关
        if (!AdConfig.isBannerAdsEnabled()) {
            if (detailed) {
                Log.w(TAG, "❌ 横幅广告开关已关闭");
            }
            return false;
        }

        if (detailed) {
            Log.d(TAG, "✅ 所有检查通过，可以展示横幅广告");
            Log.d(TAG, "=== 检查完成 ===");
        }

        return true;
    }

    /**
     * 检查原生广告开关状态
     * @param context Context
     * @param detailed 是否输出详细日志
     * @return boolean 是否可以展示原生广告
     */
    public static boolean canShowNative(Context context, boolean detailed) {
        if (detailed) {
            Log.d(TAG, "=== 原生广告开关检查 ===");
        }

        // 检查总开关
        if (!AdConfig.isAdsEnabled()) {
            if (detailed) {
                Log.w(TAG, "❌ 广告总开关已关闭");
            }
            return false;
        }

        // 检查原生开关
        if (!AdConfig.isNativeAdsEnabled()) {
            if (detailed) {
                Log.w(TAG, "❌ 原生广告开关已关闭");
            }
            return false;
        }

        if (detailed) {
            Log.d(TAG, "✅ 所有检查通过，可以展示原生广告");
            Log.d(TAG, "=== 检查完成 ===");
        }

        return true;
    }

    /**
     * 检查开屏广告开关状态
     * @param context Context
     * @param detailed 是否输出详细日志
     * @return boolean 是否可以展示开屏广告
     */
    public static boolean canShowSplash(Context context, boolean detailed) {
        if (detailed) {
            Log.d(TAG, "=== 开屏广告开关检查 ===");
        }

        // 检查总开关
        if (!AdConfig.isAdsEnabled()) {
            if (detailed) {
                Log.w(TAG, "❌ 广告总开关已关闭");
            }
            return false;
        }

        // 检查开屏开关
        if (!AdConfig.isSplashAdsEnabled()) {
            if (detailed) {
                Log.w(TAG, "❌ 开屏广告开关已关闭");
            }
            return false;
        }

        if (detailed) {
            Log.d(TAG, "✅ 所有检查通过，可以展示开屏广告");
            Log.d(TAG, "=== 检查完成 ===");
        }

        return true;
    }

    /**
     * 获取用户广告配置
     * @param context Context
     * @return UserAdConfig 广告配置，失败返回null
     */
    private static SystemInfoResponse.UserAdConfig getUserAdConfig(Context context) {
        // Returns null unless a response exists, reports success and carries data; the config
        // taken is the one from getUserAdConfigNormal.
        SystemInfoResponse response = getSystemInfoResponse(context);
        if (response != null && response.isSuccess() && response.getData() != null) {
            return response.getData().getUserAdConfigNormal();
        }
        return null;
    }

    /**
     * 获取系统信息响应
     * @param context Context
     * @return SystemInfoResponse 系统信息响应，失败返回null
     */
    private static SystemInfoResponse getSystemInfoResponse(Context context) {
        // The try covers both sources, so a JSON parse error or any other exception is logged and
        // turned into a null return instead of reaching the caller.
        try {
            // 优先从MyApplication内存缓存获取
            SystemInfoResponse memoryCache = MyApplication.getSystemInfoResponse();
            // When a memory copy exists, the stored preferences are not read at all. This log line
            // is written whatever the caller's detailed flag is.
            if (memoryCache != null) {
                Log.d(TAG, "从MyApplication获取到系统信息响应");
                return memoryCache;
            }

            // 从SharedPreferences读取
            SharedPreferences prefs = context.getSharedPreferences("system_info", Context.MODE_PRIVATE);
            String responseJson = prefs.getString("system_info_response", null);

            // A missing key (null) and an empty string are both treated as "no stored config".
            if (responseJson != null && !responseJson.isEmpty()) {
                Log.d(TAG, "从SharedPreferences读取到系统信息配置");
                // A new Gson instance is built on every call that reaches the preferences path.
                Gson gson = new Gson();
                return gson.fromJson(responseJson, SystemInfoResponse.class);
            } else {
                Log.w(TAG, "未找到任何系统信息配置");
            }
        } catch (Exception e) {
            Log.e(TAG, "读取系统信息响应异常", e);
        }
        return null;
    }

    /**
     * 输出广告开关状态诊断信息
     * @param context Context
     */
    public static void performAdSwitchDiagnostics(Context context) {
        // Everything here goes to the log at info or warning level; nothing is returned or
        // changed.
        Log.i(TAG, "=== 广告开关状态诊断 ===");

        // 基础开关状态
        Log.i(TAG, "--- AdConfig 当前状态 ---");
        Log.i(TAG, "总广告开关 ENABLE_ADS: " + AdConfig.ENABLE_ADS);
        Log.i(TAG, "激励视频开关 ENABLE_REWARD_VIDEO_ADS: " + AdConfig.ENABLE_REWARD_VIDEO_ADS);
        Log.i(TAG, "横幅广告开关 ENABLE_BANNER_ADS: " + AdConfig.ENABLE_BANNER_ADS);
        Log.i(TAG, "插屏广告开关 ENABLE_INTERSTITIAL_ADS: " + AdConfig.ENABLE_INTERSTITIAL_ADS);
        Log.i(TAG, "原生广告开关 ENABLE_NATIVE_ADS: " + AdConfig.ENABLE_NATIVE_ADS);
        Log.i(TAG, "开屏广告开关 ENABLE_SPLASH_ADS: " + AdConfig.ENABLE_SPLASH_ADS);

        // 服务器配置状态
        Log.i(TAG, "--- 配置来源检查 ---");
        Log.i(TAG, "服务器配置存在: " + AdConfig.hasServerConfig());
        Log.i(TAG, "用户广告配置存在: " + AdConfig.hasUserAdConfig());

        // Server status type and details are logged only when AdConfig says server config exists.
        if (AdConfig.hasServerConfig()) {
            Log.i(TAG, "服务器状态类型: " + AdConfig.getServerStatusType());
            Log.i(TAG, "服务器配置详情: " + AdConfig.getServerConfig());
        }

        // The getters below dereference currentUserConfig without a null check, so they depend on
        // getCurrentUserAdConfig returning an object whenever hasUserAdConfig() is true.
        if (AdConfig.hasUserAdConfig()) {
            SystemInfoResponse.UserAdConfig currentUserConfig = AdConfig.getCurrentUserAdConfig();
            Log.i(TAG, "当前用户广告配置:");
            Log.i(TAG, "  用户类型: " + currentUserConfig.getUserType());
            Log.i(TAG, "  rewardAd: " + currentUserConfig.getRewardAd() + " (0=关闭,1=开启)");
            Log.i(TAG, "  bannerAd: " + currentUserConfig.getBannerAd() + " (0=关闭,1=开启)");
            Log.i(TAG, "  feedAd: " + currentUserConfig.getFeedAd() + " (0=关闭,1=开启)");
            Log.i(TAG, "  splashAd: " + currentUserConfig.getSplashAd() + " (0=关闭,1=开启)");
            Log.i(TAG, "  globalInterstitialAd: " + currentUserConfig.getGlobalInterstitialAd() + " (0=关闭,1=开启)");
        }

        // 服务器数据检查
        SystemInfoResponse.UserAdConfig serverConfig = getUserAdConfig(context);
        if (serverConfig != null) {
            Log.i(TAG, "--- 从服务器获取的用户配置 ---");
            Log.i(TAG, "服务器激励视频配置 (rewardAd): " + serverConfig.getRewardAd());
            Log.i(TAG, "服务器横幅广告配置 (bannerAd): " + serverConfig.getBannerAd());
            Log.i(TAG, "服务器原生广告配置 (feedAd): " + serverConfig.getFeedAd());
            Log.i(TAG, "服务器开屏广告配置 (splashAd): " + serverConfig.getSplashAd());
            Log.i(TAG, "服务器插屏广告配置 (globalInterstitialAd): " + serverConfig.getGlobalInterstitialAd());
        } else {
            Log.w(TAG, "⚠️ 未获取到服务器用户广告配置");
        }

        // 实时检查结果
        Log.i(TAG, "--- 广告展示能力检查 ---");
        // These calls pass detailed=false, but the reward video call can still log its config
        // source through getSystemInfoResponse when server config exists.
        Log.i(TAG, "激励视频可展示: " + canShowRewardVideo(context, false));
        Log.i(TAG, "插屏广告可展示: " + canShowInterstitial(context, false));
        Log.i(TAG, "横幅广告可展示: " + canShowBanner(context, false));
        Log.i(TAG, "原生广告可展示: " + canShowNative(context, false));
        Log.i(TAG, "开屏广告可展示: " + canShowSplash(context, false));

        // 详细日志输出
        Log.i(TAG, "=== 详细检查过程 ===");
        // The result is discarded; the call runs only for its step-by-step log output.
        canShowRewardVideo(context, true);

        Log.i(TAG, "=========================");
        Log.i(TAG, "=== 诊断完成 ===");
    }

    /**
     * 快速检查所有广告开关状态（简洁版）
     * @param context Context
     */
    public static void quickCheckAllAdSwitches(Context context) {
        Log.i(TAG, "=== 快速广告开关检查 ===");

        // The summary is built as one multi-line string, so it appears as a single log entry
        // rather than six.
        StringBuilder sb = new StringBuilder();
        // The global switch is read directly here, and each canShow call below reads it again, so
        // a switch that is off shows as ❌ on every row.
        sb.append("总开关: ").append(AdConfig.isAdsEnabled() ? "✅" : "❌").append("\n");
        sb.append("激励视频: ").append(canShowRewardVideo(context, false) ? "✅" : "❌").append("\n");
        sb.append("插屏广告: ").append(canShowInterstitial(context, false) ? "✅" : "❌").append("\n");
        sb.append("横幅广告: ").append(canShowBanner(context, false) ? "✅" : "❌").append("\n");
        sb.append("原生广告: ").append(canShowNative(context, false) ? "✅" : "❌").append("\n");
        sb.append("开屏广告: ").append(canShowSplash(context, false) ? "✅" : "❌").append("\n");

        Log.i(TAG, sb.toString());
        Log.i(TAG, "=======================");
    }
}
