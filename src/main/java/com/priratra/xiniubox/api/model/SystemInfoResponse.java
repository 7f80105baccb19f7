/*
 * Holds a service reply and the ad settings it carries: a status code, a message, a timestamp and
 * a data object. The data object has one AdInfo and two UserAdConfig entries, one for normal users
 * and one for members. Each UserAdConfig keeps an array of interstitial position entries, and its
 * helper methods filter and search that array, treating a position as on only when its enabled
 * value is exactly 1. Every value is set through plain setters with no checks, so unset fields
 * keep Java's defaults of 0, false or null. The helpers read the array on each call, so they
 * reflect whatever was last passed to setInterstitialPositionConfig.
 */
package com.priratra.xiniubox.api.model;

/**
 * 系统信息响应模型
 */
public class SystemInfoResponse {
    
    /**
     * Status code of the reply; isSuccess treats only 200 as success, so any other value,
     * including the default 0 of an unfilled object, counts as failure.
     */
    private int code;
    private String message;
    /**
     * Payload with the ad settings; it stays null unless setData is called, so callers should
     * check it before reading nested values.
     */
    private SystemInfoData data;
    /**
     * Timestamp kept as a raw long; nothing here converts it or says what unit it uses.
     */
    private long timestamp;
    
    /**
     * 系统信息数据
     */
    public static class SystemInfoData {
        private AdInfo ad;
        private UserAdConfig userAdConfigNormal;
        private UserAdConfig userAdConfigMember;

        public AdInfo getAd() {
            return ad;
        }

        public void setAd(AdInfo ad) {
            this.ad = ad;
        }
        
        public UserAdConfig getUserAdConfigNormal() {
            return userAdConfigNormal;
        }
        
        public void setUserAdConfigNormal(UserAdConfig userAdConfigNormal) {
            this.userAdConfigNormal = userAdConfigNormal;
        }
        
        public UserAdConfig getUserAdConfigMember() {
            return userAdConfigMember;
        }
        
        public void setUserAdConfigMember(UserAdConfig userAdConfigMember) {
            this.userAdConfigMember = userAdConfigMember;
        }
        
        @Override
        public String toString() {
            return "SystemInfoData{" +
                    "ad=" + ad +
                    ", userAdConfigNormal=" + userAdConfigNormal +
                    ", userAdConfigMember=" + userAdConfigMember +
                    '}';
        }
    }
    
    /**
     * Flat ad settings: two booleans, several int values and the id strings for each ad slot,
     * stored as received without defaults or range checks.
     */
    public static class AdInfo {
        private boolean adType;
        /**
         * motivateNum and motivateSum are separate counters kept as given; no method here compares
         * them or keeps one within the other.
         */
        private int motivateNum;
        private int motivateSum;
        private boolean adBool;
        private int advertisingType;
        /**
         * Stored as a plain int; no method here limits it to a percentage range.
         */
        private int randomProportion;
        /**
         * Nested channel and classification; null when the reply has none, and toString then
         * prints "grouping=null".
         */
        private Grouping grouping;
        private int id;
        private String packageName;
        private String appId;
        private String takuKey;
        private String splashId;
        private String rewardId;
        private String interstitialId;
        private String feedId;
        private String bannerId;
        /**
         * Included in the getters and setters, like takuKey, but not printed by toString below.
         */
        private int productTypeId;

        public int getMotivateSum() {
            return motivateSum;
        }

        public void setMotivateSum(int motivateSum) {
            this.motivateSum = motivateSum;
        }

        public int getMotivateNum() {
            return motivateNum;
        }

        public void setMotivateNum(int motivateNum) {
            this.motivateNum = motivateNum;
        }

        public boolean isAdBool() {
            return adBool;
        }

        public void setAdBool(boolean adBool) {
            this.adBool = adBool;
        }

        public int getAdvertisingType() {
            return advertisingType;
        }

        public void setAdvertisingType(int advertisingType) {
            this.advertisingType = advertisingType;
        }

        public boolean isAdType() {
            return adType;
        }

        public void setAdType(boolean adType) {
            this.adType = adType;
        }

        public int getRandomProportion() {
            return randomProportion;
        }

        public void setRandomProportion(int randomProportion) {
            this.randomProportion = randomProportion;
        }

        public Grouping getGrouping() {
            return grouping;
        }

