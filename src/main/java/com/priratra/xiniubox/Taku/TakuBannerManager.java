/*
 * Manages banner ads from the AnyThink SDK as one shared instance. It works in two modes: a single
 * banner view, or a batch kept in three parallel lists that hold the views, their loaded flags and
 * their eCPM values. Each batch load appends four hidden views, and each view gets a listener tied
 * to its list index. Once the list grows past eight, the lowest-eCPM older entries are destroyed
 * and every listener is rebound to its shifted index. Listener callbacks fill in the flags and
 * eCPM, set visibility according to the banner switch, and forward events to the shared
 * BannerCallback. Show and click events are reported with the request id and trigger point from
 * the most recent load call.
 */
package com.priratra.xiniubox.Taku;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.banner.api.ATBannerExListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATNetworkConfirmInfo;
import com.anythink.core.api.AdError;
import com.priratra.xiniubox.AdBehaviorReporter;
import com.priratra.xiniubox.utils.AdSwitchChecker;
import com.priratra.xiniubox.utils.AdTriggerPoint;
import com.priratra.xiniubox.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Taku 横幅广告管理器（单例）- 支持批量加载机制
 */
public class TakuBannerManager {
    
    private static final String TAG = "TakuBanner";

    /**
     * The single-mode banner. getBestBannerAd falls back to it when the batch list is empty, and
     * handleBannerShow needs it to schedule its reports.
     */
    private ATBannerView bannerView;
    private TakuSDKMgr.BannerCallback bannerCallback;
    /**
     * A new id is generated on every create or batch call, so later reports from older banners
     * carry the newest id.
     */
    private String adRequestId;
    /**
     * Read during reporting; if it is null, the resulting exception is caught and only logged.
     */
    private AdTriggerPoint currentTriggerPoint;

    // ========== 批量广告相关变量 ==========
    private List<ATBannerView> bannerViewList = new ArrayList<>();  // 当前已加载的横幅广告列表
    /**
     * Kept index-aligned with bannerViewList: every add and removal touches all three lists at the
     * same position.
     */
    private List<Boolean> bannerLoadedList = new ArrayList<>();     // 对应 bannerViewList 的加载状态
    private List<Double> bannerEcpmList = new ArrayList<>();        // 对应 bannerViewList 的 eCPM
    /**
     * With four added per batch, the third batch brings the list from 8 to 12, and then up to four
     * entries are removed.
     */
    private static final int MAX_BANNER_COUNT = 8;  // 最大数量
    private static final int LOAD_BANNER_COUNT = 4; // 每次加载数量

    // ========== 上报相关变量 ==========
    private double currentBannerEcpm = 0;
    private String bannerAdNetworkId = "";
    private String groupId;
    private double lastBannerEcpm = 0.0;  // 最后展示的横幅广告 eCPM
    /**
     * Shared by every banner in both modes; it is reset on each show, so one click is reported per
     * impression.
     */
    private boolean hasReportedClick = false; // 标记是否已上报过CLICK

    private TakuBannerManager() {}

    /**
     * Holder-class idiom: the instance is created lazily and thread-safely the first time the
     * class loads.
     */
    private static class Holder {
        private static final TakuBannerManager INSTANCE = new TakuBannerManager();
    }

    public static TakuBannerManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Only one callback is kept; a later call replaces it for every banner, batch ones included.
     */
    public void setBannerCallback(TakuSDKMgr.BannerCallback callback) {
        this.bannerCallback = callback;
    }

    /**
     * 创建横幅广告（传统模式）
     */
    public ATBannerView createBannerAd(Context context, String placementId, ViewGroup adContainer, AdTriggerPoint triggerPoint) {
        // The switch is checked before anything is created; callers must handle the null return.
        if (!AdSwitchChecker.canShowBanner(context, true)) {
            Log.w(TAG, "横幅广告开关已关闭");
            return null;
        }

        this.adRequestId = Tools.generateGroupId();
        this.currentTriggerPoint = triggerPoint;

        // Starts hidden and becomes visible only in onBannerLoaded, and only if the switch still
        // allows it.
        bannerView = new ATBannerView(context);
        bannerView.setVisibility(View.GONE);
        bannerView.setPlacementId(placementId);
        // Index -1 marks single mode, so the listener applies visibility changes to bannerView
        // instead of a list slot.
        bannerView.setBannerAdListener(createBannerListener(context, triggerPoint, -1));

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        adContainer.addView(bannerView, params);
        bannerView.loadAd();
        
        Log.i(TAG, "横幅广告开始加载（传统模式）");
        return bannerView;
    }

