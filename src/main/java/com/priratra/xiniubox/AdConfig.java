/*
 * Keeps the app's ad switches and two configs in static state. The first is the user ad config
 * from the system info call, which also drives the per-type switches. The second is the server ad
 * config, kept in memory and saved as JSON in SharedPreferences. updateFromServer only saves after
 * loadLocalConfig has stored the application context. Server getters fall back to fixed defaults
 * when no config is present, and resetToDefault turns every switch on and drops the user config.
 */
package com.priratra.xiniubox;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.priratra.xiniubox.api.model.AdConfigData;
import com.priratra.xiniubox.api.model.SystemInfoResponse;

import java.util.List;

/**
 * 广告配置
 * 各类广告开关、服务器下发的广告配置（AdConfigData）和用户广告配置（UserAdConfig）
 */
public class AdConfig {
    private static final String TAG = "AdConfig";
    private static final String PREFS_NAME = "ad_config";
    private static final String KEY_SERVER_CONFIG = "server_config";
    private static final Gson gson = new Gson();
    private static Context appContext;

    // 广告开关
    public static boolean ENABLE_ADS = true;               // 总开关
    public static boolean ENABLE_REWARD_VIDEO_ADS = true;  // 激励视频
    public static boolean ENABLE_SPLASH_ADS = true;        // 开屏
    public static boolean ENABLE_BANNER_ADS = true;        // 横幅
    public static boolean ENABLE_INTERSTITIAL_ADS = true;  // 插屏
    public static boolean ENABLE_NATIVE_ADS = true;        // 原生（信息流）

    // 服务器下发的广告配置
    private static AdConfigData serverConfig;
    // 用户广告配置（系统信息接口下发）
    private static SystemInfoResponse.UserAdConfig currentUserAdConfig;

    public static boolean isAdsEnabled() { return ENABLE_ADS; }
    /**
     * Each type needs both the master switch and its own flag; the user config never writes
     * ENABLE_ADS.
     */
    public static boolean isRewardVideoAdsEnabled() { return ENABLE_ADS && ENABLE_REWARD_VIDEO_ADS; }
    public static boolean isSplashAdsEnabled() { return ENABLE_ADS && ENABLE_SPLASH_ADS; }
    public static boolean isBannerAdsEnabled() { return ENABLE_ADS && ENABLE_BANNER_ADS; }
    public static boolean isInterstitialAdsEnabled() { return ENABLE_ADS && ENABLE_INTERSTITIAL_ADS; }
    public static boolean isNativeAdsEnabled() { return ENABLE_ADS && ENABLE_NATIVE_ADS; }

    /**
     * 设置用户广告配置，并按配置刷新各类广告开关（0=关闭，其他=开启）
     */
    public static void setCurrentUserAdConfig(SystemInfoResponse.UserAdConfig userAdConfig) {
        currentUserAdConfig = userAdConfig;
        // A null config clears the stored config but leaves every switch as it was.
        if (userAdConfig != null) {
            ENABLE_REWARD_VIDEO_ADS = userAdConfig.getRewardAd() != 0;
            ENABLE_SPLASH_ADS = userAdConfig.getSplashAd() != 0;
            ENABLE_BANNER_ADS = userAdConfig.getBannerAd() != 0;
            ENABLE_NATIVE_ADS = userAdConfig.getFeedAd() != 0;
            // Interstitials stay on if either value is nonzero, e.g. global 0 and page 1 gives on.
            ENABLE_INTERSTITIAL_ADS = userAdConfig.getGlobalInterstitialAd() != 0
                    || userAdConfig.getPageInterstitialAd() != 0;
        }
        Log.d(TAG, "用户广告配置已更新: " + userAdConfig);
    }

    public static SystemInfoResponse.UserAdConfig getCurrentUserAdConfig() {
        return currentUserAdConfig;
    }

    public static boolean hasUserAdConfig() {
        return currentUserAdConfig != null;
    }

    /**
     * 全局定时插屏是否开启
     */
    public static boolean isGlobalInterstitialEnabled() {
        // Only the exact value 1 counts here, while setCurrentUserAdConfig treats any nonzero
        // value as on; a value of 2 turns ENABLE_INTERSTITIAL_ADS on but not this.
        return currentUserAdConfig != null && currentUserAdConfig.getGlobalInterstitialAd() == 1;
    }

