/*
 * Loads native ads through the AnyThink SDK along three paths and reports impressions, clicks and
 * closes for them. Template ads go through a static pool of up to 10 pre-rendered ATNativeAdView
 * objects, refilled by chained preload requests guarded by preloadLock; a caller takes a pooled
 * view, or a network load renders one directly into its container. Single loads keep one ATNative
 * in nativeAd, while batch loads add four requests at a time to three parallel lists that are
 * trimmed by eCPM. Every load path sets the shared request id, placement, trigger point, eCPM and
 * network fields that reportNativeBehavior reads when the SDK gives no ad info.
 */
package com.priratra.xiniubox.Taku;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.priratra.xiniubox.AdBehaviorReporter;
import com.priratra.xiniubox.AdConfig;
import com.priratra.xiniubox.utils.AdTriggerPoint;
import com.priratra.xiniubox.utils.Tools;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 原生广告管理类（自渲染/模板渲染）
 * 单例模式
 */
public class TakuNativeManager {
    private static final String TAG = "TakuNative";
    
    /**
     * Static pool of template views that are already rendered and have their event listeners
     * attached. It is read and written under preloadLock, grows only through
     * preloadExpressNativeAd and is consumed last-in first-out by popExpressAdView.
     */
    private static final List<ATNativeAdView> expressAdViewPool = new ArrayList<>();

    /**
     * Upper bound on pooled views. Preloading stops scheduling more requests once the pool reaches
     * this size.
     */
    private static final int MAX_POOL_SIZE = 10;
    
    /**
     * Cap on preload requests that are sent but not yet answered. A preload call made while this
     * many are pending returns without sending a request.
     */
    private static final int MAX_CONCURRENT_PRELOAD = 5;

    // 批量加载：每次加载数量
    private static final int LOAD_NATIVE_COUNT = 4;

    // 批量加载：List 最大容量
    private static final int MAX_NATIVE_COUNT = 8;

    /**
     * Number of preload requests still waiting for a callback. It is incremented under preloadLock
     * before the request is built and decremented in whichever of the load or fail callbacks runs.
     */
    private static int inFlightRequests = 0;

    /**
     * Guards both expressAdViewPool and inFlightRequests, so the size and count checks in
     * preloadExpressNativeAd are made together with the increment.
     */
    private static final Object preloadLock = new Object();

    /**
     * Main-looper handler, created on the first preload, that runs the delayed follow-up preload
     * after each request finishes.
     */
    private static Handler preloadScheduler;
    
    public static final int NATIVE_TYPE_SELF_RENDER = 1;
    
    public static final int NATIVE_TYPE_TEMPLATE = 2;

    public static final int NATIVE_TYPE_DRAW = 3;
    
    /**
     * Holder idiom: INSTANCE is created when getInstance first touches Holder, with the class
     * loader handling thread safety.
     */
    private static class Holder {
        private static final TakuNativeManager INSTANCE = new TakuNativeManager();
    }
    
    // 本次请求的 ID（用于上报）
    private String adRequestId;

    // 当前原生广告对象（传统模式）
    private ATNative nativeAd;

    // 当前原生广告对象（模板渲染模式）
    private ATNative currentExpressNative;
    
    // 当前模板广告 View（模板渲染模式）
    private ATNativeAdView currentExpressView;

    // 批量原生广告对象列表（最大容量为8，每次加载4个）
    private List<ATNative> nativeAdList = new ArrayList<>();

    /**
     * Parallel to nativeAdList: the same index refers to the same ad. The flag starts false and is
     * set by markBatchAdLoaded when that ad's callback fires.
     */
    private List<Boolean> nativeLoadedList = new ArrayList<>();

    /**
     * Parallel to nativeAdList. Each entry holds 0.0 until the ad loads and its top ad info gives
     * an eCPM, so unloaded ads sort first when the list is trimmed.
     */
    private List<Double> nativeEcpmList = new ArrayList<>();

    // 是否为预加载广告
    private boolean isPreLoading = false;

    // 当前原生广告的 eCPM
    private double currentNativeEcpm = 0;

    // 当前原生广告的 networkId
    private String nativeAdNetworkId = "";

    // 最后一次加载的原生广告 eCPM
    private double lastNativeEcpm = 0;

    // 当前原生广告实际使用的广告位ID（用于上报）
    public String currentNativePlacementId = "";

    /**
     * Callback for load results on the single and batch paths, where createNativeListener captures
     * the value current at request time. The template network path instead reads this field when
     * the callback fires.
     */
    private TakuSDKMgr.NativeCallback nativeCallback;

    // Draw 视频广告对象
    private ATNative drawNativeAd;

    private boolean isDrawAdReady = false; // Draw视频广告是否准备好
    
    // 保存当前广告的 triggerPoint（用于上报）
    private String currentTriggerPoint = "";
    
    private TakuNativeManager() {
    }
    
    public static TakuNativeManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Only affects requests started after this call, because createNativeListener takes a snapshot
     * of the callback.
     */
    public void setNativeCallback(TakuSDKMgr.NativeCallback callback) {
        this.nativeCallback = callback;
    }

