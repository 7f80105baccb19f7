/*
 * Defines the string labels for the places in the app where ad events fire, and integer codes for
 * ad types and ad behaviours. Helpers turn a code into a Chinese display label or check it against
 * the defined set. The type codes are not contiguous (1, 2, 4, 5, 7), so validity is checked by
 * listing each code rather than by a range. Both description methods fall back to a label that
 * embeds the raw number.
 */
package com.priratra.xiniubox;

/**
 * 广告跟踪埋点常量定义
 */
public class AdTrackingConstants {
    
    // ========== 触发点常量定义 ==========
    /**
     * 应用启动
     */
    public static final String TRIGGER_POINT_APP_LAUNCH = "应用启动";
    
    /**
     * 书城页面
     */
    public static final String TRIGGER_POINT_STORE = "书城页面";
    
    /**
     * 书籍详情页
     */
    public static final String TRIGGER_POINT_BOOK_DETAIL = "书籍详情页";
    
    /**
     * 阅读页面
     */
    public static final String TRIGGER_POINT_READING = "阅读页面";
    
    /**
     * 搜索页面
     */
    public static final String TRIGGER_POINT_SEARCH = "搜索页面";
    
    /**
     * 激励视频关闭
     */
    public static final String TRIGGER_POINT_REWARD_CLOSED = "激励视频关闭";
    
    /**
     * 外置模式广告
     */
    public static final String TRIGGER_POINT_EXTERNAL_ADS = "外置模式广告";
    
    /**
     * 广告跳过
     */
    public static final String TRIGGER_POINT_AD_SKIP = "广告跳过";
    
    /**
     * 预加载管理
     */
    public static final String TRIGGER_POINT_PRELOAD_MANAGER = "预加载管理";
    
    // ========== 广告类型常量定义 ==========
    /**
     * 激励视频
     */
    public static final int AD_TYPE_REWARD_VIDEO = 1;
    
    /**
     * 开屏广告
     */
    public static final int AD_TYPE_SPLASH = 2;
    
    /**
     * 插屏广告
     */
    public static final int AD_TYPE_INTERSTITIAL = 4;
    
    /**
     * 原生广告
     */
    public static final int AD_TYPE_NATIVE = 5;
    
    /**
     * Banner广告
     */
    public static final int AD_TYPE_BANNER = 7;

    // ========== 广告行为常量定义 ==========
    /**
     * 广告展示
     */
    public static final int AD_BEHAVIOR_SHOW = 2;
    
    /**
     * 跳过
     */
    public static final int AD_BEHAVIOR_SKIP = 3;
    
    /**
     * 关闭
     */
    public static final int AD_BEHAVIOR_CLOSE = 4;
    
    /**
     * 点击
     */
    public static final int AD_BEHAVIOR_CLICK = 5;

    /**
     * 获取广告类型描述
     */
    public static String getAdTypeDescription(int adType) {
        // Any code outside the five cases reaches the default branch. For example, 3 lies in the
        // gap between SPLASH (2) and INTERSTITIAL (4), so it yields "未知广告类型(3)".
        switch (adType) {
            case AD_TYPE_REWARD_VIDEO:
                return "激励视频";
            case AD_TYPE_SPLASH:
                return "开屏广告";
            case AD_TYPE_INTERSTITIAL:
                return "插屏广告";
            case AD_TYPE_NATIVE:
                return "原生广告";
            case AD_TYPE_BANNER:
                return "Banner广告";
            default:
                return "未知广告类型(" + adType + ")";
        }
    }

    /**
     * 获取广告行为描述
     */
    public static String getBehaviorDescription(int behavior) {
        // Behaviour codes start at 2, so 1, 0 and anything above 5 produce "未知行为(n)" with the raw
        // value embedded.
        switch (behavior) {
            case AD_BEHAVIOR_SHOW:
                return "展示";
            case AD_BEHAVIOR_SKIP:
                return "跳过";
            case AD_BEHAVIOR_CLOSE:
                return "关闭";
            case AD_BEHAVIOR_CLICK:
                return "点击";
            default:
                return "未知行为(" + behavior + ")";
        }
    }

    /**
     * 验证广告类型是否有效
     */
    public static boolean isValidAdType(int adType) {
        // This must list the same five codes as the switch in getAdTypeDescription. A type added
        // to only one place would be described as unknown yet pass as valid, or the reverse.
        return adType == AD_TYPE_REWARD_VIDEO ||
               adType == AD_TYPE_SPLASH ||
               adType == AD_TYPE_INTERSTITIAL ||
               adType == AD_TYPE_NATIVE ||
               adType == AD_TYPE_BANNER;
    }

    /**
     * 验证行为类型是否有效
     */
    public static boolean isValidBehaviorType(int behavior) {
        // Today this is equivalent to 2 <= behavior <= 5. The explicit list keeps it in step with
        // the switch in getBehaviorDescription if a code is added outside that range.
        return behavior == AD_BEHAVIOR_SHOW ||
               behavior == AD_BEHAVIOR_SKIP ||
               behavior == AD_BEHAVIOR_CLOSE ||
               behavior == AD_BEHAVIOR_CLICK;
    }
}
