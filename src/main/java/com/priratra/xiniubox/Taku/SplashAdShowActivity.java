/*
 * Shows a startup splash ad and then sends the user to the next screen exactly once. onCreate
 * picks a placement and either shows a preloaded ad, waits for a preloaded ad that is still
 * loading, or loads a new one. SDK callbacks and onResume decide when to show, and every failure
 * or dismissal path ends in forceJump. State is shared through flags: isAdShowing blocks the jump
 * while an ad is on screen, hasHandleJump makes the jump happen once, and hasShownAd lifts the
 * minimum static-splash wait. Show, click and close events are reported with one adRequestId per
 * page.
 */
package com.priratra.xiniubox.Taku;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATNetworkConfirmInfo;
import com.anythink.core.api.ATShowConfig;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashExListener;
import com.bumptech.glide.Glide;
import com.priratra.xiniubox.AdBehaviorReporter;
import com.priratra.xiniubox.AdConfig;
import com.priratra.xiniubox.AdsActivity3;
import com.priratra.xiniubox.MainActivity;
import com.priratra.xiniubox.NovelDataRepo;
import com.priratra.xiniubox.PangleSDKManager;
import com.priratra.xiniubox.R;
import com.priratra.xiniubox.utils.Tools;

import java.util.Map;

/**
 * Registered as the listener on whichever ATSplashAd it uses, so the load, show, click and dismiss
 * callbacks below all drive this activity's flags.
 */
public class SplashAdShowActivity extends Activity implements ATSplashExListener {

    private static final String TAG = "SplashAdShow";
    /**
     * Shortest time the static splash stays up when no ad has been shown, measured from
     * pageCreateTimeMs.
     */
    private static final long MIN_STATIC_SPLASH_MS = 800L;

    /**
     * Set once the jump has begun; forceJump returns early when it is set, so at most one jump
     * goes through forceJump.
     */
    private boolean hasHandleJump = false;
    /**
     * Stops forceJump from posting more than one delayed retry while it waits out
     * MIN_STATIC_SPLASH_MS.
     */
    private boolean hasScheduledJump = false;
    /**
     * True between onResume and onPause; onAdLoaded shows the ad only while this is true.
     */
    private boolean inForeBackground = false;
    /**
     * Records that an ad loaded while the page was paused, so onResume can show it later.
     */
    private boolean needShowSplashAd = false;
    private boolean fromStartupProgress = false; // 是否从启动进度页跳转过来
    /**
     * Volatile because it is read in forceJump and in the SDK callbacks; while it is true, no jump
     * and no second show happen.
     */
    private volatile boolean isAdShowing = false;
    private boolean hasShownAd = false; // 广告是否已展示
    private boolean hasReportedClick = false; // 是否已上报过 CLICK
    private long pageCreateTimeMs = 0L; // 页面创建时间

    // 广告上报相关变量
    private double currentSplashEcpm = 0.0;
    private String splashAdNetworkId = ""; // 主动保存 Network ID
    private String adRequestId = ""; // 广告请求 ID，所有事件共用，在 onCreate 中生成
    private String groupId = ""; // 开屏广告组 ID，从 TakuSDKMgr 获取

    FrameLayout container;
    ATSplashAd splashAd;
    ImageView backgroundImageImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken first, so the 800 ms minimum counts from page creation and not from when the ad
        // loads.
        pageCreateTimeMs = System.currentTimeMillis();

        // Any failure in layout, background or SDK setup goes straight to forceJump, and the page
        // never sits blank.
        try {
            setContentView(R.layout.splash_ad_show);

            // 检查是否从启动进度页跳转过来
            fromStartupProgress = getIntent().getBooleanExtra("from_startup", false);

            backgroundImageImageView = findViewById(R.id.splash_background_image);
            container = findViewById(R.id.splash_ad_container);

            loadSplashBackgroundImage();
            TakuSDKMgr.getInstance().initSDK(this);

        } catch (Exception ex) {
            forceJump();
            return;
        }