    /**
     * 预加载模板广告 View 到池子，加载结束后继续补充，直到池满
     * @param context 上下文
     * @param placementId 广告位ID
     */
    public void preloadExpressNativeAd(Context context, String placementId) {
        // Lazy creation of the shared handler. Every later retry in this method posts through it.
        if (TakuNativeManager.preloadScheduler == null) {
            TakuNativeManager.preloadScheduler = new Handler(Looper.getMainLooper());
        }

        // Checks pool size and in-flight count and reserves a slot in one locked step. For
        // example, with 10 pooled views or 5 pending requests the call returns here, and no
        // request or retry is scheduled.
        synchronized (TakuNativeManager.preloadLock) {
            if (TakuNativeManager.expressAdViewPool.size() >= MAX_POOL_SIZE) {
                Log.d(TAG, "模板渲染预加载：View 池已满 (" + TakuNativeManager.expressAdViewPool.size() + ")，跳过");
                return;
            }
            if (TakuNativeManager.inFlightRequests >= MAX_CONCURRENT_PRELOAD) {
                Log.d(TAG, "模板渲染预加载：请求过多 (" + TakuNativeManager.inFlightRequests + ")，跳过");
                return;
            }
            TakuNativeManager.inFlightRequests++;
        }
        Log.d(TAG, "模板渲染预加载：开始，viewPoolSize=" + TakuNativeManager.expressAdViewPool.size() + ", inFlight=" + TakuNativeManager.inFlightRequests);

        // The listener is created before the ATNative it belongs to, so it reads the instance from
        // this one-element array, which is filled before makeAdRequest.
        final ATNative[] nativeHolder = new ATNative[1];
        ATNativeNetworkListener listener = new ATNativeNetworkListener() {
            @Override
            public void onNativeAdLoaded() {
                ATNative atNative = nativeHolder[0];
                // Built on the application context, so a pooled view holds no reference to the
                // Context passed into this call.
                ATNativeAdView adView = new ATNativeAdView(context.getApplicationContext());
                adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // A null object from reflection or a failed render leaves rendered false, and the
                // view is then dropped instead of pooled.
                Object nativeAdObject = TakuNativeManager.this.getNativeAdObject(atNative);
                boolean rendered = false;
                if (nativeAdObject != null) {
                    rendered = tryRenderExpressAd(nativeAdObject, adView);
                }
                // The in-flight slot is released and the pool re-checked under the lock, because
                // other preload chains may have filled the pool since this request began.
                synchronized (TakuNativeManager.preloadLock) {
                    TakuNativeManager.inFlightRequests--;
                    if (rendered && TakuNativeManager.expressAdViewPool.size() < TakuNativeManager.MAX_POOL_SIZE) {
                        TakuNativeManager.expressAdViewPool.add(adView);
                        Log.d(TAG, "模板渲染预加载：ATNativeAdView 已缓存，viewPoolSize=" + TakuNativeManager.expressAdViewPool.size());
                    } else {
                        Log.d(TAG, "模板渲染预加载：渲染失败或池满，丢弃");
                    }
                }
                // Chains the next preload 200 ms after a success. The chain stops when the pool is
                // full, and a call that finds 5 requests pending also ends its chain.
                if (TakuNativeManager.expressAdViewPool.size() < TakuNativeManager.MAX_POOL_SIZE) {
                    TakuNativeManager.preloadScheduler.postDelayed(() -> preloadExpressNativeAd(context, placementId), 200);
                }
            }

            @Override
            public void onNativeAdLoadFail(AdError adError) {
                // A failure still releases its in-flight slot, so the count cannot creep up to the
                // cap.
                synchronized (TakuNativeManager.preloadLock) {
                    TakuNativeManager.inFlightRequests--;
                    Log.d(TAG, "模板渲染预加载：失败 " + adError.getCode() + " " + adError.getFullErrorInfo());
                }
                // After a failure the retry waits 1000 ms instead of 200 ms, keeping the refill
                // going while the pool is below 10.
                if (TakuNativeManager.expressAdViewPool.size() < TakuNativeManager.MAX_POOL_SIZE) {
                    TakuNativeManager.preloadScheduler.postDelayed(() -> preloadExpressNativeAd(context, placementId), 1000);
                }
            }

            // Empty handler. It has no @Override, so it is not checked against the listener
            // interface.
            public void onAdDataLoaded() {
            }
        };

        // The holder is filled before makeAdRequest, so it is set by the time either callback
        // reads it.
        nativeHolder[0] = new ATNative(context, placementId, listener);
        nativeHolder[0].makeAdRequest();
        Log.d(TAG, "模板渲染预加载：makeAdRequest 已发送，ATNative id=" + System.identityHashCode(nativeHolder[0]));
    }
    
    /**
     * 弹出一个已预加载的模板广告 View
     * @return ATNativeAdView 或 null
     */
    public ATNativeAdView popExpressAdView() {
        // Removes from the end of the list, so the most recently cached view is returned first. An
        // empty pool gives null, and the caller must then load from the network.
        synchronized (TakuNativeManager.preloadLock) {
            if (!TakuNativeManager.expressAdViewPool.isEmpty()) {
                ATNativeAdView view = TakuNativeManager.expressAdViewPool.remove(TakuNativeManager.expressAdViewPool.size() - 1);
                Log.d(TAG, "popExpressAdView: ATNativeAdView id=" + System.identityHashCode(view) + ", remaining=" + TakuNativeManager.expressAdViewPool.size());
                return view;
            }
        }
        Log.d(TAG, "popExpressAdView: 池子为空，返回 null");
        return null;
    }
    
