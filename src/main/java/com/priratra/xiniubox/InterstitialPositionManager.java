/*
 * A process-wide singleton that holds the current UserAdConfig and answers which page positions
 * may show interstitial ads. Positions come from two sources. The first is pageInterstitialPages,
 * an untyped array whose Map entries carrying a pageCode become position configs marked enabled.
 * The second is the typed interstitialPositionConfig array, which is consulted only when the first
 * source yields nothing (for the list methods) or no match (for lookups). Until
 * setCurrentUserAdConfig is called, or after clear, every query returns an empty array, null or
 * false. The shouldShow helpers are lookups of fixed page codes through findPositionByCode.
 */
package com.priratra.xiniubox;

import android.util.Log;

import com.priratra.xiniubox.api.model.SystemInfoResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 插屏位置管理器
 * 统一管理来自服务器的插屏位置配置
 */
public class InterstitialPositionManager {

    private static final String TAG = "InterstitialPositionManager";
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile InterstitialPositionManager instance;
    /**
     * Replaced whole by setCurrentUserAdConfig and nulled by clear. Each query reads it afresh and
     * derives its result, so nothing computed from it is cached.
     */
    private SystemInfoResponse.UserAdConfig currentUserAdConfig;

    private InterstitialPositionManager() {
    }

    public static InterstitialPositionManager getInstance() {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both passed the outer check from creating two instances.
        if (instance == null) {
            synchronized (InterstitialPositionManager.class) {
                if (instance == null) {
                    instance = new InterstitialPositionManager();
                }
            }
        }
        return instance;
    }

    /**
     * 设置当前用户广告配置
     * @param userAdConfig 用户广告配置
     */
    public void setCurrentUserAdConfig(SystemInfoResponse.UserAdConfig userAdConfig) {
        // The reference is stored as given, and the logging that follows does not change state.
        // Entries in the page array that are not Maps are skipped in the log, just as the query
        // methods skip them.
        this.currentUserAdConfig = userAdConfig;
        Log.d(TAG, "设置当前用户广告配置：" + (userAdConfig != null ? userAdConfig.toString() : "null"));
        
        // 添加详细的调试信息
        if (userAdConfig != null) {
            Object[] pageInterstitialPages = userAdConfig.getPageInterstitialPages();
            Log.d(TAG, "=== pageInterstitialPages 详情 ===");
            Log.d(TAG, "pageInterstitialPages 长度：" + (pageInterstitialPages != null ? pageInterstitialPages.length : "null"));
            if (pageInterstitialPages != null && pageInterstitialPages.length > 0) {
                for (int i = 0; i < pageInterstitialPages.length; i++) {
                    Object page = pageInterstitialPages[i];
                    if (page instanceof java.util.Map) {
                        java.util.Map<String, String> pageData = (java.util.Map<String, String>) page;
                        Log.d(TAG, "  [" + i + "] code=" + pageData.get("pageCode") + ", name=" + pageData.get("pageName"));
                    }
                }
            }
            Log.d(TAG, "========================");
        }
    }

    /**
     * 获取所有插屏位置配置
     * @return 插屏位置配置数组
     */
    public SystemInfoResponse.UserAdConfig.InterstitialPositionConfig[] getAllPositions() {
        // Returns an empty array rather than null, so callers can always take its length or
        // iterate it.
        if (currentUserAdConfig == null) {
            Log.w(TAG, "用户广告配置为空，返回空数组");
            return new SystemInfoResponse.UserAdConfig.InterstitialPositionConfig[0];
        }
        List<SystemInfoResponse.UserAdConfig.InterstitialPositionConfig> allPositions = new ArrayList<>();
        Object[] pageInterstitialPages = currentUserAdConfig.getPageInterstitialPages();
        // Each Map entry with a non-null pageCode becomes a new config; entries without a code are
        // dropped, and pageName may be null.
        if (pageInterstitialPages != null && pageInterstitialPages.length > 0) {    
            for (Object obj : pageInterstitialPages) {
                if (obj instanceof java.util.Map) {
                    java.util.Map<String, String> pageMap = (java.util.Map<String, String>) obj;
                    String code = pageMap.get("pageCode");
                    String name = pageMap.get("pageName");
                    if (code != null) {
                        SystemInfoResponse.UserAdConfig.InterstitialPositionConfig config = new SystemInfoResponse.UserAdConfig.InterstitialPositionConfig();
                        config.setCode(code);
                        config.setName(name);
                        config.setEnabled(1); // 默认启用
                        allPositions.add(config);
                    }
                }
            }
        }
        // pageInterstitialPages 无有效配置时回退到原有 interstitialPositionConfig
        if (allPositions.isEmpty()) {
            // The typed list is used only when the page array produced nothing. For example, if
            // the page array has just {pageCode:"home"}, a typed "reader" entry is not returned
            // here.
            SystemInfoResponse.UserAdConfig.InterstitialPositionConfig[] positions = currentUserAdConfig.getInterstitialPositionConfig();
            if (positions != null && positions.length > 0) {
                for (SystemInfoResponse.UserAdConfig.InterstitialPositionConfig pos : positions) {
                    if (pos != null) {
                        // Typed entries are returned whatever their enabled value, so this list
                        // can include disabled positions.
                        allPositions.add(pos);
                    }
                }
            }
        }
        // A new array is built on every call, so modifying it does not affect later results.
        return allPositions.toArray(new SystemInfoResponse.UserAdConfig.InterstitialPositionConfig[0]);
    }

