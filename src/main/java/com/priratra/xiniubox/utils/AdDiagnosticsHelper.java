/*
 * Writes a report on the ad setup to logcat and returns nothing. performFullDiagnostics runs four
 * checks in order: config switches, placement IDs, SDK state, then network. The last three each
 * catch their own exceptions, so a failure in one does not stop the rest. diagnoseRewardVideoIssue
 * instead walks the rewarded-video prerequisites as a chain and returns at the first one that
 * fails, so its last log line shows where the chain broke.
 */
package com.priratra.xiniubox.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.priratra.xiniubox.AdConfig;
import com.priratra.xiniubox.Taku.PlacementIdUtil;
import com.priratra.xiniubox.Taku.TakuSDKMgr;

import java.util.Map;

/**
 * 广告诊断助手
 * 用于检查广告功能的各项配置和状态
 */
public class AdDiagnosticsHelper {
    private static final String TAG = "AdDiagnostics";

    /**
     * 执行完整的广告系统诊断
     */
    public static void performFullDiagnostics(Context context) {
        Log.i(TAG, "=== 开始广告系统诊断 ===");

        // 1. 检查基础配置
        diagnoseAdConfig();

        // 2. 检查广告位配置
        diagnosePlacementIds(context);

        // 3. 检查SDK状态
        diagnoseSDKStatus();

        // 4. 检查网络权限
        diagnoseNetworkAndPermissions(context);

        Log.i(TAG, "=== 广告系统诊断完成 ===");
    }

    /**
     * 诊断广告配置
     */
    private static void diagnoseAdConfig() {
        // This check has no try block, so an exception from AdConfig ends performFullDiagnostics
        // before the placement, SDK and network checks run.
        Log.i(TAG, "--- 广告配置诊断 ---");

        Log.i(TAG, "广告总开关: " + AdConfig.isAdsEnabled());
        Log.i(TAG, "激励视频广告开关: " + AdConfig.isRewardVideoAdsEnabled());
        Log.i(TAG, "插屏广告开关: " + AdConfig.isInterstitialAdsEnabled());
        Log.i(TAG, "横幅广告开关: " + AdConfig.isBannerAdsEnabled());

        // 检查服务器配置状态
        Log.i(TAG, "是否有服务器配置: " + AdConfig.hasServerConfig());
        // Status type and ad count are read only when a server config exists; otherwise a warning
        // says defaults are in use.
        if (AdConfig.hasServerConfig()) {
            Log.i(TAG, "服务器状态类型: " + AdConfig.getServerStatusType());
            Log.i(TAG, "服务器广告数量: " + AdConfig.getServerNumberOfAds());
        } else {
            Log.w(TAG, "没有服务器配置，使用默认配置");
        }

        // 检查是否有关闭的开关
        if (!AdConfig.isAdsEnabled()) {
            // Only the master and rewarded switches get an error line; a disabled interstitial or
            // banner switch shows only in the values logged above.
            Log.e(TAG, "❌ 广告总开关已关闭！");
        }
        if (!AdConfig.isRewardVideoAdsEnabled()) {
            Log.e(TAG, "❌ 激励视频广告开关已关闭！");
        }
    }

    /**
     * 诊断广告位配置
     */
    private static void diagnosePlacementIds(Context context) {
        Log.i(TAG, "--- 广告位配置诊断 ---");

        try {
            // 检查激励视频广告位
            Map<String, String> rewardedPlacements = PlacementIdUtil.getRewardedVideoPlacements(context);
            // Each placement map is read under the key "All"; for rewarded and interstitial, a
            // missing key and an empty string both count as not configured.
            String rewardedId = rewardedPlacements.get("All");
            Log.i(TAG, "激励视频广告位ID: " + (rewardedId != null ? rewardedId : "未配置"));
            if (rewardedId == null || rewardedId.isEmpty()) {
                Log.e(TAG, "❌ 激励视频广告位ID未配置！");
            }

            // 检查插屏广告位
            Map<String, String> interstitialPlacements = PlacementIdUtil.getInterstitialPlacements(context);
            String interstitialId = interstitialPlacements.get("All");
            Log.i(TAG, "插屏广告位ID: " + (interstitialId != null ? interstitialId : "未配置"));
            if (interstitialId == null || interstitialId.isEmpty()) {
                Log.e(TAG, "❌ 插屏广告位ID未配置！");
            }

            // 检查开屏广告位
            Map<String, String> splashPlacements = PlacementIdUtil.getSplashPlacements(context);
            String splashId = splashPlacements.get("All");
            // The splash ID is logged, but a missing one is never flagged as an error.
            Log.i(TAG, "开屏广告位ID: " + (splashId != null ? splashId : "未配置"));

        } catch (Exception e) {
            Log.e(TAG, "检查广告位配置时出错", e);
        }
    }

