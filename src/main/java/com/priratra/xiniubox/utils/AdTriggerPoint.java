/*
 * Enumerates the places in the app where an ad can be shown, for the splash screen, rewarded,
 * interstitial, timed interstitial, banner and native ads. Each constant pairs a string key, read
 * through getValue, with a Chinese label, read through getDescription. The keys are all distinct,
 * but several do not follow the constant's name: REWARDED_OUT uses "reward_out",
 * REWARDED_BOOK_SEARCH_UNLOCK uses the camel-case "bookSearchUnlock", and BANNER_SETTINGS_BOTTOM
 * uses "banner_setting_bottom". Code that matches these strings must therefore use getValue()
 * rather than name(). The enum offers no reverse lookup from a key to a constant.
 */
package com.priratra.xiniubox.utils;

/**
 * 广告触发点枚举
 * 用于标识不同的广告触发场景
 */
public enum AdTriggerPoint {
    
    /**
     * 闪屏广告 - 小说应用开屏闪屏广告
     */
    SPLASH_LOAD("splash_load", "小说开屏"),
    
    /**
     * 激励广告 - 小说外置激励广告
     */
    REWARDED_OUT("reward_out", "激励 - 小说外置"),
    
    /**
     * 激励广告 - 小说内置激励广告
     */
    REWARDED_MAIN("reward_main", "激励 - 小说内置"),
    
    /**
     * 激励广告 - 小说搜索解锁激励广告
     */
    REWARDED_BOOK_SEARCH_UNLOCK("bookSearchUnlock", "激励 - 小说搜索解锁"),
    
    /**
     * 激励广告 - 小说章节解锁激励广告
     */
    REWARDED_CHAPTER_UNLOCK("chapter_unlock", "激励 - 章节解锁"),
    
    /**
     * 激励广告 - 小说福利页激励广告
     */
    REWARDED_WELFARE("reward_welfare", "激励 - 福利页"),
    
    /**
     * 插屏广告 - 小说外置插屏广告
     */
    INTER_OUT("inter_out", "插屏 - 外置"),
    
    /**
     * 插屏广告 - 小说内置插屏广告
     */
    INTER_MAIN("inter_main", "插屏 - 内置"),
    
    /**
     * 插屏广告 - 小说外置进主页插屏广告
     */
    INTER_OUT_IN_MAIN("inter_out_in_main", "插屏 - 外置进主页"),
    
    /**
     * 定时插屏广告-首页
     */
    INTER_HOME_TIMING("inter_home_timing", "定时插屏-首页"),
    
    /**
     * 定时插屏广告-分类
     */
    INTER_CATEGORY_TIMING("inter_category_timing", "定时插屏 - 分类"),
    
    /**
     * 定时插屏广告-搜索界面
     */
    INTER_SEARCH_TIMING("inter_search_timing", "定时插屏 - 搜索界面"),
    
    /**
     * 定时插屏广告-详情界面
     */
    INTER_DETAIL_TIMING("inter_detail_timing", "定时插屏 - 详情界面"),
    
    /**
     * 定时插屏广告-阅读界面
     */
    INTER_READ_TIMING("inter_read_timing", "定时插屏 - 阅读界面"),
    
    /**
     * 定时插屏广告-个人中心
     */
    INTER_PROFILE_TIMING("inter_profile_timing", "定时插屏 - 个人中心"),
    
    /**
     * 定时插屏广告-短剧
     */
    INTER_DRAMA_TIMING("inter_drama_timing", "定时插屏 - 短剧"),
    
    /**
     * 定时插屏广告-视频
     */
    INTER_VIDEO_TIMING("inter_video_timing", "定时插屏 - 视频"),
    
    /**
     * 定时插屏广告-福利
     */
    INTER_WELFARE_TIMING("inter_welfare_timing", "定时插屏 - 福利"),
    
    /**
     * 插屏广告 - 小说搜索界面插屏广告
     */
    INTER_SEARCH("inter_search", "插屏 - 搜索界面"),
    
    /**
     * 插屏广告 - 进入阅读界面插屏广告
     */
    INTER_IN_READ("inter_in_read", "插屏 - 进入阅读界面"),
    
    /**
     * 插屏广告 - 退出阅读界面插屏广告
     */
    INTER_OUT_READ("inter_out_read", "插屏 - 退出阅读界面"),
    
    /**
     * 插屏广告 - 阅读界面跳转章节插屏广告
     */
    INTER_CHANGE_CHAPTER("inter_change_chapter", "插屏 - 跳转章节"),
    
    /**
     * 插屏广告 - 点击书架插屏广告
     */
    INTER_CLICK_BOOKSHELF("inter_click_bookshelf", "插屏 - 点击书架"),
    
    /**
     * 插屏广告 - 小说打开短剧插屏广告
     */
    INTER_OPEN_PLAYLET("inter_open_playlet", "插屏 - 打开短剧"),
    
    /**
     * 插屏广告 - 切换短剧集数插屏广告
     */
    INTER_CHANGE_PLAYLET("inter_change_playlet", "插屏 - 切换短剧集数"),
    
    /**
     * 横幅广告 - 小说搜索界面底部横幅广告
     */
    BANNER_SEARCH_BOTTOM("banner_search_bottom", "横幅 - 小说搜索底部"),
    
    /**
     * 横幅广告 - 小说书架界面底部横幅广告
     */
    BANNER_BOOKSHELF_BOTTOM("banner_bookshelf_bottom", "横幅 - 小说书架底部"),
    
    /**
     * 横幅广告 - 小说阅读界面底部横幅广告
     */
    BANNER_READ_BOTTOM("banner_read_bottom", "横幅 - 小说阅读界面底部"),
    
    /**
     * 横幅广告 - 设置界面底部横幅
     */
    BANNER_SETTINGS_BOTTOM("banner_setting_bottom", "横幅-设置界面底部"),
    
    /**
     * 原生广告 - 书城原生广告位
     */
    NATIVE_STORE("native_store", "原生-书城"),
    
    /**
     * 原生广告 - 阅读页原生广告位
     */
    NATIVE_READ("native_read", "原生-阅读");

    /**
     * String key for the trigger point. Keys are mostly snake_case, with one camel-case exception,
     * so comparisons must use the exact text.
     */
    private final String value;
    /**
     * Human-readable Chinese label. It is used only for display or logs, since nothing here
     * compares it.
     */
    private final String description;

    /**
     * Enum constructors are implicitly private, so the 31 constants above are the only instances.
     * Both strings are fixed when the class loads and never change.
     */
    AdTriggerPoint(String value, String description) {
        this.value = value;
        this.description = description;
    }

    /**
     * 获取广告触发点的值
     * @return 触发点的字符串值
     */
    public String getValue() {
        // Returns the stored key unchanged. Use this, not name(), when sending or matching the
        // trigger point as text, because the two differ for several constants.
        return value;
    }

    /**
     * 获取广告触发点的描述
     * @return 触发点的描述信息
     */
    public String getDescription() {
        // Returns the label unchanged. Labels are not normalised; some use spaced dashes and some
        // do not.
        return description;
    }
}
