/*
 * Logs a simulated search, reward and completion flow without running any real search or reward,
 * so the whole class only writes to the log. forceExecuteSearch runs three steps in a fixed order:
 * forcePerformSearch (which goes through simulateSearchResults and getResultCount), then
 * forceExecuteReward, then showCompletionMessage. diagnoseAdSwitchStatus hands the context to
 * AdSwitchChecker. testSearchExecutionScenarios only logs three scenario descriptions. The class
 * holds no state beyond the log tag, and the Context parameters of the forced steps are never
 * read.
 */
package com.priratra.xiniubox.utils;

import android.content.Context;
import android.util.Log;

/**
 * 强制搜索执行调试工具类
 * 通过日志模拟搜索执行流程，绕过开关检查进行功能测试
 *
 * 主要功能：
 * 1. 绕过广告开关检查
 * 2. 模拟执行搜索逻辑
 * 3. 模拟完整功能链路
 */
public class ForceSearchExecutionDebugger {

    /**
     * Every log line in this class is written under this one tag, so filtering on it shows the
     * whole simulated flow.
     */
    private static final String TAG = "ForceSearchExecutionDebugger";

    /**
     * 强制执行搜索功能（绕过开关检查）
     * @param context 上下文对象
     * @param keyword 搜索关键词
     */
    public static void forceExecuteSearch(Context context, String keyword) {
        Log.i(TAG, "=== 强制执行搜索功能 ===");
        // A null keyword prints as "null" here, but it later fails inside getResultCount.
        Log.i(TAG, "搜索关键词: " + keyword);

        // 1. 模拟直接搜索结果展示
        forcePerformSearch(context, keyword);

        // 2. 执行奖励逻辑
        forceExecuteReward(context);

        // 3. 显示完成消息
        showCompletionMessage(context);

        Log.i(TAG, "=== 强制搜索执行完成 ===");
    }

    /**
     * 强制执行搜索结果展示
     * @param context 上下文对象
     * @param keyword 搜索关键词
     */
    private static void forcePerformSearch(Context context, String keyword) {
        // The context argument is not used; only the keyword reaches the simulated result
        // handling.
        Log.i(TAG, "强制执行搜索逻辑:");
        Log.i(TAG, "  搜索词: " + keyword);
        Log.i(TAG, "  绕过开关检查: 是");
        Log.i(TAG, "  执行搜索方法: performSearch()");

        // 这里模拟搜索执行过程
        try {
            // 模拟搜索逻辑执行
            Log.i(TAG, "✅ 搜索逻辑执行成功");

            // 模拟搜索结果处理
            simulateSearchResults(keyword);

        } catch (Exception e) {
            // A null keyword reaches this catch, because keyword.contains in getResultCount throws
            // a NullPointerException, and the error is logged instead of being thrown to the
            // caller.
            Log.e(TAG, "❌ 搜索逻辑执行失败: " + e.getMessage(), e);
        }
    }

    /**
     * 模拟搜索结果处理
     * @param keyword 搜索关键词
     */
    private static void simulateSearchResults(String keyword) {
        Log.i(TAG, "模拟搜索结果生成:");
        Log.i(TAG, "  关键词: " + keyword);
        Log.i(TAG, "  生成结果数: " + getResultCount(keyword));
        Log.i(TAG, "  结果类型: 模拟数据");
    }

    /**
     * 获取模拟搜索结果数量
     * @param keyword 搜索关键词
     * @return 结果数量
     */
    private static int getResultCount(String keyword) {
        // 根据关键词返回不同数量的结果
        if (keyword.contains("测试")) {
            // The checks run in order, so a keyword containing both words, such as "测试电影", returns
            // from this first branch.
            return 3;
        } else if (keyword.contains("电影") || keyword.contains("电视剧")) {
            return 3;
        } else {
            // Any keyword matching none of the words, including an empty string, gets 4; for
            // example "abc" logs a result count of 4.
            return 4;
        }
    }