    /**
     * 诊断SDK状态
     */
    private static void diagnoseSDKStatus() {
        Log.i(TAG, "--- SDK状态诊断 ---");

        try {
            TakuSDKMgr sdkMgr = TakuSDKMgr.getInstance();
            boolean isInitialized = sdkMgr.isInitialized();
            Log.i(TAG, "SDK是否已初始化: " + isInitialized);

            if (!isInitialized) {
                Log.e(TAG, "❌ SDK未初始化！");
            }

            // 检查各种广告的就绪状态
            Log.i(TAG, "激励视频广告是否准备好: " + sdkMgr.isRewardVideoAdReady());
            Log.i(TAG, "插屏广告是否准备好: " + sdkMgr.isInterstitialAdReady());

        } catch (Exception e) {
            Log.e(TAG, "检查SDK状态时出错", e);
        }
    }

    /**
     * 诊断网络和权限
     */
    private static void diagnoseNetworkAndPermissions(Context context) {
        Log.i(TAG, "--- 网络和权限诊断 ---");

        try {
            // 检查网络连接
            boolean hasNetwork = isNetworkConnected(context);
            Log.i(TAG, "网络连接状态: " + (hasNetwork ? "已连接" : "未连接"));

            if (!hasNetwork) {
                Log.w(TAG, "⚠️ 网络未连接，可能影响广告加载");
            }

            // 提示需要检查的权限
            Log.i(TAG, "建议检查以下权限：");
            // These permission names are printed as a checklist; no permission is actually
            // checked.
            Log.i(TAG, "- INTERNET");
            Log.i(TAG, "- ACCESS_NETWORK_STATE");
            Log.i(TAG, "- WRITE_EXTERNAL_STORAGE (某些SDK需要)");

        } catch (Exception e) {
            Log.e(TAG, "检查网络和权限时出错", e);
        }
    }

    /**
     * 检查网络连接状态
     */
    private static boolean isNetworkConnected(Context context) {
        try {
            // Any exception, including one from a null ConnectivityManager, makes the check report
            // not connected; a null active network also counts as not connected.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        } catch (Exception e) {
            Log.e(TAG, "检查网络连接时出错", e);
            return false;
        }
    }

    /**
     * 快速诊断特定问题
     */
    public static void diagnoseRewardVideoIssue(Context context) {
        // Each step returns on failure, so later steps run only when earlier ones pass; with ads
        // enabled but rewarded video switched off, the log ends after step 1.
        Log.i(TAG, "=== 激励视频广告问题诊断 ===");

        // 1. 检查基础开关
        Log.i(TAG, "1. 检查广告开关...");
        if (!AdConfig.isAdsEnabled()) {
            Log.e(TAG, "❌ 广告总开关已关闭");
            return;
        }
        if (!AdConfig.isRewardVideoAdsEnabled()) {
            Log.e(TAG, "❌ 激励视频广告开关已关闭");
            return;
        }
        Log.i(TAG, "✅ 广告开关正常");

        // 2. 检查广告位ID
        Log.i(TAG, "2. 检查广告位配置...");
        // No try block here, so an exception from PlacementIdUtil or TakuSDKMgr reaches the
        // caller, unlike in diagnosePlacementIds and diagnoseSDKStatus.
        Map<String, String> placements = PlacementIdUtil.getRewardedVideoPlacements(context);
        String placementId = placements.get("All");
        if (placementId == null || placementId.isEmpty()) {
            Log.e(TAG, "❌ 激励视频广告位ID未配置");
            return;
        }
        Log.i(TAG, "✅ 广告位ID: " + placementId);

        // 3. 检查SDK状态
        Log.i(TAG, "3. 检查SDK状态...");
        TakuSDKMgr sdkMgr = TakuSDKMgr.getInstance();
        if (!sdkMgr.isInitialized()) {
            Log.e(TAG, "❌ SDK未初始化");
            return;
        }
        Log.i(TAG, "✅ SDK已初始化");

        // 4. 尝试加载广告
        Log.i(TAG, "4. 尝试加载广告...");

        Log.i(TAG, "=== 诊断完成 ===");
    }
}