        String placementId = getIntent().getStringExtra("placementId");
        // The intent extra takes priority; the "All" entry from the splash placement map is only
        // the fallback.
        if (placementId == null || placementId.isEmpty()) {
            try {
                Map<String, String> placements = PlacementIdUtil.getSplashPlacements(this);
                if (placements != null) {
                    placementId = placements.get("All");
                }
            } catch (Exception e) {
                forceJump();
                return;
            }
        }

        // Jumps at once and sets hasHandleJump directly, so this path skips forceJump's minimum
        // display wait.
        if (!AdConfig.isSplashAdsEnabled() || placementId == null || placementId.isEmpty()) {
            Log.i(TAG, "开屏广告配置关闭或无广告位，立即跳转");
            hasHandleJump = true;
            jumpToNextActivity();
            return;
        }

        // 获取开屏广告的 groupId，并在本页面仅生成一次 adRequestId
        this.groupId = TakuSDKMgr.getInstance().getGroupId();
        // Generated once here and reused by every REQUEST, SHOW, CLICK and CLOSE report, so all
        // events from this page share one request id.
        this.adRequestId = Tools.generateGroupId();

        ATSplashAd preloadedAd = TakuSDKMgr.getInstance().getPreloadedSplashAd();
        Log.i(TAG, "=== 检查预加载广告 ===");
        Log.i(TAG, "preloadedAd is null: " + (preloadedAd == null));
        if (preloadedAd != null) {
            Log.i(TAG, "preloadedAd.isAdReady(): " + preloadedAd.isAdReady());
            Log.i(TAG, "preloadedAd 对象哈希: " + System.identityHashCode(preloadedAd));
        }

        // A ready preloaded ad is shown right away. Attaching this activity as the listener first
        // makes sure its show, click and dismiss callbacks reach the handlers below.
        if (preloadedAd != null && preloadedAd.isAdReady()) {
            Log.i(TAG, "✅ 使用预加载的开屏广告");
            splashAd = preloadedAd;
            splashAd.setAdListener(this);
            showSplashAd();
        } else {
            Log.w(TAG, "❌ 预加载广告不可用，现加载开屏广告");

            if (preloadedAd != null) {
                Log.w(TAG, "原因：preloadedAd.isAdReady() = false（预加载尚未完成）");
                Log.w(TAG, "⏳ 等待预加载广告就绪...");
                // Keeps the still-loading preloaded ad and waits for its onAdLoaded. Returning
                // here also skips the book preload started below.
                splashAd = preloadedAd;
                splashAd.setAdListener(this);
                return;
            } else {
                Log.w(TAG, "原因：preloadedAd 为 null（预加载未执行或已清除）");
                // No preloaded ad, so a new one is loaded with 5000 passed as its timeout
                // argument; the result arrives through onAdLoaded, onAdLoadTimeout or onNoAdError.
                splashAd = new ATSplashAd(this, placementId, this, 5000);
                splashAd.loadAd();
            }
        }