    /**
     * 全局定时插屏间隔（秒）
     */
    public static int getGlobalInterstitialInterval() {
        // Gives 0 when no user config has been set.
        return currentUserAdConfig != null ? currentUserAdConfig.getGlobalInterstitialInterval() : 0;
    }

    /**
     * 保存服务器下发的广告配置（内存 + SharedPreferences）
     */
    public static void updateFromServer(AdConfigData data) {
        serverConfig = data;
        Log.d(TAG, "服务器广告配置已更新: " + data);
        // Without the context from loadLocalConfig the config stays in memory only. A null config
        // writes a null string, which removes the saved entry.
        if (appContext != null) {
            appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                    .putString(KEY_SERVER_CONFIG, data != null ? gson.toJson(data) : null)
                    .apply();
        }
    }

    /**
     * 从 SharedPreferences 恢复上次保存的服务器广告配置
     */
    public static void loadLocalConfig(Context context) {
        appContext = context.getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String json = prefs.getString(KEY_SERVER_CONFIG, null);
        // When nothing is saved, the current serverConfig is left as it is rather than cleared.
        if (json != null) {
            serverConfig = gson.fromJson(json, AdConfigData.class);
            Log.d(TAG, "已加载本地广告配置: " + serverConfig);
        }
    }

    public static boolean hasServerConfig() {
        return serverConfig != null;
    }

    public static AdConfigData getServerConfig() {
        return serverConfig;
    }

    /**
     * 广告数量（无服务器配置时默认 3）
     */
    public static int getServerNumberOfAds() {
        return serverConfig != null ? serverConfig.getNumberOfAds() : 3;
    }

    /**
     * 状态类型（3 = 外置模式）
     */
    public static int getServerStatusType() {
        return serverConfig != null ? serverConfig.getStatusType() : 0;
    }

    public static String getServerImageOfAds() {
        return serverConfig != null ? serverConfig.getImageOfAds() : null;
    }

    public static String getServerOpenScreenImage() {
        return serverConfig != null ? serverConfig.getOpenScreenImage() : null;
    }

    /**
     * 按钮点击冷却时间（秒）
     */
    public static int getServerButtonCooldown() {
        return serverConfig != null ? serverConfig.getButtonCooldown() : 0;
    }

    public static List<String> getPopupWords() {
        return serverConfig != null ? serverConfig.getPopupWords() : null;
    }

    /**
     * 弹窗是否带插屏（combineInterstitial == 1）
     */
    public static boolean isCombineInterstitialEnabled() {
        return serverConfig != null && serverConfig.getCombineInterstitial() == 1;
    }

    /**
     * 内置模式按钮文字（buttonSettings 下标 0）
     */
    public static String getBuiltInModeButtonText() {
        return getButtonText(0);
    }

    /**
     * 外置模式按钮文字（buttonSettings 下标 1）
     */
    public static String getExternalModeButtonText() {
        return getButtonText(1);
    }

    private static String getButtonText(int index) {
        // Falls back to the default label when there is no config, no button list, too few
        // entries, a null entry or an empty text. For example, a list with one entry gives the
        // default for the external mode at index 1.
        if (serverConfig != null && serverConfig.getButtonSettings() != null
                && serverConfig.getButtonSettings().size() > index) {
            AdConfigData.ButtonSetting setting = serverConfig.getButtonSettings().get(index);
            if (setting != null && setting.getButton1Text() != null && !setting.getButton1Text().isEmpty()) {
                return setting.getButton1Text();
            }
        }
        return "观看广告";
    }

    /**
     * 重置为默认状态：开关全部开启，清除用户广告配置
     */
    public static void resetToDefault() {
        ENABLE_ADS = true;
        ENABLE_REWARD_VIDEO_ADS = true;
        ENABLE_SPLASH_ADS = true;
        ENABLE_BANNER_ADS = true;
        ENABLE_INTERSTITIAL_ADS = true;
        ENABLE_NATIVE_ADS = true;
        // serverConfig stays in place, so the server-driven getters keep their values after a
        // reset.
        currentUserAdConfig = null;
        Log.d(TAG, "广告配置已重置为默认状态");
    }
}