    /**
     * 获取启用的插屏位置配置
     * @return 启用的插屏位置配置数组
     */
    public SystemInfoResponse.UserAdConfig.InterstitialPositionConfig[] getEnabledPositions() {
        // This follows the same steps as getAllPositions, but the typed fallback keeps only
        // entries with enabled == 1. Page-array entries always count as enabled.
        if (currentUserAdConfig == null) {
            Log.w(TAG, "用户广告配置为空，返回空数组");
            return new SystemInfoResponse.UserAdConfig.InterstitialPositionConfig[0];
        }
        List<SystemInfoResponse.UserAdConfig.InterstitialPositionConfig> enabledPositions = new ArrayList<>();
        Object[] pageInterstitialPages = currentUserAdConfig.getPageInterstitialPages();
        if (pageInterstitialPages != null && pageInterstitialPages.length > 0) {
            for (Object obj : pageInterstitialPages) {
                if (obj instanceof java.util.Map) {
                    java.util.Map<String, String> pageMap = (java.util.Map<String, String>) obj;
                    String code = pageMap.get("pageCode");
                    String name = pageMap.get("pageName");
                    if (code != null) {
                        SystemInfoResponse.UserAdConfig.InterstitialPositionConfig config = new SystemInfoResponse.UserAdConfig.InterstitialPositionConfig();
                        config.setCode(code);
                        config.setName(name);
                        config.setEnabled(1); // 默认启用
                        enabledPositions.add(config);
                    }
                }
            }
        }
        // pageInterstitialPages 无有效配置时回退到原有 interstitialPositionConfig
        if (enabledPositions.isEmpty()) {
            SystemInfoResponse.UserAdConfig.InterstitialPositionConfig[] positions = currentUserAdConfig.getInterstitialPositionConfig();
            if (positions != null && positions.length > 0) {
                for (SystemInfoResponse.UserAdConfig.InterstitialPositionConfig pos : positions) {
                    // Any enabled value other than 1, including 0 or negative values, excludes the
                    // position.
                    if (pos != null && pos.getEnabled() == 1) {
                        enabledPositions.add(pos);
                    }
                }
            }
        }
        return enabledPositions.toArray(new SystemInfoResponse.UserAdConfig.InterstitialPositionConfig[0]);
    }