        // ===== 书籍预加载：Pangle SDK ready 后立即执行（与广告并行） =====
        long adStartMs = System.currentTimeMillis();
        Log.i(TAG, "=== [书籍预加载] 广告开始时间: " + adStartMs + "ms ===");
        // Runs alongside the ad; the callback starts the book preload only when ready is true, and
        // costMs is time since adStartMs.
        PangleSDKManager.INSTANCE.initAndStartForJava(this, ready -> {
            long costMs = System.currentTimeMillis() - adStartMs;
            Log.i(TAG, "=== [书籍预加载] Pangle SDK ready: " + ready + " | 耗时: " + costMs + "ms | 广告开始至今: " + costMs + "ms ===");
            if (ready) {
                Log.i(TAG, "=== [书籍预加载] 触发 startPreload ===");
                NovelDataRepo.INSTANCE.startPreload(this);
            } else {
                Log.i(TAG, "=== [书籍预加载] SDK 初始化失败，跳过 ===");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before the check below, so an ad shown from here starts while the page counts as
        // foreground.
        inForeBackground = true;

        if (isAdShowing) {
            Log.d(TAG, "Ad is already showing, ignore onResume");
            return;
        }

        // Shows an ad that finished loading while the page was in the background. The flag is
        // cleared first so a later resume does not show it again.
        if (needShowSplashAd && splashAd != null && splashAd.isAdReady()) {
            needShowSplashAd = false;
            showSplashAd();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        inForeBackground = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the ad views and detaching the listener stops late SDK callbacks from reaching
        // a destroyed activity.
        if (container != null) {
            container.removeAllViews();
        }
        if (splashAd != null) {
            splashAd.setAdListener(null);
        }

        //主动清理资源
        TakuSDKMgr.getInstance().clearSplashAd();
    }

    private void loadSplashBackgroundImage() {
        try {
            String serverBackgroundImage = AdConfig.getServerOpenScreenImage();
            // Only a non-empty server image URL makes the background visible; otherwise it keeps
            // its layout default.
            if (serverBackgroundImage != null && !serverBackgroundImage.isEmpty()) {
                Glide.with(this)
                        .load(serverBackgroundImage)
                        .centerCrop()
                        .into(backgroundImageImageView);
                backgroundImageImageView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Ignore
        }
    }

    private void showSplashAd() {
        // Returns without jumping when the page is finishing or the views are missing; nothing is
        // shown in that case.
        if (isFinishing() || isDestroyed() || splashAd == null || container == null) return;

        try {
            Log.i(TAG, "=== splashAd.show() 调用前 ===");
            Log.i(TAG, "当前 splashAd 对象哈希：" + System.identityHashCode(splashAd));
            Log.i(TAG, "placementId: " + splashAd.checkAdStatus().getATTopAdInfo().getPlacementId());
            Log.i(TAG, "isAdReady: " + splashAd.isAdReady());
            Log.i(TAG, "splashAd.show() called");

            // Set before show() so that a repeated onAdLoaded or any forceJump during display is
            // ignored.
            isAdShowing = true;
            splashAd.show(this, container, null, new ATShowConfig.Builder().build());
        } catch (Exception e) {
            Log.e(TAG, "Show splash error: " + e.getMessage());
            // Clears the flag before jumping; otherwise forceJump would see an ad "showing" and
            // block the exit.
            isAdShowing = false;
            forceJump();
        }
    }

    /**
     * 上报开屏广告展示（REQUEST 和 SHOW 两个事件）
     * - REQUEST: 在 onAdShow 时立即上报
     * - SHOW: 延迟 50ms 后上报
     */
    private void reportSplashShow(final ATAdInfo info) {
        try {
            currentSplashEcpm = info.getEcpm();
            // Appending "" turns a null network name into the text "null". This value is stored
            // for the CLICK and CLOSE reports, which do not read it from their own info.
            splashAdNetworkId = info.getNetworkName() + "";

            Log.i(TAG, "=== 上报开屏广告展示 ===");
            Log.i(TAG, "eCPM: " + currentSplashEcpm);
            Log.i(TAG, "groupId: " + groupId);
            Log.i(TAG, "adRequestId: " + adRequestId);

            // Behavior code 1 is logged as REQUEST. It is sent only when the ad actually shows,
            // not when the load starts.
            AdBehaviorReporter.reportAdBehavior(
                    2,                          // adType: 开屏
                    1,                          // adBehavior: REQUEST
                    groupId,                    // groupId (组 ID)
                    adRequestId,                // adRequestId (广告请求 ID)
                    info.getRequestId(),        // adnRequestId (Adn 请求 ID)
                    info.getPlacementId(),      // placementId (广告位)
                    splashAdNetworkId,          // networkId (广告源)
                    currentSplashEcpm,          // ecpm
                    "splash_load",              // triggerPoint
                    false,                      // isPreAd
                    0,                          // preAdCount
                    0,                          // preAdStatus
                    info.getShowId()            // showId
            );

            // The SHOW report runs 50 ms later with the same info and reads groupId, adRequestId
            // and the ecpm and network fields when it runs, not when it is posted.
            container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        AdBehaviorReporter.reportAdBehavior(
                                2,                          // adType: 开屏
                                2,                          // adBehavior: SHOW
                                groupId,                    // groupId (组 ID)
                                adRequestId,                // adRequestId (广告请求 ID)
                                info.getRequestId(),        // adnRequestId (Adn 请求 ID)
                                info.getPlacementId(),      // placementId (广告位)
                                splashAdNetworkId,          // networkId (广告源)
                                currentSplashEcpm,          // ecpm
                                "splash_load",              // triggerPoint
                                false,                      // isPreAd
                                0,                          // preAdCount
                                0,                          // preAdStatus
                                info.getShowId()            // showId
                        );
                        Log.i(TAG, "SHOW 上报完成（延时 500ms）");
                    } catch (Exception e) {
                        Log.w(TAG, "上报 SHOW 失败", e);
                    }
                }
            }, 50L);

            Log.i(TAG, "REQUEST 上报完成，SHOW 延迟 500ms 上报");
        } catch (Exception e) {
            Log.w(TAG, "上报展示失败", e);
        }
    }

