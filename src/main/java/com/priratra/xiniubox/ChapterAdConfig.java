/*
 * Decides whether chapter ads are shown, and persists the server's per-user ad configuration in a
 * private SharedPreferences file. isChapterAdEnabled first requires the global and interstitial
 * switches in AdConfig, then reads the stored chapter flag, falling back to the static
 * chapterAdEnabled default. updateFromServer, setChapterAdEnabled and resetToDefault each write
 * both the preference and the static field, so the two stay in step. getRawChapterAdConfig
 * re-parses the stored normal-user JSON to expose the server's raw integer. The member JSON is
 * written and removed here but never read.
 */
package com.priratra.xiniubox;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.priratra.xiniubox.api.model.SystemInfoResponse;

/**
 * 章节广告配置管理类
 * 负责管理从服务器获取的章节广告开关配置
 */
public class ChapterAdConfig {
    
    private static final String PREF_NAME = "chapter_ad_config";
    /**
     * The flag key holds a derived boolean. The two config keys hold whole UserAdConfig objects
     * serialized to JSON by Gson.
     */
    private static final String KEY_CHAPTER_AD_ENABLED = "chapter_ad_enabled";
    private static final String KEY_SERVER_CONFIG_NORMAL = "server_config_normal"; // 普通用户配置
    private static final String KEY_SERVER_CONFIG_MEMBER = "server_config_member"; // 高级会员配置
    
    // 默认配置：未获取到服务器配置时默认启用章节广告
    private static boolean chapterAdEnabled = true;
    
    /**
     * 检查章节广告是否启用
     * @param context Context
     * @return boolean 是否启用
     */
    public static boolean isChapterAdEnabled(Context context) {
        // 1. 检查总开关
        if (!AdConfig.isAdsEnabled()) {
            // The switches short-circuit in order: when ads are globally off, the interstitial
            // switch and the stored preference are never consulted.
            return false;
        }
        
        // 2. 检查插屏广告开关
        if (!AdConfig.isInterstitialAdsEnabled()) {
            return false;
        }
        
        // 3. 检查章节广告开关
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // The static field only matters when the key was never written. It starts at true on each
        // process start, but a saved preference always takes precedence.
        return prefs.getBoolean(KEY_CHAPTER_AD_ENABLED, chapterAdEnabled);
    }
    
    /**
     * 从服务器配置更新章节广告开关
     * @param context Context
     * @param systemInfoResponse 服务器配置响应
     */
    public static void updateFromServer(Context context, SystemInfoResponse systemInfoResponse) {
        // A null, failed or data-less response leaves the stored values and the static field
        // untouched, so the last good configuration stays in effect.
        if (systemInfoResponse == null || !systemInfoResponse.isSuccess() || systemInfoResponse.getData() == null) {
            Log.w("ChapterAdConfig", "服务器配置数据无效");
            return;
        }
        
        try {
            // Only the normal-user config drives the flag. If it is null nothing at all is saved,
            // even when a member config is present.
            SystemInfoResponse.UserAdConfig config = systemInfoResponse.getData().getUserAdConfigNormal();
            if (config != null) {
                // config.getChapterAd 返回 1 表示启用，其他值表示禁用
                boolean newChapterAdEnabled = config.getChapterAd() == 1;
                
                // 保存到SharedPreferences
                SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
                
                // 分别保存普通用户和高级会员的配置
                com.google.gson.Gson gson = new com.google.gson.Gson();
                String normalConfigJson = gson.toJson(systemInfoResponse.getData().getUserAdConfigNormal());
                String memberConfigJson = gson.toJson(systemInfoResponse.getData().getUserAdConfigMember());
                
                // apply() updates the in-memory SharedPreferences at once and writes to disk in
                // the background, so an isChapterAdEnabled call right after this already sees the
                // new flag.
                prefs.edit()
                        .putBoolean(KEY_CHAPTER_AD_ENABLED, newChapterAdEnabled)
                        .putString(KEY_SERVER_CONFIG_NORMAL, normalConfigJson)
                        .putString(KEY_SERVER_CONFIG_MEMBER, memberConfigJson)
                        .apply();
                
                // 更新内存中的配置
                chapterAdEnabled = newChapterAdEnabled;
                
                Log.i("ChapterAdConfig", "章节广告配置已更新: " + (newChapterAdEnabled ? "启用" : "禁用"));
                // Only chapterAd == 1 enables chapter ads; values such as 0 or -1 log as disabled.
                Log.i("ChapterAdConfig", "配置详情 - userType: " + config.getUserType() + ", chapterAd: " + config.getChapterAd());
                
            }
        } catch (Exception e) {
            Log.e("ChapterAdConfig", "更新章节广告配置异常", e);
        }
    }
    
    /**
     * 获取从服务器获取的原始章节广告配置值
     * @param context Context
     * @return int 原始配置值 (0/1/-1)
     */
    public static int getRawChapterAdConfig(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Unlike the boolean flag, this returns the server's integer unchanged, so values other
        // than 0 and 1 reach the caller.
        String configJson = prefs.getString(KEY_SERVER_CONFIG_NORMAL, null); // 使用普通用户配置
        
        if (configJson != null) {
            try {
                com.google.gson.Gson gson = new com.google.gson.Gson();
                SystemInfoResponse.UserAdConfig config = gson.fromJson(configJson, SystemInfoResponse.UserAdConfig.class);
                // If the stored text parses to null, calling getChapterAd throws. The catch then
                // falls through to -1, as does malformed JSON.
                return config.getChapterAd();
            } catch (Exception e) {
                Log.e("ChapterAdConfig", "解析章节广告配置异常", e);
            }
        }
        
        // -1 covers both "never received a server config" and "stored config could not be parsed".
        return -1; // 未配置
    }
    
    /**
     * 重置为默认配置
     * @param context Context
     */
    public static void resetToDefault(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Once the keys are removed, isChapterAdEnabled falls back to the static field, which is
        // set back to true below.
        prefs.edit()
                .remove(KEY_CHAPTER_AD_ENABLED)
                .remove(KEY_SERVER_CONFIG_NORMAL)
                .remove(KEY_SERVER_CONFIG_MEMBER)
                .apply();
        
        // 重置内存中的配置
        chapterAdEnabled = true;
        Log.i("ChapterAdConfig", "章节广告配置已重置为默认值");
    }
    
    /**
     * 手动设置章节广告开关
     * @param context Context
     * @param enabled 是否启用
     */
    public static void setChapterAdEnabled(Context context, boolean enabled) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // A manual value lasts until the next successful updateFromServer or resetToDefault
        // overwrites it.
        prefs.edit().putBoolean(KEY_CHAPTER_AD_ENABLED, enabled).apply();
        
        // 更新内存中的配置
        chapterAdEnabled = enabled;
        Log.i("ChapterAdConfig", "强制设置章节广告: " + (enabled ? "启用" : "禁用"));
    }
}