    /**
     * 获取预加载的 ExpressNativeAd View（模板渲染）——别名
     * @return ATNativeAdView 或 null
     */
    public ATNativeAdView getPreloadedExpressAdView() {
        // Same as popExpressAdView: the returned view is removed from the pool, not copied.
        return popExpressAdView();
    }

    /**
     * 清理预加载的广告池子
     */
    public void clearPreloadedExpressAds() {
        // Drops every pooled view without touching inFlightRequests, so pending preloads can still
        // add views after this clear.
        synchronized (TakuNativeManager.preloadLock) {
            TakuNativeManager.expressAdViewPool.clear();
            Log.d(TAG, "clearPreloadedExpressAds: 已清空，size=" + TakuNativeManager.expressAdViewPool.size());
        }
    }

    /**
     * 获取预加载的广告数量
     * @return 当前池子中广告数量
     */
    public int getPreloadedExpressAdCount() {
        synchronized (TakuNativeManager.preloadLock) {
            return TakuNativeManager.expressAdViewPool.size();
        }
    }
    
    /**
     * 加载并渲染模板广告（主入口，内部判断池子->复用或加载）
     * @param context 上下文
     * @param placementId 广告位ID
     * @param container 容器
     * @param triggerPoint 触发点
     * @param callback 回调
     */
    public void loadExpressNativeAd(Context context, String placementId, ViewGroup container, AdTriggerPoint triggerPoint, ExpressAdCallback callback) {
        Log.d(TAG, "开始加载模板渲染广告，placementId=" + placementId + ", triggerPoint=" + triggerPoint);
        // Stored before the switch check, so even a rejected call updates the trigger point used
        // in later reports. A null triggerPoint throws here.
        currentTriggerPoint = triggerPoint.getValue();
        if (!com.priratra.xiniubox.AdConfig.isNativeAdsEnabled()) {
            Log.w(TAG, "原生广告开关已关闭");
            if (callback != null) callback.onAdLoadFailed("-1", "原生广告开关已关闭");
            return;
        }
        // Pool hit path: the view is already rendered and wired with listeners, so it only has to
        // be attached to the container and reported to the callback. The nativeCallback is not
        // called on this path.
        ATNativeAdView reusableView = popExpressAdView();
        if (reusableView != null) {
            Log.d(TAG, "池命中：使用已缓存的 ATNativeAdView id=" + System.identityHashCode(reusableView));
            container.removeAllViews();
            container.addView(reusableView);
            reusableView.setVisibility(View.VISIBLE);
            if (callback != null) callback.onAdLoaded(reusableView);
            // Starts a refill after taking a view. It sends no request if the pool is already full
            // or 5 requests are pending.
            preloadExpressNativeAd(context, placementId);
            return;
        }
        Log.d(TAG, "池未命中：开始网络加载");
        // On a pool miss the view is rendered only after the network responds, and it is not added
        // to the pool.
        loadExpressNativeAdFromNetwork(context, placementId, container, triggerPoint, callback);
    }
    
    /**
     * 从网络加载模板广告（新建 ATNative 并发起 makeAdRequest）
     */
    private void loadExpressNativeAdFromNetwork(Context context, final String placementId, ViewGroup container, AdTriggerPoint triggerPoint, ExpressAdCallback callback) {
        // The native-ads switch is checked before the pool lookup and again here.
        if (!com.priratra.xiniubox.AdConfig.isNativeAdsEnabled()) {
            Log.w(TAG, "原生广告开关已关闭");
            if (callback != null) callback.onAdLoadFailed("-1", "原生广告开关已关闭");
            return;
        }
        // A new request id for each network load. It is shared by every report made until the next
        // load replaces it.
        this.adRequestId = Tools.generateGroupId();
        this.currentNativePlacementId = placementId;
        this.currentTriggerPoint = triggerPoint.getValue();  // 保存触发点
        Log.d(TAG, "设置 triggerPoint: " + triggerPoint);
        Log.d(TAG, "生成 adRequestId: " + adRequestId);
        
        final ATNative[] nativeHolder = new ATNative[1];
        
        ATNativeNetworkListener listener = new ATNativeNetworkListener() {
            @Override
            public void onNativeAdLoaded() {
                Log.i(TAG, "模板渲染广告加载成功");
                ATNative atNative = nativeHolder[0];
                // Keeps the ATNative that answered. The finished view is saved only after a
                // successful render.
                TakuNativeManager.this.currentExpressNative = atNative;
                
                // Unlike pooled views, this one is built on the caller's Context, since it goes
                // straight into the caller's container.
                ATNativeAdView adView = new ATNativeAdView(context);
                adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                
                Object nativeAdObject = TakuNativeManager.this.getNativeAdObject(atNative);
                // Short-circuit: when reflection returns null no render is tried, and the failure
                // branch runs.
                if (nativeAdObject != null && tryRenderExpressAd(nativeAdObject, adView)) {
                    TakuNativeManager.this.currentExpressView = adView;
                    container.removeAllViews();
                    container.addView(adView);
                    adView.setVisibility(View.VISIBLE);
                    if (callback != null) callback.onAdLoaded(adView);
                    if (TakuNativeManager.this.nativeCallback != null) TakuNativeManager.this.nativeCallback.onAdLoaded();
                } else {
                    Log.e(TAG, "模板渲染广告渲染失败");
                    // A render failure goes only to the per-call callback. nativeCallback hears
                    // nothing in this case, unlike a network failure.
                    if (callback != null) callback.onAdLoadFailed("-1", "渲染失败");
                }
            }
            
            @Override
            public void onNativeAdLoadFail(AdError adError) {
                Log.e(TAG, "模板渲染广告加载失败：" + adError.getFullErrorInfo());
                // Network failures reach both the per-call callback and the shared nativeCallback,
                // with the same code and message.
                if (callback != null) callback.onAdLoadFailed(String.valueOf(adError.getCode()), adError.getFullErrorInfo());
                if (TakuNativeManager.this.nativeCallback != null) TakuNativeManager.this.nativeCallback.onAdLoadFailed(String.valueOf(adError.getCode()), adError.getFullErrorInfo());
            }
        };
        
        nativeHolder[0] = new ATNative(context, placementId, listener);
        nativeHolder[0].makeAdRequest();
        Log.d(TAG, "模板渲染网络加载：makeAdRequest 已发送");
    }
    