        public void setGrouping(Grouping grouping) {
            this.grouping = grouping;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getTakuKey() {
            return takuKey;
        }

        public void setTakuKey(String takuKey) {
            this.takuKey = takuKey;
        }

        public String getSplashId() {
            return splashId;
        }

        public void setSplashId(String splashId) {
            this.splashId = splashId;
        }

        public String getRewardId() {
            return rewardId;
        }

        public void setRewardId(String rewardId) {
            this.rewardId = rewardId;
        }

        public String getInterstitialId() {
            return interstitialId;
        }

        public void setInterstitialId(String interstitialId) {
            this.interstitialId = interstitialId;
        }

        public String getFeedId() {
            return feedId;
        }

        public void setFeedId(String feedId) {
            this.feedId = feedId;
        }

        public String getBannerId() {
            return bannerId;
        }

        public void setBannerId(String bannerId) {
            this.bannerId = bannerId;
        }

        public int getProductTypeId() {
            return productTypeId;
        }

        public void setProductTypeId(int productTypeId) {
            this.productTypeId = productTypeId;
        }

        /**
         * Builds a one-line description by string concatenation; string values are wrapped in
         * single quotes, so a null id prints as 'null'.
         */
        @Override
        public String toString() {
            return "AdInfo{" +
                    "motivateSum=" + motivateSum +
                    ", motivateNum=" + motivateNum +
                    ", adBool=" + adBool +
                    ", advertisingType=" + advertisingType +
                    ", adType=" + adType +
                    ", randomProportion=" + randomProportion +
                    ", grouping=" + grouping +
                    ", id=" + id +
                    ", packageName='" + packageName + '\'' +
                    ", appId='" + appId + '\'' +
                    ", splashId='" + splashId + '\'' +
                    ", rewardId='" + rewardId + '\'' +
                    ", interstitialId='" + interstitialId + '\'' +
                    ", feedId='" + feedId + '\'' +
                    ", bannerId='" + bannerId + '\'' +
                    '}';
        }
    }

    /**
     * Pair of a numeric channel and a text classification, used only as the grouping inside
     * AdInfo.
     */
    public static class Grouping {
        private int channel;
        private String classification;

        public int getChannel() {
            return channel;
        }

        public void setChannel(int channel) {
            this.channel = channel;
        }

        public String getClassification() {
            return classification;
        }

        public void setClassification(String classification) {
            this.classification = classification;
        }

        @Override
        public String toString() {
            return "Grouping{" +
                    "channel=" + channel +
                    ", classification='" + classification + '\'' +
                    '}';
        }
    }
    
    /**
     * 用户广告配置
     */
    public static class UserAdConfig {
        /**
         * Every ad switch and interval below is an int rather than a boolean, and apart from the
         * position entries no method here says which values mean on.
         */
        private String id;
        private int userType;  // 用户类型
        private int splashAd;  // 开屏广告
        private int bannerAd;  // Banner广告
        private int feedAd;    // 信息流广告
        private int rewardAd;  // 激励视频
        private int chapterAd; // 章节版广告
        private int antiAddictionAd; // 防沉迷广告
        private int globalInterstitialAd; // 全局插页广告开关
        /**
         * Interval for the global interstitial, kept as received with no unit or lower bound
         * enforced here.
         */
        private int globalInterstitialInterval; // 全局插页广告间隔
        private int pageInterstitialAd; // 页面插页广告开关
        private int pageInterstitialInterval; // 页面插页广告间隔
        /**
         * Element type is left open as Object, so callers must check each element's type before
         * casting; toString does not print this array.
         */
        private Object[] pageInterstitialPages; // 页面插页列表（Object数组）
        /**
         * Per-position interstitial settings; it may be null, empty or hold null entries, and the
         * three helper methods below handle all three cases.
         */
        private InterstitialPositionConfig[] interstitialPositionConfig; // 插页弹窗位置配置
        /**
         * Kept as text; no parsing or time zone handling happens here.
         */
        private String updateTime; // 更新时间

        // Getter and Setter methods
        public String getId() { return id; }
        public void setId(String id) { this.id = id; }

        public int getUserType() { return userType; }
        public void setUserType(int userType) { this.userType = userType; }

        public int getSplashAd() { return splashAd; }
        public void setSplashAd(int splashAd) { this.splashAd = splashAd; }