    /**
     * 批量加载横幅广告（每次加载 4 个）
     * @param context Activity 上下文
     * @param placementId 广告位 ID
     * @param adContainer 广告容器
     * @param triggerPoint 触发点
     */
    public void loadBatchBannerAds(Context context, String placementId, ViewGroup adContainer, AdTriggerPoint triggerPoint) {
        Log.i(TAG, "开始批量加载横幅广告，List 最大容量：" + MAX_BANNER_COUNT + ", 每次加载：" + LOAD_BANNER_COUNT);

        if (!AdSwitchChecker.canShowBanner(context, true)) {
            Log.w(TAG, "横幅广告开关已关闭");
            return;
        }

        this.adRequestId = Tools.generateGroupId();
        this.currentTriggerPoint = triggerPoint;

        // 每次加载 4 个新广告到 List 末尾
        for (int i = 0; i < LOAD_BANNER_COUNT; i++) {
            // Read before the add, so it equals the position the view will take; for example, with
            // 4 entries already present the new views get indices 4 to 7. An iteration that throws
            // before the add does not use up an index.
            int index = bannerViewList.size();  // 当前索引 = 已加载数量
            try {
                ATBannerView newBannerView = new ATBannerView(context);
                newBannerView.setVisibility(View.GONE);
                newBannerView.setPlacementId(placementId);
                newBannerView.setBannerAdListener(createBannerListener(context, triggerPoint, index));
                adContainer.addView(newBannerView, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                newBannerView.loadAd();
                
                // 添加到 List 末尾
                bannerViewList.add(newBannerView);
                bannerLoadedList.add(false);  // 初始未加载
                bannerEcpmList.add(0.0);      // 初始 eCPM=0
                Log.d(TAG, "新横幅广告 " + i + " 开始加载，当前 List 大小：" + bannerViewList.size());
            } catch (Exception e) {
                Log.e(TAG, "创建新横幅广告 " + i + " 失败", e);
            }
        }

        // 如果超过 8 个，移除 eCPM 最低的广告
        if (bannerViewList.size() > MAX_BANNER_COUNT) {
            // Example: 8 existing entries plus 4 new ones gives 12, so the 4 lowest-eCPM entries
            // among the first 8 are removed.
            removeLowestEcpmAds();
            // 移除后索引已变化，按新位置重新绑定监听器
            for (int j = 0; j < bannerViewList.size(); j++) {
                ATBannerView adView = bannerViewList.get(j);
                if (adView != null) {
                    adView.setBannerAdListener(createBannerListener(adView.getContext(), triggerPoint, j));
                }
            }
        }
    }

    /**
     * 获取第一个已加载成功的横幅广告，并隐藏其他广告
     * @return 选中的横幅广告；List 为空时返回单个广告，没有已加载的广告时返回 null
     */
    public ATBannerView getBestBannerAd() {
        // In the empty case it returns the single-mode view, which is null if createBannerAd was
        // never called or destroyBannerAd has run.
        if (bannerViewList == null || bannerViewList.isEmpty()) {
            Log.w(TAG, "批量横幅广告 List 未初始化或为空");
            // 返回单个广告
            return bannerView; 
        }

        Log.i(TAG, "========== 开始选择横幅广告 ==========");
        
        // 遍历 List，找到已加载的广告
        ATBannerView bestBanner = null;
        int bestIndex = -1;

        // Picks the first loaded entry in list order, not the one with the highest eCPM.
        for (int i = 0; i < bannerViewList.size(); i++) {
            if (bannerLoadedList.get(i) && bannerViewList.get(i) != null) {
                // 已加载，可以作为候选
                Log.d(TAG, "横幅广告 " + i + " 已加载成功");
                bestBanner = bannerViewList.get(i);
                bestIndex = i;
                break;  // 简化：直接返回第一个已加载的
            }
        }

        if (bestBanner != null) {
            // 显示选中的广告，隐藏其他广告
            for (int i = 0; i < bannerViewList.size(); i++) {
                if (bannerViewList.get(i) != null) {
                    bannerViewList.get(i).setVisibility(i == bestIndex ? View.VISIBLE : View.GONE);
                }
            }
            Log.i(TAG, "最终选择：横幅广告 " + bestIndex);
            return bestBanner;
        } else {
            Log.w(TAG, "没有加载成功的横幅广告");
            return null;
        }
    }

    /**
     * 检查是否有可用的横幅广告
     * @return 是否有可用广告
     */
    public boolean isBatchBannerReady() {
        if (bannerViewList == null || bannerViewList.isEmpty()) {
            return false;
        }
        // Uses the same test as getBestBannerAd, so true here means that method will return a
        // non-null banner.
        for (int i = 0; i < bannerViewList.size(); i++) {
            if (bannerLoadedList.get(i) && bannerViewList.get(i) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * 移除 eCPM 最低的广告（最多 4 个）
     */
    private void removeLowestEcpmAds() {
        if (bannerViewList.size() <= MAX_BANNER_COUNT) {
            return;
        }

        // 构建 eCPM 列表并排序
        List<AdEcpmPair> ecpmList = new ArrayList<>();
        // The batch just added at the end of the list is not a removal candidate.
        for (int i = 0; i < bannerViewList.size() - LOAD_BANNER_COUNT; i++) {
            double ecpm = (i < bannerEcpmList.size()) ? bannerEcpmList.get(i) : 0;
            ecpmList.add(new AdEcpmPair(i, ecpm));
        }

        // 按 eCPM 从低到高排序
        Collections.sort(ecpmList, new Comparator<AdEcpmPair>() {
            @Override
            public int compare(AdEcpmPair a, AdEcpmPair b) {
                return Double.compare(a.ecpm, b.ecpm);
            }
        });

        // 移除最低的若干个，最多 4 个
        int removeCount = Math.min(LOAD_BANNER_COUNT, bannerViewList.size() - MAX_BANNER_COUNT);
        Log.i(TAG, "准备移除 " + removeCount + " 个低 eCPM 广告");

        // 按索引从大到小移除，避免前面的移除使后面的索引错位
        List<AdEcpmPair> removeList = new ArrayList<>(ecpmList.subList(0, removeCount));
        // Sorting by descending index means that removing, say, index 5 before index 1 leaves
        // index 1 pointing at the same entry.
        Collections.sort(removeList, new Comparator<AdEcpmPair>() {
            @Override
            public int compare(AdEcpmPair a, AdEcpmPair b) {
                return Integer.compare(b.index, a.index);
            }
        });

        for (int i = 0; i < removeCount; i++) {
            int removeIndex = removeList.get(i).index;
            Log.d(TAG, "移除横幅广告 " + removeIndex + " (eCPM: " + removeList.get(i).ecpm + ")");
            
            if (removeIndex < bannerViewList.size()) {
                ATBannerView adView = bannerViewList.get(removeIndex);
                if (adView != null) {
                    // Each removed view is destroyed and detached from its container before it
                    // leaves the lists.
                    adView.destroy();
                    ViewGroup parent = (ViewGroup) adView.getParent();
                    if (parent != null) {
                        parent.removeView(adView);
                    }
                }
                // 移除
                bannerViewList.remove(removeIndex);
                if (removeIndex < bannerLoadedList.size()) {
                    bannerLoadedList.remove(removeIndex);
                }
                if (removeIndex < bannerEcpmList.size()) {
                    bannerEcpmList.remove(removeIndex);
                }
            }
        }

        Log.i(TAG, "移除完成，当前 List 大小：" + bannerViewList.size());
    }

    /**
     * eCPM 配对辅助类
     */
    private static class AdEcpmPair {
        /**
         * The position in bannerViewList at the moment the removal candidates are built.
         */
        int index;
        double ecpm;
        
        AdEcpmPair(int index, double ecpm) {
            this.index = index;
            this.ecpm = ecpm;
        }
    }

    public String getAdRequestId() { return adRequestId; }
    public ATBannerView getBannerView() { return bannerView; }

    /**
     * All three lists are cleared together, so the next batch starts again at index 0.
     */
    public void destroyBannerAd() {
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
        // 清理批量广告
        if (bannerViewList != null) {
            for (ATBannerView adView : bannerViewList) {
                if (adView != null) {
                    adView.destroy();
                }
            }
            bannerViewList.clear();
            bannerLoadedList.clear();
            bannerEcpmList.clear();
        }
    }

    /**
     * bannerIndex is -1 for the single banner, or the batch slot this listener writes to.
     */
    private ATBannerExListener createBannerListener(final Context context, final AdTriggerPoint triggerPoint, final int bannerIndex) {
        return new ATBannerExListener() {
            @Override
            public void onBannerLoaded() {
                Log.i(TAG, "横幅广告加载成功" + (bannerIndex >= 0 ? " (批量-" + bannerIndex + ")" : ""));
                
                // 更新加载状态
                if (bannerIndex >= 0 && bannerIndex < bannerLoadedList.size()) {
                    bannerLoadedList.set(bannerIndex, true);
                }
                
                // 获取 eCPM 并记录
                if (bannerIndex >= 0 && bannerIndex < bannerViewList.size() && bannerViewList.get(bannerIndex) != null) {
                    try {
                        // eCPM comes from the top ad info of checkAdStatus. If that fails, the
                        // slot keeps 0.0 and ranks lowest when entries are removed.
                        com.anythink.core.api.ATAdInfo topAd = bannerViewList.get(bannerIndex).checkAdStatus().getATTopAdInfo();
                        if (topAd != null) {
                            double ecpm = topAd.getEcpm();
                            // 更新 eCPM 列表
                            if (bannerIndex < bannerEcpmList.size()) {
                                bannerEcpmList.set(bannerIndex, ecpm);
                            }
                            Log.d(TAG, "横幅广告 " + bannerIndex + " eCPM: " + ecpm);
                        }
                    } catch (Exception e) {
                        Log.w(TAG, "获取横幅广告 " + bannerIndex + " eCPM 失败", e);
                    }
                }
                
                // 总开关检查
                if (!AdSwitchChecker.canShowBanner(context, false)) {
                    if (bannerIndex >= 0 && bannerViewList.get(bannerIndex) != null) {
                        bannerViewList.get(bannerIndex).setVisibility(View.GONE);
                    } else if (bannerView != null) {
                        bannerView.setVisibility(View.GONE);
                    }
                    return;
                }
                
                // 显示对应的广告
                if (bannerIndex >= 0 && bannerViewList.get(bannerIndex) != null) {
                    bannerViewList.get(bannerIndex).setVisibility(View.VISIBLE);
                } else if (bannerView != null) {
                    bannerView.setVisibility(View.VISIBLE);
                }
                
                // In batch mode this fires once per loaded banner, so one batch can call
                // onAdLoaded up to four times.
                if (bannerCallback != null) bannerCallback.onAdLoaded();
            }

            @Override
            public void onBannerFailed(AdError adError) {
                Log.e(TAG, "横幅广告加载失败" + (bannerIndex >= 0 ? " (批量-" + bannerIndex + ")" : "") + ": " + adError.getFullErrorInfo());
                
                // 更新加载状态
                if (bannerIndex >= 0 && bannerIndex < bannerLoadedList.size()) {
                    bannerLoadedList.set(bannerIndex, false);
                }
                
                // Likewise fires once per failed batch view.
                if (bannerCallback != null) bannerCallback.onAdLoadFailed(String.valueOf(adError.getCode()), adError.getFullErrorInfo());
            }

            @Override
            public void onBannerShow(ATAdInfo entity) {
                Log.i(TAG, "横幅广告展示" + (bannerIndex >= 0 ? " (批量-" + bannerIndex + ")" : ""));
                handleBannerShow(entity);
                // Reset after the show report, so the next click after this impression is
                // reported.
                hasReportedClick = false; // 重置点击标记，允许下次点击
                if (bannerCallback != null) bannerCallback.onAdShow(entity.getPlacementId());
            }

            @Override
            public void onBannerClicked(ATAdInfo entity) {
                Log.i(TAG, "横幅广告被点击" + (bannerIndex >= 0 ? " (批量-" + bannerIndex + ")" : ""));
                // Because the flag is shared, a click on any banner blocks click reports from all
                // banners until the next show.
                if (hasReportedClick) {
                    Log.w(TAG, "点击已上报，忽略本次点击");
                    return;
                }
                hasReportedClick = true;
                handleBannerClick(entity);
                if (bannerCallback != null) bannerCallback.onAdClicked(entity.getPlacementId());
            }

            @Override
            public void onBannerClose(ATAdInfo entity) {
                Log.i(TAG, "横幅广告关闭" + (bannerIndex >= 0 ? " (批量-" + bannerIndex + ")" : ""));
                if (bannerIndex >= 0 && bannerViewList.get(bannerIndex) != null) {
                    bannerViewList.get(bannerIndex).setVisibility(View.GONE);
                } else if (bannerView != null) {
                    bannerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onBannerAutoRefreshed(ATAdInfo entity) {
                Log.v(TAG, "横幅广告自动刷新" + (bannerIndex >= 0 ? " (批量-" + bannerIndex + ")" : ""));
                // An auto-refresh can only hide the banner when the switch is off; it does not
                // show it again when the switch is on.
                if (!AdSwitchChecker.canShowBanner(context, false)) {
                    if (bannerIndex >= 0 && bannerViewList.get(bannerIndex) != null) {
                        bannerViewList.get(bannerIndex).setVisibility(View.GONE);
                    } else if (bannerView != null) {
                        bannerView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onBannerAutoRefreshFail(AdError adError) {
                Log.w(TAG, "横幅广告刷新失败" + (bannerIndex >= 0 ? " (批量-" + bannerIndex + ")" : "") + ": " + adError.getDesc());
            }

            @Override
            public void onDeeplinkCallback(boolean b, ATAdInfo atAdInfo, boolean b1) {}
            
            @Override
            public void onDownloadConfirm(Context context, ATAdInfo atAdInfo, ATNetworkConfirmInfo atNetworkConfirmInfo) {}
        };
    }

    /**
     * Records eCPM and network name, reports event 1 immediately and event 2 after 50 ms, both
     * under behavior type 7. Both reports depend on bannerView being non-null, so neither is sent
     * while only batch banners exist.
     */
    private void handleBannerShow(ATAdInfo info) {
        try {
            final String currentGroupId = TakuSDKMgr.getInstance().getGroupId();
            currentBannerEcpm = info.getEcpm();
            lastBannerEcpm = currentBannerEcpm;
            // Concatenating with an empty string turns a null network name into the text "null"
            // rather than a null value.
            bannerAdNetworkId = info.getNetworkName() + "";

            if (bannerView != null) {
                // REQUEST 立即上报
                AdBehaviorReporter.reportAdBehavior(7, 1, currentGroupId, adRequestId, info.getRequestId(),
                        info.getPlacementId(), bannerAdNetworkId, currentBannerEcpm,
                        currentTriggerPoint.getValue(), false, 0, 0, info.getShowId());
                
                // SHOW 延迟 50ms 后上报
                bannerView.postDelayed(() -> {
                    try {
                        AdBehaviorReporter.reportAdBehavior(7, 2, currentGroupId, adRequestId, info.getRequestId(),
                                info.getPlacementId(), bannerAdNetworkId, currentBannerEcpm,
                                currentTriggerPoint.getValue(), false, 0, 0, info.getShowId());
                        Log.i(TAG, "SHOW 上报完成（延时 500ms）");
                    } catch (Exception e) {
                        Log.w(TAG, "上报 SHOW 失败", e);
                    }
                }, 50);
            }
            
            Log.i(TAG, "REQUEST 上报完成，SHOW 延迟 50ms 上报");
        } catch (Exception e) { Log.w(TAG, "上报展示失败", e); }
    }

    /**
     * Reports event 5 using the network name recorded at the last show, not the one in this
     * click's info.
     */
    private void handleBannerClick(ATAdInfo info) {
        try {
            String currentGroupId = TakuSDKMgr.getInstance().getGroupId();
            currentBannerEcpm = info.getEcpm();
            AdBehaviorReporter.reportAdBehavior(7, 5, currentGroupId, adRequestId, info.getRequestId(),
                    info.getPlacementId(), bannerAdNetworkId, currentBannerEcpm,
                    currentTriggerPoint.getValue(), false, 0, 0, info.getShowId());
        } catch (Exception e) { Log.w(TAG, "上报点击失败", e); }
    }

    /**
     * Unlike destroyBannerAd alone, this also drops the callback, so later events are not
     * forwarded until setBannerCallback is called again.
     */
    public void destroy() {
        destroyBannerAd();
        bannerCallback = null;
    }
}