    /**
     * 获取 ATNative 的 NativeAd 对象（反射容错）
     */
    private Object getNativeAdObject(ATNative atNative) {
        // Resolves getNativeAd by name at run time. Any reflection or invocation error is logged
        // and turns into null.
        try {
            Method getNativeAdMethod = atNative.getClass().getMethod("getNativeAd");
            return getNativeAdMethod.invoke(atNative);
        } catch (Exception e) {
            Log.e(TAG, "获取 NativeAd 对象失败", e);
            return null;
        }
    }
    
    /**
     * 尝试渲染模板广告到 adView（通过反射调用 SDK 的渲染方法）
     */
    private boolean tryRenderExpressAd(Object nativeAdObject, ATNativeAdView adView) {
        try {
            // Only ads that report themselves as express can be rendered here. A self-render ad
            // returns false, so callers discard it.
            Method isExpressMethod = nativeAdObject.getClass().getMethod("isNativeExpress");
            boolean isExpress = (Boolean) isExpressMethod.invoke(nativeAdObject);
            Log.d(TAG, "是否为模板广告：" + isExpress);
            if (isExpress) {
                Method renderMethod = nativeAdObject.getClass().getMethod("renderAdContainer", ATNativeAdView.class, View.class);
                // Renders into adView with null for the second View parameter. Listeners are
                // attached only after this call returns without throwing.
                renderMethod.invoke(nativeAdObject, adView, null);
                Log.d(TAG, "模板广告渲染成功");
                // The listener is wired before tryRenderExpressAd returns, so pooled views already
                // report events when they are later shown.
                setupNativeAdEventListener(nativeAdObject, adView);
                return true;
            } else {
                Log.w(TAG, "不是模板广告，无法使用此方法渲染");
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, "渲染模板广告失败", e);
            return false;
        }
    }
    