    /**
     * 根据页面代码查找插屏位置配置
     * @param code 页面代码
     * @return 插屏位置配置，如果未找到则返回null
     */
    public SystemInfoResponse.UserAdConfig.InterstitialPositionConfig findPositionByCode(String code) {
        // A null code returns null instead of throwing.
        if (currentUserAdConfig == null || code == null) {
            Log.d(TAG, "findPositionByCode - currentUserAdConfig 或 code 为 null: " + 
                  (currentUserAdConfig == null ? "currentUserAdConfig is null" : "code=" + code));
            return null;
        }
        // 优先在 pageInterstitialPages 中查找
        Object[] pageInterstitialPages = currentUserAdConfig.getPageInterstitialPages();
        Log.d(TAG, "findPositionByCode - pageInterstitialPages 长度：" + (pageInterstitialPages != null ? pageInterstitialPages.length : "null"));
        
        if (pageInterstitialPages != null && pageInterstitialPages.length > 0) {
            // The first entry whose pageCode matches wins, and later duplicates are ignored.
            for (Object obj : pageInterstitialPages) {
                if (obj instanceof java.util.Map) {
                    java.util.Map<String, String> pageMap = (java.util.Map<String, String>) obj;
                    String c = pageMap.get("pageCode");
                    String nm = pageMap.get("pageName");
                    
                    Log.d(TAG, "findPositionByCode - 遍历到页面：code=" + c + ", name=" + nm);
                    
                    // Comparing from the argument side means an entry with no pageCode simply
                    // fails to match.
                    if (code.equals(c)) {
                        Log.d(TAG, "findPositionByCode - 找到匹配页面：" + code);
                        SystemInfoResponse.UserAdConfig.InterstitialPositionConfig config = new SystemInfoResponse.UserAdConfig.InterstitialPositionConfig();
                        config.setCode(c);
                        config.setName(nm);
                        config.setEnabled(1);
                        return config;
                    }
                }
            }
        } else {
            Log.d(TAG, "findPositionByCode - pageInterstitialPages 为空或不合法");
        }
        
        // 回退到原有 interstitialPositionConfig
        SystemInfoResponse.UserAdConfig.InterstitialPositionConfig[] allPositions = currentUserAdConfig.getInterstitialPositionConfig();
        // Unlike the list methods, the typed array is also searched when the page array exists but
        // lacks this code. For example, if the pages hold only "home", a lookup of "reader" can
        // still return a typed entry.
        Log.d(TAG, "findPositionByCode - interstitialPositionConfig 长度：" + (allPositions != null ? allPositions.length : "null"));
        
        if (allPositions != null && allPositions.length > 0) {
            for (SystemInfoResponse.UserAdConfig.InterstitialPositionConfig pos : allPositions) {
                // The typed entry is returned whatever its enabled value; callers decide by
                // checking getEnabled.
                if (pos != null && code.equals(pos.getCode())) {
                    Log.d(TAG, "findPositionByCode - 在 interstitialPositionConfig 中找到匹配页面：" + code + ", enabled=" + pos.getEnabled());
                    return pos;
                }
            }
        }
        Log.d(TAG, "findPositionByCode - 未找到页面：" + code);
        return null;
    }

    /**
     * 检查指定位置的插屏是否启用
     * @param code 页面代码
     * @return 是否启用
     */
    public boolean isPositionEnabled(String code) {
        // findPositionByCode already handles these nulls; this early return exists so the reason
        // gets logged under this method's name.
        if (currentUserAdConfig == null || code == null) {
            Log.d(TAG, "isPositionEnabled - currentUserAdConfig 或 code 为 null: " + 
                  (currentUserAdConfig == null ? "currentUserAdConfig is null" : "code=" + code));
            return false;
        }
        
        SystemInfoResponse.UserAdConfig.InterstitialPositionConfig position = findPositionByCode(code);
        // A position counts as enabled only if it exists and has enabled == 1; page-array matches
        // always pass.
        boolean enabled = position != null && position.getEnabled() == 1;
        
        Log.d(TAG, "isPositionEnabled - code=" + code + ", enabled=" + enabled + 
              ", config=" + (position != null ? position.toString() : "null"));
        
        return enabled;
    }

    /**
     * 获取所有启用的插屏位置代码
     * @return 启用的插屏位置代码列表
     */
    public java.util.List<String> getEnabledPositionCodes() {
        List<String> codes = new ArrayList<>();
        // The null-code filter matters for typed fallback entries, since page-array entries are
        // created only when a code is present.
        for (SystemInfoResponse.UserAdConfig.InterstitialPositionConfig position : getEnabledPositions()) {
            if (position != null && position.getCode() != null) {
                codes.add(position.getCode());
            }
        }
        Log.d(TAG, "启用的插屏位置codes: " + codes);
        return codes;
    }

    /**
     * 获取所有插屏位置详细信息
     * @return 插屏位置详细信息列表
     */
    public java.util.List<String> getAllPositionDetails() {
        List<String> details = new ArrayList<>();
        for (SystemInfoResponse.UserAdConfig.InterstitialPositionConfig position : getAllPositions()) {
            if (position != null) {
                // Enabled prints as true or false, derived from enabled == 1, so a value such as 2
                // shows as false.
                String detail = String.format("Code: %s, Name: %s, Enabled: %s", 
                    position.getCode(), position.getName(), position.getEnabled() == 1);
                details.add(detail);
            }
        }
        return details;
    }

    /**
     * 检查是否有任何插屏位置配置
     * @return 是否有插屏位置配置
     */
    public boolean hasPositions() {
        // This builds the full list just to test whether it is empty. With no config it returns
        // false.
        return getAllPositions().length > 0;
    }

    /**
     * 检查是否有任何启用的插屏位置
     * @return 是否有启用的插屏位置
     */
    public boolean hasEnabledPositions() {
        return getEnabledPositions().length > 0;
    }