        public int getBannerAd() { return bannerAd; }
        public void setBannerAd(int bannerAd) { this.bannerAd = bannerAd; }
        
        public int getFeedAd() { return feedAd; }
        public void setFeedAd(int feedAd) { this.feedAd = feedAd; }
        
        public int getRewardAd() { return rewardAd; }
        public void setRewardAd(int rewardAd) { this.rewardAd = rewardAd; }

        public int getChapterAd() { return chapterAd; }
        public void setChapterAd(int chapterAd) { this.chapterAd = chapterAd; }

        public int getAntiAddictionAd() { return antiAddictionAd; }
        public void setAntiAddictionAd(int antiAddictionAd) { this.antiAddictionAd = antiAddictionAd; }

        // 插页广告设置方法
        public int getGlobalInterstitialAd() { return globalInterstitialAd; }
        public void setGlobalInterstitialAd(int globalInterstitialAd) { this.globalInterstitialAd = globalInterstitialAd; }

        public int getGlobalInterstitialInterval() { return globalInterstitialInterval; }
        public void setGlobalInterstitialInterval(int globalInterstitialInterval) { this.globalInterstitialInterval = globalInterstitialInterval; }

        public int getPageInterstitialAd() { return pageInterstitialAd; }
        public void setPageInterstitialAd(int pageInterstitialAd) { this.pageInterstitialAd = pageInterstitialAd; }

        public int getPageInterstitialInterval() { return pageInterstitialInterval; }
        public void setPageInterstitialInterval(int pageInterstitialInterval) { this.pageInterstitialInterval = pageInterstitialInterval; }

        public Object[] getPageInterstitialPages() { return pageInterstitialPages; }
        public void setPageInterstitialPages(Object[] pageInterstitialPages) { this.pageInterstitialPages = pageInterstitialPages; }

        public InterstitialPositionConfig[] getInterstitialPositionConfig() { return interstitialPositionConfig; }
        public void setInterstitialPositionConfig(InterstitialPositionConfig[] interstitialPositionConfig) {
            this.interstitialPositionConfig = interstitialPositionConfig;
        }

        public String getUpdateTime() { return updateTime; }
        public void setUpdateTime(String updateTime) { this.updateTime = updateTime; }
        
        /**
         * 获取开启的插页位置配置列表
         */
        public InterstitialPositionConfig[] getEnabledInterstitialPositions() {
            // Null and empty arrays both give a new zero-length array, so callers can loop over
            // the result without a null check.
            if (interstitialPositionConfig == null || interstitialPositionConfig.length == 0) {
                return new InterstitialPositionConfig[0];
            }
            
            // A list collects matches because the number of enabled entries is not known until the
            // loop ends.
            java.util.List<InterstitialPositionConfig> enabledList = new java.util.ArrayList<>();
            for (InterstitialPositionConfig config : interstitialPositionConfig) {
                // Null entries are skipped, and only enabled == 1 counts; values such as 0 or 2
                // are left out. Example: [home with 1, null, reader with 0] gives [home].
                if (config != null && config.getEnabled() == 1) {
                    enabledList.add(config);
                }
            }
            // The result keeps the order of the source array, and it is a new array, so changing
            // it does not change the stored configuration.
            return enabledList.toArray(new InterstitialPositionConfig[0]);
        }
        
        /**
         * 根据代码查找插页位置配置
         */
        public InterstitialPositionConfig findInterstitialPositionByCode(String code) {
            // A null code gives null at once; calling equals on it in the loop would otherwise
            // throw.
            if (interstitialPositionConfig == null || code == null) {
                return null;
            }
            // Linear scan that returns the first match, so when two entries share a code, later
            // ones are never found.
            for (InterstitialPositionConfig config : interstitialPositionConfig) {
                // Calling equals on the argument keeps entries whose own code is null from
                // throwing; the match is exact and case-sensitive, so "Home" does not find "home".
                if (config != null && code.equals(config.getCode())) {
                    return config;
                }
            }
            return null;
        }
        
        /**
         * 检查指定位置是否开启插页广告
         */
        public boolean isInterstitialPositionEnabled(String code) {
            // Because the lookup stops at the first match, duplicates decide the result by order:
            // with [home with 0, home with 1], the answer is false.
            InterstitialPositionConfig config = findInterstitialPositionByCode(code);
            // A missing code, a null code or a null array all give false rather than an error.
            return config != null && config.getEnabled() == 1;
        }