    /**
     * 上报开屏广告点击（CLICK 事件）
     */
    private void reportSplashClick(final ATAdInfo info) {
        try {
            // The ecpm is refreshed from the click's info, but the network id still comes from the
            // last show report, or stays empty if none was sent.
            currentSplashEcpm = info.getEcpm();

            Log.i(TAG, "=== 上报开屏广告点击 ===");

            AdBehaviorReporter.reportAdBehavior(
                    2,                          // adType: 开屏
                    5,                          // adBehavior: CLICK
                    groupId,                    // groupId (组 ID - 使用开屏的 groupId)
                    adRequestId,                // adRequestId (广告请求 ID)
                    info.getRequestId(),        // adnRequestId (Adn 请求 ID)
                    info.getPlacementId(),      // placementId (广告位)
                    splashAdNetworkId,          // networkId (广告源)
                    currentSplashEcpm,          // ecpm
                    "splash_load",              // triggerPoint
                    false,                      // isPreAd
                    0,                          // preAdCount
                    0,                          // preAdStatus
                    info.getShowId()            // showId
            );

            Log.i(TAG, "上报完成");
        } catch (Exception e) {
            Log.w(TAG, "上报点击失败", e);
        }
    }

    /**
     * 上报开屏广告关闭（CLOSE 事件）
     */
    private void reportSplashClose(final ATAdInfo info) {
        try {
            currentSplashEcpm = info.getEcpm();

            Log.i(TAG, "=== 上报开屏广告关闭 ===");

            // Behavior 4 (CLOSE) is sent before forceJump starts the next screen, so the report
            // goes out while this page is still alive.
            AdBehaviorReporter.reportAdBehavior(
                    2,                          // adType: 开屏
                    4,                          // adBehavior: CLOSE
                    groupId,                    // groupId (组 ID - 使用开屏的 groupId)
                    adRequestId,                // adRequestId (广告请求 ID)
                    info.getRequestId(),        // adnRequestId (Adn 请求 ID)
                    info.getPlacementId(),      // placementId (广告位)
                    splashAdNetworkId,          // networkId (广告源)
                    currentSplashEcpm,          // ecpm
                    "splash_load",              // triggerPoint
                    false,                      // isPreAd
                    0,                          // preAdCount
                    0,                          // preAdStatus
                    info.getShowId()            // showId
            );

            Log.i(TAG, "上报完成");
        } catch (Exception e) {
            Log.w(TAG, "上报关闭失败", e);
        }
    }

    // ==================== ATSplashExListener 回调 ====================

    @Override
    public void onAdLoaded(boolean isTimeout) {
        Log.i(TAG, "onAdLoaded: isTimeout=" + isTimeout);

        // 防止重复回调导致重复展示
        if (isAdShowing) {
            Log.w(TAG, "广告正在展示中，忽略 onAdLoaded 回调");
            return;
        }
        // If the ad loaded while the page was paused, it is only marked as pending; onResume shows
        // it.
        if (!inForeBackground) {
            needShowSplashAd = true;
            return;
        }
        // An onAdLoaded without a ready ad, for example a timed-out load, leaves the splash
        // instead of waiting.
        if (splashAd != null && splashAd.isAdReady()) {
            showSplashAd();
        } else {
            forceJump();
        }
    }

    @Override
    public void onDeeplinkCallback(ATAdInfo atAdInfo, boolean b) {

    }

    @Override
    public void onDownloadConfirm(Context context, ATAdInfo atAdInfo, ATNetworkConfirmInfo atNetworkConfirmInfo) {

    }

    @Override
    public void onAdLoadTimeout() {
        Log.w(TAG, "onAdLoadTimeout");
        forceJump();
    }

