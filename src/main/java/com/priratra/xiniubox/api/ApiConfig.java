/*
 * Holds compile-time constants for the novel-reader API: one base address, endpoint path strings
 * grouped by area, timeout numbers, HTTP header names and default device values. Each is a public
 * static final field inside a nested static class, so callers read values such as
 * ApiConfig.Endpoints.USER_LOGIN with no instance and no changing state.
 */
package com.priratra.xiniubox.api;

/**
 * API配置类
 * 包含基础地址、超时时间、请求头等配置信息
 */
public class ApiConfig {
    
    // 基础地址
    public static final String BASE_URL = "https://reader-api.example/api/novel";
    
    // 请求路径配置
    public static class Endpoints {
        // 设备操作路由
        public static final String DEVICE_REGISTER = "/system/uploadUserErrorLogs";
        /**
         * The path ends in loadingInitialSystemInfo; any caller using this constant reaches that
         * path, so editing the string redirects every such call.
         */
        public static final String DEVICE_HEARTBEAT = "/system/loadingInitialSystemInfo";
        public static final String DEVICE_OPEN_APP = "/system/openApp";
        public static final String DEVICE_CLOSE_APP = "/system/closeApp";
        
        // 用户操作路由
        public static final String USER_LOGIN = "/user/login";
        /**
         * Resolves to the loginValid path, so code asking for user info through this constant
         * calls that route.
         */
        public static final String USER_INFO = "/user/loginValid";
        
        // 广告路由
        public static final String AD_CONFIG = "/system/loadAdvertisementConfiguration";
        public static final String AD_BEHAVIOR_RECORD = "/AD/syncAdRecord"; // 广告行为记录
        
        // 用户行为跟踪
        public static final String USER_BEHAVIOR_TRACKING = "/behavior/add"; // 用户行为跟踪
    }
    
    // 超时配置
    public static class Timeouts {
        /**
         * A bare int with no unit attached; whatever reads these three must apply one unit to all
         * of them.
         */
        public static final int CONNECT_TIMEOUT = 10; // 连接超时
        public static final int READ_TIMEOUT = 30;    // 响应读取超时
        public static final int WRITE_TIMEOUT = 30;   // 写入超时
    }
    
    // 请求头配置
    public static class Headers {
        public static final String CONTENT_TYPE = "Content-Type";
        public static final String DEVICE_ID = "Device-Id";
        public static final String AUTHORIZATION = "Authorization";
        public static final String APP_VERSION = "App-Version";
        public static final String USER_AGENT = "User-Agent";
        /**
         * HTTP header names are case-insensitive, so this lowercase name matches any
         * capitalisation of it.
         */
        public static final String SATOKEN = "satoken";
    }
    
    // 设备信息默认值
    public static class DeviceInfo {
        /**
         * LoginRequest uses 890 rather than this 888 when it cannot read its channel resource; the
         * two defaults are separate values.
         */
        public static final int CHANNEL_DEFAULT = 888;
        public static final int AD_ID_DEFAULT = 0;
        public static final String PLATFORM = "android"; // Android平台标识
    }
}