        @Override
        public String toString() {
            // Entries are joined into one string first, so the final text shows them inside square
            // brackets.
            StringBuilder positionConfigStr = new StringBuilder();
            if (interstitialPositionConfig != null) {
                for (int i = 0; i < interstitialPositionConfig.length; i++) {
                    // A separator goes before every entry except the first, so three entries give
                    // "a, b, c" with no trailing comma.
                    if (i > 0) positionConfigStr.append(", ");
                    positionConfigStr.append(interstitialPositionConfig[i].toString());
                }
            }
            
            // The id is printed without quotes here, unlike the other string fields.
            return "UserAdConfig{" +
                    "id=" + id +
                    ", userType=" + userType +
                    ", splashAd=" + splashAd +
                    ", bannerAd=" + bannerAd +
                    ", feedAd=" + feedAd +
                    ", rewardAd=" + rewardAd +
                    ", chapterAd=" + chapterAd +
                    ", antiAddictionAd=" + antiAddictionAd +
                    ", globalInterstitialAd=" + globalInterstitialAd +
                    ", globalInterstitialInterval=" + globalInterstitialInterval +
                    ", pageInterstitialAd=" + pageInterstitialAd +
                    ", pageInterstitialInterval=" + pageInterstitialInterval +
                    ", interstitialPositionConfig=[" + positionConfigStr.toString() + "]" +
                    ", updateTime='" + updateTime + '\'' +
                    '}';
        }
        
        /**
         * 插页弹窗位置配置
         */
        public static class InterstitialPositionConfig {
            /**
             * Compared with the CODE_ constants below and with the code passed to
             * findInterstitialPositionByCode.
             */
            private String code;    // 位置代码
            private String name;    // 位置名称
            /**
             * Defaults to 0, so an entry whose enabled value is never set counts as off everywhere
             * in this file.
             */
            private int enabled;    // 是否开启：1-开启
            
            public static final String CODE_OUT_ADS_BACK = "outAdsBack";
            public static final String CODE_CLICK_NOVEL = "clickNovel";
            public static final String CODE_BOOKSTORE = "bookstore";
            public static final String CODE_HOME = "home";
            public static final String CODE_READER = "reader";
            public static final String CODE_DRAMA = "drama";

            
            public String getCode() { return code; }
            public void setCode(String code) { this.code = code; }
            
            public String getName() { return name; }
            public void setName(String name) { this.name = name; }
            
            public int getEnabled() { return enabled; }
            public void setEnabled(int enabled) { this.enabled = enabled; }
            
            /**
             * 是否为广告出去返回弹窗位置
             */
            public boolean isOutAdsBack() {
                // Both parts must hold: the code "outAdsBack" with enabled 0 gives false, and so
                // does enabled 1 with any other code.
                return CODE_OUT_ADS_BACK.equals(code) && enabled == 1;
            }

            public boolean isClickNovel() {
                return CODE_CLICK_NOVEL.equals(code) && enabled == 1;
            }

            public boolean isBookstore() {
                return CODE_BOOKSTORE.equals(code) && enabled == 1;

            }

            public boolean isHome() {
                return CODE_HOME.equals(code) && enabled == 1;
            }
            public boolean isReader() {
                return CODE_READER.equals(code) && enabled == 1;
            }
            public boolean isDrama() {
                return CODE_DRAMA.equals(code) && enabled == 1;
            }
            @Override
            public String toString() {
                return "InterstitialPositionConfig{" +
                        "code='" + code + '\'' +
                        ", name='" + name + '\'' +
                        ", enabled=" + enabled +
                        '}';
            }
        }
    }
    
    // Getter and Setter methods
    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }

    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }

    public SystemInfoData getData() { return data; }
    public void setData(SystemInfoData data) { this.data = data; }

    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

    /**
     * 判断请求是否成功
     */
    public boolean isSuccess() {
        // Compares only the status code; the message and the data are not checked, so a 200 reply
        // can still have null data.
        return code == 200;
    }

    @Override
    public String toString() {
        // Nested objects print through their own toString methods, so a null data value appears as
        // "data=null".
        return "SystemInfoResponse{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", data=" + data +
                ", timestamp=" + timestamp +
                '}';
    }
}
