package com.priratra.xiniubox;

import android.util.Log;

import com.priratra.xiniubox.utils.AdBehaviorTracker;

/**
 * 广告行为上报
 * 将广告事件整理为 AdBehaviorData 交给 AdBehaviorTracker 排队上报
 */
public class AdBehaviorReporter {
    private static final String TAG = "AdBehaviorReporter";

    /**
     * @param adType       广告类型：1=激励视频, 2=开屏, 4=插屏, 5=原生, 7=横幅
     * @param adBehavior   行为：1=REQUEST, 2=SHOW, 3=SKIP, 4=CLOSE, 5=CLICK
     * @param groupId      组 ID
     * @param adRequestId  广告请求 ID
     * @param adnRequestId 对应 Adn 请求 ID（广告唯一 ID）
     * @param placementId  广告位 ID
     * @param networkId    广告源
     * @param ecpm         广告 ECPM
     * @param triggerPoint 触发点
     * @param isPreAd      是否前置广告
     * @param preAdCount   前置广告序号
     * @param preAdStatus  前置广告状态
     * @param showId       SHOW ID
     */
    public static void reportAdBehavior(int adType, int adBehavior, String groupId, String adRequestId,
                                        String adnRequestId, String placementId, String networkId,
                                        double ecpm, String triggerPoint, boolean isPreAd,
                                        int preAdCount, int preAdStatus, String showId) {
        // Any exception, including one from the application context, is only logged, so a failed
        // report does not throw into the caller.
        try {
            AdBehaviorTracker tracker = AdBehaviorTracker.getInstance();
            // Every record carries the package name of the application context.
            AdBehaviorTracker.AdBehaviorData data = tracker.createAdBehaviorData(
                    groupId, adRequestId, adnRequestId, adBehavior,
                    MyApplication.getContext().getPackageName(), adType, networkId,
                    ecpm, placementId, triggerPoint, isPreAd,
                    preAdCount, preAdStatus, showId);
            tracker.trackAdBehavior(data);
        } catch (Exception e) {
            Log.e(TAG, "广告行为上报失败", e);
        }
    }
}
