/*
 * Holds integer codes used by the ad code: one set marks the ad format and the other marks a stage
 * in an ad's life, such as a request or a click. The two sets reuse the values 1, 2, 4 and 5, so a
 * code only has meaning once you know which set it belongs to.
 */
package com.priratra.xiniubox.Taku;

/**
 * 广告类型常量定义
 */
public class AdType {
    // 广告类型标识符
    public static final int AD_TYPE_REWARD_VIDEO = 1;      // 激励视频
    public static final int AD_TYPE_SPLASH = 2;           // 开屏广告
    public static final int AD_TYPE_INTERSTITIAL = 4;     // 插屏广告
    public static final int AD_TYPE_NATIVE = 5;           // 原生广告
    public static final int AD_TYPE_BANNER = 7;           // Banner广告

    // 广告行为标识
    public static final int AD_BEHAVIOR_REQUEST = 1;      // 广告请求
    public static final int AD_BEHAVIOR_SHOW = 2;         // 广告展示
    public static final int AD_BEHAVIOR_SKIP = 3;         // 广告跳过
    public static final int AD_BEHAVIOR_CLOSE = 4;        // 广告关闭
    public static final int AD_BEHAVIOR_CLICK = 5;        // 广告点击
}