    /**
     * 获取插屏位置统计信息
     * @return 统计信息字符串
     */
    public String getPositionStatistics() {
        SystemInfoResponse.UserAdConfig.InterstitialPositionConfig[] allPositions = getAllPositions();
        SystemInfoResponse.UserAdConfig.InterstitialPositionConfig[] enabledPositions = getEnabledPositions();
        
        // Disabled is the total minus the enabled count. For example, with no page entries and
        // three typed positions, two of them enabled, it reports 3, 2 and 1. When page entries
        // exist, disabled is always 0.
        return String.format("插屏位置配置统计 - 总数: %d, 启用: %d, 禁用: %d", 
            allPositions.length, enabledPositions.length, allPositions.length - enabledPositions.length);
    }

    /**
     * 清除当前配置
     */
    public void clear() {
        // From here on, every query returns an empty array, null or false until
        // setCurrentUserAdConfig is called again.
        this.currentUserAdConfig = null;
        Log.d(TAG, "已清除插屏位置配置");
    }
    
    /**
     * 检查是否应该在外置模式返回时显示插屏广告
     * @return 是否显示插屏广告
     */
    public boolean shouldShowInterstitialOnOutAdsBack() {
        // The six shouldShow helpers differ only in the page code they look up. Only the
        // clickNovel helper also logs its result.
        SystemInfoResponse.UserAdConfig.InterstitialPositionConfig config = 
            findPositionByCode("outAdsBack");
        return config != null && config.getEnabled() == 1;
    }
    
    /**
     * 检查是否应该在点击小说进入阅读界面时显示插屏广告
     * @return 是否显示插屏广告
     */
    public boolean shouldShowInterstitialOnClickNovel() {
        SystemInfoResponse.UserAdConfig.InterstitialPositionConfig config = 
            findPositionByCode("clickNovel");
        boolean result = config != null && config.getEnabled() == 1;
        Log.d(TAG, "shouldShowInterstitialOnClickNovel - 查找结果：config=" + (config != null ? config.toString() : "null") + ", 返回值=" + result);
        return result;
    }
    
    /**
     * 检查是否应该在书城页面显示插屏广告
     * @return 是否显示插屏广告
     */
    public boolean shouldShowInterstitialOnBookstore() {
        SystemInfoResponse.UserAdConfig.InterstitialPositionConfig config = 
            findPositionByCode("bookstore");
        return config != null && config.getEnabled() == 1;
    }
    
    /**
     * 检查是否应该在首页显示插屏广告
     * @return 是否显示插屏广告
     */
    public boolean shouldShowInterstitialOnHome() {
        SystemInfoResponse.UserAdConfig.InterstitialPositionConfig config = 
            findPositionByCode("home");
        return config != null && config.getEnabled() == 1;
    }
    
    /**
     * 检查是否应该在阅读页面显示插屏广告
     * @return 是否显示插屏广告
     */
    public boolean shouldShowInterstitialOnReader() {
        SystemInfoResponse.UserAdConfig.InterstitialPositionConfig config = 
            findPositionByCode("reader");
        return config != null && config.getEnabled() == 1;
    }
    
    /**
     * 检查是否应该在短剧页面显示插屏广告
     * @return 是否显示插屏广告
     */
    public boolean shouldShowInterstitialOnDrama() {
        SystemInfoResponse.UserAdConfig.InterstitialPositionConfig config = 
            findPositionByCode("drama");
        return config != null && config.getEnabled() == 1;
    }

    /**
     * 打印所有插屏位置配置详情（用于调试）
     */
    public void printAllConfigurations() {
        // Each call below rebuilds its lists from currentUserAdConfig, so the output reflects the
        // configuration at the moment of printing.
        Log.d(TAG, "=== 插屏位置配置详情 ===");
        Log.d(TAG, "统计信息: " + getPositionStatistics());
        
        Log.d(TAG, "特殊配置项状态:");
        Log.d(TAG, "  外置模式进入主页 (outAdsBack): " + shouldShowInterstitialOnOutAdsBack());
        Log.d(TAG, "  进出阅读界面 (clickNovel): " + shouldShowInterstitialOnClickNovel());
        Log.d(TAG, "  书城页面 (bookstore): " + shouldShowInterstitialOnBookstore());
        Log.d(TAG, "  首页 (home): " + shouldShowInterstitialOnHome());
        Log.d(TAG, "  阅读页面 (reader): " + shouldShowInterstitialOnReader());
        Log.d(TAG, "  短剧页面 (drama): " + shouldShowInterstitialOnDrama());
        
        List<String> allPositions = getAllPositionDetails();
        for (int i = 0; i < allPositions.size(); i++) {
            // Positions are numbered from 1 in the log, in the order getAllPositions returns them.
            Log.d(TAG, "位置 " + (i + 1) + ": " + allPositions.get(i));
        }
        
        Log.d(TAG, "启用的位置codes: " + getEnabledPositionCodes());
        Log.d(TAG, "========================");
    }
}
