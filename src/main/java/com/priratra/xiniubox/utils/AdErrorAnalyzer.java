/*
 * Turns ad error codes and messages into diagnostic Logcat output and short advice strings. Both
 * static methods take the error code as a string: analyzeRewardVideoError picks a branch by exact
 * code and then scans the message for known substrings, while getSolutionForError returns one
 * fixed sentence per code. They share only the log tag, so they can be called in any order.
 */
package com.priratra.xiniubox.utils;

import android.util.Log;

/**
 * 广告错误分析工具类
 * 帮助开发者快速定位和解决广告相关问题
 */
public class AdErrorAnalyzer {
    private static final String TAG = "AdErrorAnalyzer";
    
    /**
     * 分析激励视频广告错误
     * @param errorCode 错误码
     * @param errorMessage 错误信息
     */
    public static void analyzeRewardVideoError(String errorCode, String errorMessage) {
        Log.e(TAG, "=== 激励视频广告错误分析 ===");
        Log.e(TAG, "错误码: " + errorCode);
        Log.e(TAG, "错误信息: " + errorMessage);
        
        // Calling equals on the literal keeps a null errorCode from throwing; null simply falls
        // through to the final else branch.
        if ("4001".equals(errorCode)) {
            // 4001错误（广告填充不足）
            Log.w(TAG, "4001错误分析:");
            Log.w(TAG, "- 通常表示广告填充不足或配置问题");
            
            // A null message logs only the code header; for other messages the first matching
            // substring in this chain wins, and a message matching none adds no extra lines.
            if (errorMessage != null) {
                if (errorMessage.contains("Gromore: context must be activity")) {
                    Log.e(TAG, "❌ Gromore广告需要Activity上下文");
                    Log.e(TAG, "解决方案: 确保调用loadRewardVideoAd时传入Activity实例，而不是Context");
                } else if (errorMessage.contains("Return Ad is empty")) {
                    Log.w(TAG, "⚠️ 当前时段广告填充率低");
                    Log.w(TAG, "这属于正常现象，建议:");
                    Log.w(TAG, "1. 在不同时间段测试");
                    Log.w(TAG, "2. 检查广告位配置");
                    Log.w(TAG, "3. 确认应用已正确接入广告平台");
                } else if (errorMessage.contains("请求中SHA1与union后台填写不一致")) {
                    Log.e(TAG, "❌ 百度广告SHA1签名不匹配");
                    Log.e(TAG, "解决方案:");
                    Log.e(TAG, "1. 检查百度广告后台的SHA1配置");
                    Log.e(TAG, "2. 确保使用正确的签名证书");
                    Log.e(TAG, "3. 区分debug和release版本的签名");
                } else if (errorMessage.contains("该广告位请求量大而收入较低")) {
                    Log.w(TAG, "⚠️ 腾讯广告填充受限");
                    Log.w(TAG, "这是成本控制策略，属于正常现象");
                }
            }
        } else if ("2006".equals(errorCode)) {
            // 2006错误（SDK配置问题）
            Log.e(TAG, "2006错误分析:");
            Log.e(TAG, "❌ SDK配置问题");
            
            if (errorMessage != null) {
                // Matches a fragment of an exception text, so the check depends on that wording
                // staying the same.
                if (errorMessage.contains("SdkConfig.appId' on a null object reference")) {
                    Log.e(TAG, "❌ 快手广告SDK配置缺失");
                    Log.e(TAG, "解决方案:");
                    Log.e(TAG, "1. 检查快手广告SDK是否正确集成");
                    Log.e(TAG, "2. 确认快手SDK的初始化配置");
                    Log.e(TAG, "3. 检查AndroidManifest.xml中的配置");
                }
            }
        } else {
            Log.w(TAG, "其他错误类型: " + errorCode);
            Log.w(TAG, "建议查看完整错误信息进行分析");
        }
        
        // Logged on every path, closing the block opened at the top.
        Log.e(TAG, "=== 错误分析结束 ===");
    }
    
    /**
     * 获取错误解决方案
     * @param errorCode 错误码
     * @return 解决方案描述
     */
    public static String getSolutionForError(String errorCode) {
        // A switch on a String throws NullPointerException for a null errorCode, unlike
        // analyzeRewardVideoError; "1001" is handled only here.
        switch (errorCode) {
            case "4001":
                return "广告填充不足，属于正常现象，可尝试在不同时段测试";
            case "2006":
                return "SDK配置问题，请检查相关广告平台的SDK集成和配置";
            case "1001":
                return "网络连接问题，请检查网络状态";
            default:
                return "未知错误，请查看详细错误信息";
        }
    }
}