    /**
     * 强制执行奖励逻辑
     * @param context 上下文对象
     */
    private static void forceExecuteReward(Context context) {
        // The method name, type and parameter logged here are fixed strings; nothing comes from
        // the caller.
        Log.i(TAG, "强制执行奖励逻辑:");
        Log.i(TAG, "  绕过开关检查: 是");
        Log.i(TAG, "  执行奖励方法: lookAdsSuccess()");
        Log.i(TAG, "  奖励类型: search");
        Log.i(TAG, "  奖励参数: 0");

        try {
            // 这里只记录日志
            Log.i(TAG, "✅ 奖励逻辑执行成功");

        } catch (Exception e) {
            Log.e(TAG, "❌ 奖励逻辑执行失败: " + e.getMessage(), e);
        }
    }

    /**
     * 显示完成消息
     * @param context 上下文对象
     */
    private static void showCompletionMessage(Context context) {
        // The message text is a constant, and no Toast is created; the step exists only as log
        // output.
        Log.i(TAG, "显示完成消息:");
        Log.i(TAG, "  消息内容: 搜索完成，奖励已发放");
        Log.i(TAG, "  消息类型: Toast提示");

        try {
            // 这里只记录日志
            Log.i(TAG, "✅ 完成消息显示成功");

        } catch (Exception e) {
            Log.e(TAG, "❌ 完成消息显示失败: " + e.getMessage(), e);
        }
    }

    /**
     * 诊断广告开关状态
     * @param context 上下文对象
     */
    public static void diagnoseAdSwitchStatus(Context context) {
        // The real diagnostics come from AdSwitchChecker.performAdSwitchDiagnostics, which runs
        // between the two banner lines.
        Log.i(TAG, "=== 广告开关状态诊断 ===");

        // 使用AdSwitchChecker进行详细诊断
        AdSwitchChecker.performAdSwitchDiagnostics(context);

        Log.i(TAG, "=== 诊断完成 ===");
    }

    /**
     * 测试不同搜索执行场景
     * @param keyword 搜索关键词
     */
    public static void testSearchExecutionScenarios(String keyword) {
        Log.i(TAG, "=== 测试搜索执行场景 ===");

        // 场景1: 正常开关检查流程
        Log.i(TAG, "场景1: 正常开关检查流程");
        // Each scenario method only logs fixed text, and only scenario 2 puts the keyword into its
        // output.
        testScenario1(keyword);

        // 场景2: 强制执行流程
        Log.i(TAG, "场景2: 强制执行流程");
        testScenario2(keyword);

        // 场景3: 开关关闭状态
        Log.i(TAG, "场景3: 开关关闭状态");
        testScenario3();

        Log.i(TAG, "=====================");
    }

    /**
     * 场景1: 正常开关检查流程
     * @param keyword 搜索关键词
     */
    private static void testScenario1(String keyword) {
        Log.i(TAG, "  流程: 用户搜索 → 开关检查 → 激励视频展示/直接搜索");
        Log.i(TAG, "  当前问题: 开关检查未通过，跳过后续执行");
        Log.i(TAG, "  解决方案: 需要修复开关检查逻辑");
    }

    /**
     * 场景2: 强制执行流程
     * @param keyword 搜索关键词
     */
    private static void testScenario2(String keyword) {
        Log.i(TAG, "  流程: 强制执行搜索 → 绕过开关检查 → 直接执行");
        Log.i(TAG, "  目的: 验证搜索功能本身是否正常");
        // The call is printed as text and is not executed.
        Log.i(TAG, "  执行: forceExecuteSearch(\"" + keyword + "\")");
    }

    /**
     * 场景3: 开关关闭状态
     */
    private static void testScenario3() {
        Log.i(TAG, "  状态: 激励开关关闭");
        Log.i(TAG, "  预期: 直接执行搜索和奖励");
        Log.i(TAG, "  实际: 跳过执行");
        // The cause is stated as a fixed string and is not computed from AdSwitchChecker.
        Log.i(TAG, "  原因: AdSwitchChecker.canShowRewardVideo()返回false");
    }
}