    @Override
    public void onNoAdError(AdError adError) {
        Log.w(TAG, "onNoAdError: " + adError.getFullErrorInfo());
        forceJump();
    }

    @Override
    public void onAdShow(ATAdInfo atAdInfo) {
        Log.i(TAG, "onAdShow: Splash ad displayed successfully");
        Log.i(TAG, "=== onAdShow 关键信息 ===");
        Log.i(TAG, "showId: " + atAdInfo.getShowId());
        Log.i(TAG, "placementId: " + atAdInfo.getPlacementId());
        Log.i(TAG, "ecpm: " + atAdInfo.getEcpm());
        Log.i(TAG, "networkName: " + atAdInfo.getNetworkName());
        // Also set here because the SDK reports a show that showSplashAd did not start, keeping
        // forceJump blocked until dismissal.
        isAdShowing = true;
        hasShownAd = true;
        // Resets the once-per-show click guard so that clicks on this display can be reported.
        hasReportedClick = false;
        reportSplashShow(atAdInfo);
    }

    @Override
    public void onAdClick(ATAdInfo atAdInfo) {
        Log.i(TAG, "onAdClick: Splash ad clicked");
        // Repeated clicks on the same shown ad send only one CLICK report.
        if (hasReportedClick) {
            Log.w(TAG, "点击已上报，忽略本次点击");
            return;
        }
        hasReportedClick = true;
        reportSplashClick(atAdInfo);
    }

    @Override
    public void onAdDismiss(ATAdInfo atAdInfo, ATSplashAdExtraInfo splashAdExtraInfo) {
        Log.i(TAG, "onAdDismiss: Splash ad closed");
        // Must be cleared before forceJump below, or the jump would be blocked as "ad showing".
        isAdShowing = false;

        // 上报关闭事件
        reportSplashClose(atAdInfo);

        forceJump();
    }

    /**
     * Synchronized so that concurrent callbacks cannot both pass the hasHandleJump check.
     */
    private synchronized void forceJump() {
        if (hasHandleJump) {
            return;
        }

        // A failure callback during display does not cut the ad short; the later onAdDismiss
        // performs the jump.
        if (isAdShowing) {
            Log.w(TAG, "forceJump blocked: Ad is currently showing.");
            return;
        }

        long elapsed = System.currentTimeMillis() - pageCreateTimeMs;
        // Example: onNoAdError at 300 ms after creation gives remaining = 800 - 300 = 500, so one
        // retry is posted for 500 ms later. When it runs, elapsed is at least 800 and the jump
        // proceeds. Once an ad has been shown, there is no wait.
        if (!hasShownAd && elapsed < MIN_STATIC_SPLASH_MS) {
            long remaining = MIN_STATIC_SPLASH_MS - elapsed;
            if (!hasScheduledJump && container != null) {
                // Later calls during the wait only return. With no container, no retry is posted
                // and this call ends without jumping.
                hasScheduledJump = true;
                container.postDelayed(this::forceJump, remaining);
            }
            return;
        }

        // Set before starting the next activity, so a retry posted earlier or a late callback
        // finds the jump already done.
        hasHandleJump = true;
        jumpToNextActivity();
    }

    private void jumpToNextActivity() {
        Log.i(TAG, "Executing jump. fromStartup: " + fromStartupProgress);

        Intent intent;
        // Only a launch from the startup progress page checks the server status type: type 3 opens
        // AdsActivity3, and any other value or an error opens MainActivity.
        if (fromStartupProgress) {
            try {
                int type = AdConfig.getServerStatusType();
                if (type == 3) {
                    intent = new Intent(SplashAdShowActivity.this, AdsActivity3.class);
                } else {
                    intent = new Intent(SplashAdShowActivity.this, MainActivity.class);
                }
            } catch (Exception e) {
                intent = new Intent(SplashAdShowActivity.this, MainActivity.class);
            }
        } else {
            intent = new Intent(SplashAdShowActivity.this, MainActivity.class);
        }

        // The target screen receives from_splash=true. A transition of 0,0 removes the switch
        // animation, and finish() takes the splash off the back stack.
        intent.putExtra("from_splash", true);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
}