    private void setupNativeAdEventListener(Object nativeAdObject, ATNativeAdView adView) {
        try {
            Class<?> nativeAdClass = nativeAdObject.getClass();
            // Candidate names for the event-listener type, tried in order. The first that
            // Class.forName resolves is used to look up setNativeEventListener.
            String[] possibleClassNames = {
                "com.anythink.nativead.api.ATNative$ATNativeEventListener",
                "com.anythink.nativead.api.ATNativeEventListener",
                "com.anythink.nativead.unitgenerator.api.ATNative$ATNativeEventListener"
            };
            
            Class<?> listenerClass = null;
            for (String className : possibleClassNames) {
                try {
                    listenerClass = Class.forName(className);
                    Log.d(TAG, "找到监听器类：" + className);
                    break;
                } catch (ClassNotFoundException e) {
                    // 尝试下一个类名
                }
            }
            
            // With no resolvable type, the view-level fallback listeners are used. No dislike
            // listener is set on this path.
            if (listenerClass == null) {
                Log.w(TAG, "所有可能的监听器类都未找到，使用备用方案");
                setupFallbackListeners(adView);
                return;
            }
            
            // Throws NoSuchMethodException if the setter is missing. That exception lands in the
            // outer catch, which also installs the fallback listeners.
            Method setEventListenerMethod = nativeAdClass.getMethod("setNativeEventListener", listenerClass);

            ATNativeEventListener listener = new ATNativeEventListener() {
                @Override
                public void onAdImpressed(ATNativeAdView adView, ATAdInfo adInfo) {
                    Log.i(TAG, "原生广告展示上报：placementId=" + (adInfo != null ? adInfo.getPlacementId() : "unknown"));
                    // Reports type 1 right away with this impression's adInfo, then type 2 after
                    // 50 ms on the main thread, but only when adInfo is present.
                    TakuNativeManager.this.reportNativeBehavior(1, adInfo);
                    
                    if (adInfo != null) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(() -> reportNativeBehavior(2, adInfo), 50);
                    }
                }

                @Override
                public void onAdClicked(ATNativeAdView adView, ATAdInfo adInfo) {
                    Log.i(TAG, "原生广告点击上报：placementId=" + (adInfo != null ? adInfo.getPlacementId() : "unknown"));
                    // Clicks are reported as type 5 with the SDK's adInfo, so the report carries
                    // that ad's request id and show id.
                    TakuNativeManager.this.reportNativeBehavior(5, adInfo);
                }

                @Override
                public void onAdVideoStart(ATNativeAdView adView) {
                    Log.d(TAG, "原生广告视频开始播放");
                }

                @Override
                public void onAdVideoEnd(ATNativeAdView adView) {
                    Log.d(TAG, "原生广告视频结束播放");
                }

                @Override
                public void onAdVideoProgress(ATNativeAdView adView, int progress) {
                }
            };
            
            // Passes the listener through the reflected setter, so it reaches the ad object
            // whichever candidate type was found.
            setEventListenerMethod.invoke(nativeAdObject, listener);
            
            Log.d(TAG, "原生广告事件监听器已设置（直接实现接口）");
            
            // Close-button reporting is set up only after the event listener has been set without
            // error.
            setupDislikeListener(nativeAdObject, adView);
            
        } catch (Exception e) {
            Log.e(TAG, "设置事件监听器失败", e);
            // Any failure while wiring falls back to attach and click listeners on the view
            // itself.
            setupFallbackListeners(adView);
        }
    }
    
    private void setupDislikeListener(Object nativeAdObject, ATNativeAdView adView) {
        try {
            Class<?> nativeAdClass = nativeAdObject.getClass();
            
            // Resolved the same way as the event-listener type. If none is found, close events go
            // unreported, with no fallback.
            String[] possibleDislikeClassNames = {
                "com.anythink.nativead.api.ATNative$ATNativeDislikeListener",
                "com.anythink.nativead.api.ATNativeDislikeListener",
                "com.anythink.nativead.unitgenerator.api.ATNative$ATNativeDislikeListener"
            };
            
            Class<?> dislikeListenerClass = null;
            for (String className : possibleDislikeClassNames) {
                try {
                    dislikeListenerClass = Class.forName(className);
                    Log.d(TAG, "找到 Dislike 监听器类：" + className);
                    break;
                } catch (ClassNotFoundException e) {
                    // 尝试下一个类名
                }
            }
            
            if (dislikeListenerClass == null) {
                Log.w(TAG, "所有可能的 Dislike 监听器类都未找到");
                return;
            }
            
            Method setDislikeListenerMethod = nativeAdClass.getMethod("setDislikeCallbackListener", dislikeListenerClass);

            // Close clicks are reported as type 4 with the SDK's adInfo.
            ATNativeDislikeListener listener = new ATNativeDislikeListener() {
                @Override
                public void onAdCloseButtonClick(ATNativeAdView adView, ATAdInfo adInfo) {
                    Log.i(TAG, "原生广告关闭按钮点击：placementId=" + (adInfo != null ? adInfo.getPlacementId() : "unknown"));
                    TakuNativeManager.this.reportNativeBehavior(4, adInfo);
                }
            };
            
            setDislikeListenerMethod.invoke(nativeAdObject, listener);
            Log.d(TAG, "Dislike 监听器已设置（直接实现接口）");
            
        } catch (Exception e) {
            // Failure is only logged. The event listener set earlier stays in place.
            Log.w(TAG, "设置 Dislike 监听器失败", e);
        }
    }
    
    private void setupFallbackListeners(ATNativeAdView adView) {
        // Fallback reporting driven by the view instead of the SDK. Because no adInfo is passed,
        // reports use the cached placement, eCPM and network fields.
        adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                Log.i(TAG, "原生广告视图已添加到窗口（备用方案 - 展示）");

                // Reports type 2 500 ms after each attach, so a view that is detached and attached
                // again reports again.
                v.postDelayed(() -> {
                    TakuNativeManager.this.reportNativeBehavior(2, null);
                }, 500);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                Log.d(TAG, "原生广告视图已从窗口移除");
            }
        });

        // Setting a plain click listener on adView replaces any click listener the view already
        // had.
        adView.setOnClickListener(v -> {
            Log.i(TAG, "原生广告被点击（备用方案）");
            reportNativeBehavior(5, null);
        });
    }
    
    /**
     * 加载原生广告（普通模式）
     */
    public void loadNativeAd(Context context, String placementId) {
        loadNativeAd(context, placementId, false);
    }

    /**
     * 预加载原生广告
     */
    public void preloadNativeAd(Context context, String placementId) {
        loadNativeAd(context, placementId, true);
    }

    /**
     * 加载原生广告（内部实现）
     */
    private void loadNativeAd(Context context, String placementId, boolean isPreLoad) {
        // When the switch is off, the call returns without touching any field and without calling
        // a callback.
        if (!com.priratra.xiniubox.AdConfig.isNativeAdsEnabled()) {
            Log.w(TAG, "原生广告开关已关闭");
            return;
        }

        // Each single load overwrites the request id, preload flag and placement that later
        // reports use, including reports for ads loaded earlier.
        this.adRequestId = Tools.generateGroupId();
        this.isPreLoading = isPreLoad;
        this.currentNativePlacementId = placementId;
        
        // 传统模式：使用 nativeAd
        this.nativeAd = new ATNative(context, placementId, createNativeListener(-1));
        this.nativeAd.makeAdRequest();

        Log.i(TAG, "原生广告开始加载（传统模式）" + (isPreLoad ? " [预加载]" : ""));
    }

    /**
     * 批量加载原生广告（每次添加4个到 List）
     * List 最大容量为8，超过后移除 eCPM 值低的广告（最多4个）
     */
    public void loadBatchNativeAds(Context context, String placementId) {
        Log.i(TAG, "开始批量加载原生广告，List 最大容量：" + MAX_NATIVE_COUNT + ", 每次加载：" + LOAD_NATIVE_COUNT);

        if (!com.priratra.xiniubox.AdConfig.isNativeAdsEnabled()) {
            Log.w(TAG, "原生广告开关已关闭");
            return;
        }

        this.adRequestId = Tools.generateGroupId();
        this.isPreLoading = true;

        // Adds LOAD_NATIVE_COUNT (4) requests under one shared adRequestId. Their results land in
        // the lists through markBatchAdLoaded.
        for (int i = 0; i < LOAD_NATIVE_COUNT; i++) {
            // The listener looks up the item's current position in the three parallel lists when
            // it loads, since a trim can shift it.
            try {
                // Each listener finds its own ATNative through this holder, which is filled before
                // makeAdRequest.
                final ATNative[] itemHolder = new ATNative[1];
                final ATNativeNetworkListener baseListener = createNativeListener(-1);
                // Wraps the shared listener: first the per-item flag and eCPM are recorded, then
                // the common reporting and callback run.
                ATNative nativeAdItem = new ATNative(context, placementId, new ATNativeNetworkListener() {
                    @Override
                    public void onNativeAdLoaded() {
                        markBatchAdLoaded(itemHolder[0], true);
                        baseListener.onNativeAdLoaded();
                    }

                    @Override
                    public void onNativeAdLoadFail(AdError adError) {
                        markBatchAdLoaded(itemHolder[0], false);
                        baseListener.onNativeAdLoadFail(adError);
                    }
                });
                // Set before the request is sent, so the callbacks read a non-null instance.
                itemHolder[0] = nativeAdItem;
                nativeAdItem.makeAdRequest();
                
                // All three lists grow together, only after construction and makeAdRequest
                // succeed, so an exception skips the item without leaving them misaligned.
                nativeAdList.add(nativeAdItem);
                nativeLoadedList.add(false);
                nativeEcpmList.add(0.0);
                
                Log.d(TAG, "新原生广告 " + i + " 开始加载，当前 List 大小：" + nativeAdList.size());
            } catch (Exception e) {
                Log.e(TAG, "创建新原生广告 " + i + " 失败", e);
            }
        }
        
        // Trims only beyond 8. For example, sizes go 0→4 and 4→8 with no trim, then 8→12 triggers
        // removal of four ads.
        if (nativeAdList.size() > MAX_NATIVE_COUNT) {
            removeLowestEcpmAds();
        }
    }

    /**
     * 获取最佳原生广告（在传统模式和批量模式之间选择）
     * 优先返回已加载成功的原生广告
     */
    public ATNative getBestNativeAd() {
        // 如果批量模式有广告，优先使用
        if (nativeAdList == null || nativeAdList.isEmpty()) {
            // With no batch ads this falls back to the single-mode ad, which is null if
            // loadNativeAd was never called.
            Log.w(TAG, "批量原生广告 List 未初始化或为空");
            return nativeAd;
        }

        Log.i(TAG, "========== 开始选择原生广告 ==========");

        // Returns the first loaded ad in list order. Order, not eCPM, decides the choice.
        for (int i = 0; i < nativeAdList.size(); i++) {
            if (nativeLoadedList.get(i) && nativeAdList.get(i) != null) {
                Log.d(TAG, "原生广告 " + i + " 已加载成功");
                Log.i(TAG, "最终选择：原生广告 " + i);
                return nativeAdList.get(i);
            }
        }
        
        Log.w(TAG, "没有加载成功的原生广告");

        return nativeAd;
    }

    /**
     * 检查批量原生广告是否准备好
     */
    public boolean isBatchNativeReady() {
        // Same test as getBestNativeAd: true as soon as any list entry is both loaded and
        // non-null.
        if (nativeAdList == null || nativeAdList.isEmpty()) {
            return false;
        }
        
        for (int i = 0; i < nativeAdList.size(); i++) {
            if (nativeLoadedList.get(i) && nativeAdList.get(i) != null) {
                return true;
            }
        }
        
        return false;
    }

    /**
     * 移除 eCPM 值低的原生广告
     * 当 List 大小超过8个时，移除最低的（最多4个）
     */
    private void removeLowestEcpmAds() {
        if (nativeAdList.size() <= MAX_NATIVE_COUNT) {
            return;
        }

        List<AdEcpmPair> ecpmPairs = new ArrayList<>();
        // The batch just added at the end of the list is not a removal candidate.
        for (int i = 0; i < nativeAdList.size() - LOAD_NATIVE_COUNT; i++) {
            // The bounds check gives 0.0 if the eCPM list were ever shorter than the ad list.
            double ecpm = (i < nativeEcpmList.size()) ? nativeEcpmList.get(i) : 0.0;
            ecpmPairs.add(new AdEcpmPair(i, ecpm));
        }
        
        // Ascending by eCPM, so the cheapest candidates come first. Loaded ads without an eCPM and
        // unloaded ads stay at 0.0 and sort ahead of priced ones.
        Collections.sort(ecpmPairs, new Comparator<AdEcpmPair>() {
            @Override
            public int compare(AdEcpmPair a, AdEcpmPair b) {
                return Double.compare(a.ecpm, b.ecpm);
            }
        });

        // Removes the overflow, capped at one batch. For example, size 12 gives min(4, 12−8) = 4
        // removals, chosen from candidate indices 0–7, which leaves 8.
        int removeCount = Math.min(LOAD_NATIVE_COUNT, nativeAdList.size() - MAX_NATIVE_COUNT);
        Log.i(TAG, "准备移除 " + removeCount + " 个低 eCPM 广告");

        // 按下标从大到小移除，避免前面的移除使后面的下标错位
        List<AdEcpmPair> pairsToRemove = new ArrayList<>(ecpmPairs.subList(0, removeCount));
        // Removes from the highest index down, so each removal leaves the indices still to be
        // removed unchanged.
        Collections.sort(pairsToRemove, (a, b) -> Integer.compare(b.index, a.index));
        
        for (AdEcpmPair pair : pairsToRemove) {
            int indexToRemove = pair.index;
            Log.d(TAG, "移除原生广告 " + indexToRemove + " (eCPM: " + pair.ecpm + ")");

            // Guards every list separately. Removing from all three at the same index keeps them
            // aligned.
            if (indexToRemove < nativeAdList.size()) {
                ATNative nativeAdToRemove = nativeAdList.get(indexToRemove);

                nativeAdList.remove(indexToRemove);
                if (indexToRemove < nativeLoadedList.size()) {
                    nativeLoadedList.remove(indexToRemove);
                }
                if (indexToRemove < nativeEcpmList.size()) {
                    nativeEcpmList.remove(indexToRemove);
                }
            }
        }
        
        Log.i(TAG, "移除完成，当前 List 大小：" + nativeAdList.size());
    }

    /**
     * Finds the ad's current position with indexOf, so a trim after the request was sent does not
     * misdirect the update. An ad no longer in the list is ignored.
     */
    private void markBatchAdLoaded(ATNative atNative, boolean loaded) {
        int pos = nativeAdList.indexOf(atNative);
        if (pos < 0 || pos >= nativeLoadedList.size()) return;
        nativeLoadedList.set(pos, loaded);
        if (loaded && pos < nativeEcpmList.size()) {
            // The eCPM comes from the item's own top ad info. If no info is available, the entry
            // stays at 0.0.
            ATAdStatusInfo statusInfo = atNative.checkAdStatus();
            ATAdInfo topAdInfo = statusInfo != null ? statusInfo.getATTopAdInfo() : null;
            if (topAdInfo != null) nativeEcpmList.set(pos, topAdInfo.getEcpm());
        }
    }

    /**
     * Snapshot of a list position and its eCPM, taken before any removal, used to sort candidates
     * and then delete them by index.
     */
    private static class AdEcpmPair {
        int index;
        double ecpm;

        AdEcpmPair(int index, double ecpm) {
            this.index = index;
            this.ecpm = ecpm;
        }
    }

    /**
     * 获取请求ID（用于上报）
     */
    public String getAdRequestId() {
        return adRequestId;
    }

    /**
     * 获取当前原生广告对象
     * @return ATNative 对象
     */
    public ATNative getNativeAd() {
        return nativeAd;
    }

    /**
     * 销毁广告对象（自渲染/模板渲染）
     */
    public void destroyNativeAd() {
        // Only drops the reference to the single-mode ad. The template pool and the current
        // template fields are not affected.
        if (nativeAd != null) {
            nativeAd = null;
        }

        // Clears all three parallel lists together so their indices stay aligned for the next
        // batch.
        if (nativeAdList != null) {
            for (ATNative ad : nativeAdList) {
            }
            nativeAdList.clear();
            nativeLoadedList.clear();
            nativeEcpmList.clear();
        }
    }
    
    /**
     * 创建原生广告监听器
     */
    private ATNativeNetworkListener createNativeListener(int index) {
        // Each request answers the callback set for it, so a later load doesn't take an earlier
        // one's.
        final TakuSDKMgr.NativeCallback callback = nativeCallback;
        // Shared handler for single and batch loads. Index -1, used by every caller shown, skips
        // the flag updates.
        return new ATNativeNetworkListener() {
            @Override
            public void onNativeAdLoaded() {
                Log.i(TAG, "原生广告加载成功" + (index >= 0 ? " (批量-" + index + ")" : ""));
                
                // A listener created with an index captures it as fixed. Once a trim or clear shifts the lists,
                // this index can point to a different ad. The bounds check only prevents an
                // out-of-range write.
                if (index >= 0 && index < nativeLoadedList.size()) {
                    nativeLoadedList.set(index, true);
                }

                // The loaded ad's eCPM and network are stored for the reports without adInfo.
                ATAdStatusInfo statusInfo = nativeAd != null ? nativeAd.checkAdStatus() : null;
                ATAdInfo topAdInfo = statusInfo != null ? statusInfo.getATTopAdInfo() : null;
                if (topAdInfo != null) {
                    currentNativeEcpm = topAdInfo.getEcpm();
                    nativeAdNetworkId = "" + topAdInfo.getNetworkName();
                }

                // Each successful load is reported as type 1 with null adInfo, so the cached
                // placement, eCPM and network fields fill the report.
                reportNativeBehavior(1, null);

                // Uses the callback captured when the listener was built, not the field's current
                // value.
                if (callback != null) {
                    callback.onAdLoaded();
                }
            }

            @Override
            public void onNativeAdLoadFail(AdError adError) {
                Log.e(TAG, "原生广告加载失败" + (index >= 0 ? " (批量-" + index + ")" : "") + ": " + adError.getFullErrorInfo());
                
                // Bounds check only. With index -1 nothing is written, and the failure is passed
                // to the captured callback.
                if (index >= 0 && index < nativeLoadedList.size()) {
                    nativeLoadedList.set(index, false);
                }

                if (callback != null) {
                    callback.onAdLoadFailed(String.valueOf(adError.getCode()), adError.getFullErrorInfo());
                }
            }
        };
    }

    /**
     * 上报原生广告行为
     * @param behaviorType 行为类型 (4=关闭, 5=点击)
     * @param adInfo 广告信息（用于获取 placementId、requestId、ecpm 等）
     */
    private void reportNativeBehavior(int behaviorType, ATAdInfo adInfo) {
        // Any exception during reporting is caught and logged, so a failed report never reaches
        // the SDK callback that triggered it.
        try {
            String currentPlacementId;
            String requestIdForReport = "";
            double ecpm;
            String networkId;
            String showId = "";

            // The SDK's adInfo takes priority. String concatenation turns a null network name into
            // the text "null".
            if (adInfo != null) {
                currentPlacementId = adInfo.getPlacementId();
                requestIdForReport = adInfo.getRequestId();
                ecpm = adInfo.getEcpm();
                networkId = "" + adInfo.getNetworkName();
                showId = adInfo.getShowId();

                Log.i(TAG, "=== 原生广告上报数据完整 ===");
                Log.i(TAG, "placementId: " + currentPlacementId);
                Log.i(TAG, "requestId: " + requestIdForReport);
                Log.i(TAG, "ecpm: " + ecpm);
                Log.i(TAG, "networkId: " + networkId);
                Log.i(TAG, "showId: " + showId);
                Log.i(TAG, "triggerPoint: " + currentTriggerPoint);
            } else {
                // Without adInfo, the cached fields from the latest load are used, and the request
                // id and show id stay empty.
                currentPlacementId = currentNativePlacementId;
                ecpm = currentNativeEcpm;
                networkId = nativeAdNetworkId;

                Log.w(TAG, "=== 原生广告上报数据缺失 (adInfo=null) ===");
                Log.w(TAG, "使用备用数据 - placementId: " + currentPlacementId);
                Log.w(TAG, "ecpm: " + ecpm);
            }
            
            Log.i(TAG, "=== 原生广告上报前检查 ===");
            Log.i(TAG, "adRequestId: " + adRequestId);
            Log.i(TAG, "groupId: " + TakuSDKMgr.getInstance().getGroupId());
            Log.i(TAG, "requestIdForReport: " + requestIdForReport);
            Log.i(TAG, "placementIdForReport: " + currentPlacementId);
            Log.i(TAG, "========================");

            // Every report also carries the manager-wide adRequestId, the group id, the saved
            // trigger point and the preload flag, whichever path supplied the other values.
            AdBehaviorReporter.reportAdBehavior(
                5,
                behaviorType,
                TakuSDKMgr.getInstance().getGroupId(),
                adRequestId,
                requestIdForReport,
                currentPlacementId,
                networkId,
                ecpm,
                currentTriggerPoint,
                isPreLoading,
                0,
                0,
                showId
            );

        } catch (Exception e) {
            Log.w(TAG, "上报原生广告行为失败：" + behaviorType, e);
        }
    }
    
    /**
     * 销毁管理器（完整销毁）
     */
    public void destroy() {
        // Clears the single and batch ads and the callback. The static template pool and the
        // current template ad fields are kept.
        destroyNativeAd();
        nativeCallback = null;
    }
    
    /**
     * 获取当前原生广告实际使用的广告位ID
     * @return 广告位ID（如果尚未设置，返回空字符串）
     */
    public String getCurrentPlacementId() {
        return currentNativePlacementId;
    }

    /**
     * 上报原生广告行为（不带广告信息）
     * @param behaviorType 行为类型 (4=关闭, 5=点击)
     */
    public void reportBehavior(int behaviorType) {
        // Public entry for reports that have no SDK ad info, so the cached placement, eCPM and
        // network values are used.
        reportNativeBehavior(behaviorType, null);
    }

    /**
     * 模板渲染广告加载回调接口
     */
    public interface ExpressAdCallback {
        /**
         * 广告加载成功
         * @param adView 广告视图
         */
        void onAdLoaded(View adView);
        
        /**
         * 广告加载失败
         * @param errorCode 错误码
         * @param errorMessage 错误信息
         */
        void onAdLoadFailed(String errorCode, String errorMessage);
    }
}
