/*
 * Loads native express ads through the ad SDK into a caller's container, and keeps a static pool
 * of ad views that were rendered ahead of time. preload sends background requests, limited by pool
 * size and by the number of requests in flight. It renders each loaded ad into a new
 * ATNativeAdView by reflection, adds the views that render to the pool, and reschedules itself on
 * the main looper while the pool is below its cap. loadNativeExpressAd first pops a pooled view.
 * On a hit it attaches the view, reports success and sends a refresh request that re-renders into
 * the same view. On a miss it triggers preload and, unless isForPool is set, loads from the
 * network with a 5-second timeout. The pool and the in-flight counter are shared state guarded by
 * preloadLock; SDK listeners are dynamic proxies, and show and click events go to a behavior
 * reporter.
 */
package com.priratra.xiniubox.Taku;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeMaterial;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.priratra.xiniubox.AdBehaviorReporter;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * 原生广告加载辅助类.
 *
 * 核心职责:
 *   1. preload()                      — 预加载并渲染, 结果存入 adViewPool
 *   2. loadNativeExpressAd()           — 取缓存/网络 → 渲染到容器 → 回调
 *   3. loadNativeExpressAd(onRenderReady) — 加载完成后交给调用方处理
 */
public class NativeExpressAdHelper {

    /**
     * Tag for the helper's own logs; trace lines instead go to the caller's traceTag, and only
     * when that tag is non-empty.
     */
    private static final String TAG = "NativeExpressAdHelper";
    private static final String TRACE_MID_PAGE_AD = "MID_PAGE_AD";
    /**
     * When passed as traceTag, this string becomes the logcat tag for that load's trace lines and
     * callback logging.
     */
    public static final String TRACE_MID_LINE_AD = "MID_LINE_AD";

    /**
     * Failure codes produced in this file are "-1" for an empty placement, "-2" for the timeout,
     * "-3" when rendering fails, "-6" for SDK render or load failure events, or the SDK's own
     * error code as a string. On the network path onAdLoaded can fire more than once for one load:
     * attachAndMeasure posts it, and the SDK listener proxy calls it again on onAdLoaded or
     * onRenderSuccess.
     */
    public interface NativeExpressAdListener {
        void onAdLoaded(View adView);
        void onAdLoadFailed(String code, String message);
    }

    /**
     * 预加载配置
     */
    private static final int MAX_POOL_SIZE = 10;
    /**
     * preload returns early once either this cap or MAX_POOL_SIZE is reached, so pool plus
     * in-flight work stays bounded.
     */
    private static final int MAX_CONCURRENT_PRELOAD = 5;

    /**
     * 预加载管理
     */
    private static final List<ATNativeAdView> adViewPool = new ArrayList<>();
    /**
     * Incremented under preloadLock before each request, and decremented under the same lock in
     * exactly one of the two listener callbacks, whether the load succeeds or fails.
     */
    private static int inFlightRequests = 0;
    private static final Object preloadLock = new Object();
    /**
     * Created lazily on the first preload call and bound to the main looper, so chained retries
     * always run on the main thread.
     */
    private static Handler preloadScheduler;


    /**
     * 预加载广告 (公开入口)
     * 网络加载 → getNativeAd → new ATNativeAdView() → 渲染成功则存入 adViewPool,
     * 之后在池未满时继续调度下一次预加载
     *
     * @param context     上下文
     * @param placementId 广告位ID
     */
    public static void preload(final Context context, final String placementId) {
        // An empty or null placement is ignored silently, with no retry scheduled.
        if (placementId == null || placementId.isEmpty()) {
            return;
        }

        if (preloadScheduler == null) {
            preloadScheduler = new Handler(Looper.getMainLooper());
        }

        // The limit checks and the increment happen under one lock, so two callers cannot both
        // take the last slot; with four requests in flight, one caller takes the fifth and the
        // next one skips.
        synchronized (preloadLock) {
        if (adViewPool.size() >= MAX_POOL_SIZE) {
            Log.d(TAG, "Preload: viewPool full(" + adViewPool.size() + "), skip");
            return;
        }

        if (inFlightRequests >= MAX_CONCURRENT_PRELOAD) {
            Log.d(TAG, "Preload: too many in-flight(" + inFlightRequests + "), skip");
            return;
        }

        inFlightRequests++;
        }

        Log.d(TAG, "Preload: start, viewPoolSize=" + adViewPool.size()
                + ", inFlight=" + inFlightRequests);

        // One-element holder, because the listener must exist before the ATNative is constructed,
        // yet the listener needs that instance to read the loaded ad.
        final ATNative[] atNativeHolder = new ATNative[1];

        ATNativeNetworkListener listener = new ATNativeNetworkListener() {
            @Override
            public void onNativeAdLoaded() {
                // The holder is filled before makeAdRequest is called, so the callback sees the
                // instance that issued this request.
                ATNative n = atNativeHolder[0];

                // Built with the application context, so a pooled view does not keep the passed-in
                // context referenced while it waits in the pool.
                ATNativeAdView adView = new ATNativeAdView(context.getApplicationContext());
                adView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                // Stays false when getNativeAd yields null or renderAdContainer throws; such a
                // view is discarded instead of pooled.
                boolean rendered = false;
                Object nativeAdObject = getNativeAdObject(n);
                if (nativeAdObject != null) {
                    rendered = tryRenderExpressAd(nativeAdObject, adView);
                }

                // The show and click listener is registered before the pool decision, so it is
                // also attached to views that end up discarded.
                setupNativeAdListener(adView, n, "Preload");

                // The slot is released and the pool re-checked under the same lock, because other
                // requests may have filled the pool after this one was started.
                synchronized (preloadLock) {
                    inFlightRequests--;
                    if (rendered && adViewPool.size() < MAX_POOL_SIZE) {
                        adViewPool.add(adView);
                        Log.d(TAG, "Preload: ATNativeAdView cached, viewPoolSize=" + adViewPool.size());
                    } else {
                        Log.d(TAG, "Preload: render failed or pool full, discarding");
                    }
                }

                // On success the next preload is chained after 200 ms, so the pool fills one
                // request at a time; with MAX_POOL_SIZE 10 and an empty pool, ten successful
                // rounds fill it and stop the chain.
                if (adViewPool.size() < MAX_POOL_SIZE) {
                    preloadScheduler.postDelayed(() -> preload(context, placementId), 200L);
                }
            }

            @Override
            public void onNativeAdLoadFail(AdError adError) {
                synchronized (preloadLock) {
                    inFlightRequests--;
                    Log.d(TAG, "Preload: failed "
                            + adError.getCode() + " " + adError.getFullErrorInfo());
                }

                // After a failure the chain retries more slowly, after 1000 ms; it stops only when
                // the pool has been filled.
                if (adViewPool.size() < MAX_POOL_SIZE) {
                    preloadScheduler.postDelayed(() -> preload(context, placementId), 1000L);
                }
            }

            // Extra SDK callback with no @Override; it is accepted and ignored.
            public void onAdDataLoaded() {
            }
        };

        // The ATNative is reachable only through the holder captured by the listener; no field
        // keeps it.
        atNativeHolder[0] = new ATNative(context, placementId, listener);
        atNativeHolder[0].makeAdRequest();
        Log.d(TAG, "Preload: makeAdRequest sent, ATNative id="
                + System.identityHashCode(atNativeHolder[0]));
    }

    /**
     * 从缓存池取一个 ATNativeAdView, 池为空时返回 null.
     */
    static ATNativeAdView popAdView() {
        // Takes the last element, so the most recently rendered view is used first and the
        // ArrayList does not shift its elements.
        synchronized (preloadLock) {
        if (!adViewPool.isEmpty()) {
            ATNativeAdView view = adViewPool.remove(adViewPool.size() - 1);
            Log.d(TAG, "popAdView: ATNativeAdView id="
                    + System.identityHashCode(view) + ", remaining=" + adViewPool.size());
            return view;
        }
        Log.d(TAG, "popAdView: pool empty, returning null");
        return null;
        }
    }

    /**
     * Public, typed access to popAdView; the caller takes ownership of the view and it leaves the
     * pool.
     */
    public static ATNativeAdView getPreloadedAdView() {
        return popAdView();
    }

    /**
     * Same pop as getPreloadedAdView, returned as a plain View.
     */
    @Deprecated
    public static View getPreloadedAd() {
        return popAdView();
    }

    /**
     * Only drops pooled views; requests already in flight keep running and can refill the pool and
     * continue the chain.
     */
    public static void clearPreloadedAd() {
        synchronized (preloadLock) {
        adViewPool.clear();
            Log.d(TAG, "clearPreloadedAd: cleared, size=" + adViewPool.size());
        }
    }

    /**
     * 获取当前缓存数量
     */
    public static int getPreloadedAdCount() {
        // Read under the lock so the count matches the list at that moment.
        synchronized (preloadLock) {
        return adViewPool.size();
        }
    }


    /**
     * 加载原生广告 (默认最小高度200dp)
     *
     * @param activity    Activity上下文
     * @param placementId 广告位ID
     * @param container   广告容器
     * @param callback    加载回调
     */
    public static void loadNativeExpressAd(Context activity, String placementId,
                                           ViewGroup container, NativeExpressAdListener callback) {
        // Defaults to a 200 dp minimum height, no trace tag and the callback-only overload chain.
        loadNativeExpressAd(activity, placementId, container, 200, null, callback);
    }

    /**
     * 加载原生广告 (自定义最小高度)
     *
     * @param activity    Activity上下文
     * @param placementId 广告位ID
     * @param container   广告容器
     * @param minHeightDp 最小高度(dp)
     * @param callback    加载回调
     */
    public static void loadNativeExpressAd(Context activity, String placementId,
                                           ViewGroup container, int minHeightDp,
                                           NativeExpressAdListener callback) {
        loadNativeExpressAd(activity, placementId, container, minHeightDp, null, callback);
    }

    /**
     * 加载原生广告 (带 traceTag)
     */
    public static void loadNativeExpressAd(Context activity, String placementId,
                                           ViewGroup container, int minHeightDp, String traceTag,
                                           NativeExpressAdListener callback) {
        // isForPool is false here, so a pool miss falls through to a network load.
        loadNativeExpressAd(activity, placementId, container, minHeightDp, traceTag, false, callback);
    }

    /**
     * 加载原生广告 (带 traceTag + isForPool)
     *
     * @param isForPool 是否为预加载池加载.
     *                    true: 未命中缓存时不走网络, 只触发后台预加载
     *                    false: 未命中时走网络
     */
    public static void loadNativeExpressAd(Context activity, String placementId,
                                           ViewGroup container, int minHeightDp, String traceTag,
                                           boolean isForPool, NativeExpressAdListener callback) {
        // Wrapped before the placement check, so even the "-1" failure is traced; with no tag the
        // original callback, which may be null, is used as is.
        callback = wrapWithTrace(callback, traceTag);
        if (placementId == null || placementId.isEmpty()) {
            if (callback != null) {
                callback.onAdLoadFailed("-1", "Placement ID is empty");
            }
            return;
        }
        // container must be non-null, because it is dereferenced here before any other work.
        traceLog(traceTag, "=== loadNativeExpressAd === placementId=" + placementId
                + " minHeightDp=" + minHeightDp
                + " isForPool=" + isForPool
                + " container=" + container.getClass().getSimpleName());
        // 缓存优先
        ATNativeAdView cached = popAdView();
        // On a hit the order is attach plus posted onAdLoaded, then the show and click listener,
        // then the refresh. The refresh listener only renders while the view is still a child of
        // this container.
        if (cached != null) {
            traceLog(traceTag, "pool HIT: using cached ATNativeAdView id="
                    + System.identityHashCode(cached));
            attachAndMeasure(container, cached, callback, traceTag);
            // null is passed as the ATNative because the request that produced the pooled view is
            // not kept.
            setupNativeAdListener(cached, null, traceTag);
            loadAndRefreshView(activity, placementId, cached, container, minHeightDp, traceTag);
            return;
        }
        // 缓存未命中, 后台补充预加载
        traceLog(traceTag, "pool MISS: triggering background preload");
        // A miss always triggers a background preload, subject to its limits, whatever isForPool
        // says.
        preload(activity, placementId);
        // isForPool=true: 不走网络, 不回调
        if (isForPool) {
            return;
        }
        // isForPool=false: 走网络
        traceLog(traceTag, "start network load");
        // Only this path arms the 5-second timeout; pool hits report success right away.
        loadFromNetwork(activity, placementId, container, minHeightDp, callback, traceTag);
    }

    /**
     * 缓存命中后异步刷新: 重新请求广告并渲染到仍在容器中的 view
     */
    private static void loadAndRefreshView(Context context, String placementId,
                                            final ATNativeAdView view,
                                            final ViewGroup container,
                                            int minHeightDp, String traceTag) {
        // A fresh ATNative request is made for the refresh; the holder lets the listener read the
        // ad from the instance that loaded it.
        final ATNative[] atNativeHolder = new ATNative[1];
        ATNativeNetworkListener refreshListener = new ATNativeNetworkListener() {
            @Override
            public void onNativeAdLoaded() {
                // If the view was removed or moved to another parent since the hit, the newly
                // loaded ad is dropped.
                if (view.getParent() != container) {
                    traceLog(traceTag, "loadAndRefresh: view detached, discard refresh");
                    return;
                }
                Object nativeAdObject = getNativeAdObject(atNativeHolder[0]);
                if (nativeAdObject == null) {
                    traceLog(traceTag, "loadAndRefresh: getNativeAd null, skip");
                    return;
                }
                // Re-renders into the same view that is already showing; the caller's callback is
                // not notified of the result.
                boolean ok = tryRenderExpressAd(nativeAdObject, view);
                traceLog(traceTag, "loadAndRefresh: re-render " + (ok ? "SUCCESS" : "FAILED"));
            }

            @Override
            public void onNativeAdLoadFail(AdError error) {
                traceLog(traceTag, "loadAndRefresh: failed "
                        + error.getCode() + " " + error.getFullErrorInfo());
            }

            public void onAdDataLoaded() {
            }
        };
        // A failed refresh is only traced, and the previous content stays in the view.
        atNativeHolder[0] = new ATNative(context, placementId, refreshListener);
        atNativeHolder[0].makeAdRequest();
        traceLog(traceTag, "loadAndRefresh: makeAdRequest sent for view id="
                + System.identityHashCode(view));
    }

    /**
     * 原生广告加载 (业务层使用)
     *
     * @param activity       Activity上下文
     * @param placementId    广告位ID
     * @param container      广告容器
     * @param minHeightDp    最小高度(dp)
     * @param traceTag       日志追踪标签
     * @param callback       加载回调
     * @param onRenderReady  加载成功后调用, 参数为 callback
     */
    public static void loadNativeExpressAd(Context activity,
                                           String placementId,
                                           ViewGroup container,
                                           int minHeightDp,
                                           String traceTag,
                                           NativeExpressAdListener callback,
                                           Consumer<NativeExpressAdListener> onRenderReady) {
        // A null onRenderReady falls back to the six-argument overload, which uses isForPool
        // false.
        if (onRenderReady == null) {
            // 无渲染回调, 使用普通加载模式
            loadNativeExpressAd(activity, placementId, container, minHeightDp, traceTag, callback);
            return;
        }
        // 加载成功后调用 onRenderReady, 失败时转发给 callback
        loadNativeExpressAd(activity, placementId, container, minHeightDp, traceTag, false,
                new NativeExpressAdListener() {
                    @Override
                    public void onAdLoaded(View adView) {
                        // The consumer receives the caller's callback, not the ad view, and this
                        // helper never calls callback.onAdLoaded here. It runs once for each inner
                        // onAdLoaded call.
                        onRenderReady.accept(callback);
                    }

                    @Override
                    public void onAdLoadFailed(String code, String message) {
                        // Failures skip onRenderReady and go straight to the caller's callback.
                        if (callback != null) {
                            callback.onAdLoadFailed(code, message);
                        }
                    }
                });
    }

    /**
     * 走网络加载 (5 秒超时)
     *   加载成功 → renderAdToContainer()
     */
    private static void loadFromNetwork(Context context, String placementId,
                                        ViewGroup container, int minHeightDp,
                                        NativeExpressAdListener callback, String traceTag) {
        // The timer runs on the main looper and fires after 5000 ms unless either listener
        // callback removes it first.
        final Handler timeoutHandler = new Handler(Looper.getMainLooper());
        // Shared flag: once the timeout has reported "-2", a later successful load is discarded
        // rather than rendered.
        final boolean[] timedOut = new boolean[1];
        final Runnable timeoutRunnable = () -> {
            timedOut[0] = true;
            Log.w(TAG, "Ad load TIMEOUT(5s), placementId=" + placementId);
            traceLog(traceTag, "TIMEOUT 5s");
            if (callback != null) {
                callback.onAdLoadFailed("-2", "Ad load timeout (5s)");
            }
        };
        timeoutHandler.postDelayed(timeoutRunnable, 5000);
        final ATNative[] atNativeHolder = new ATNative[1];
        ATNativeNetworkListener networkListener = new ATNativeNetworkListener() {
            @Override
            public void onNativeAdLoaded() {
                // The timer is cancelled before the flag is checked, so a load that arrives in
                // time cannot also produce a timeout failure.
                timeoutHandler.removeCallbacks(timeoutRunnable);
                if (timedOut[0]) {
                    traceLog(traceTag, "ATNative onNativeAdLoaded after timeout, discard");
                    return;
                }
                traceLog(traceTag, "ATNative onNativeAdLoaded ok");
                renderAdInContainer(context, atNativeHolder[0], container, minHeightDp, callback, traceTag);
            }

            @Override
            public void onNativeAdLoadFail(AdError adError) {
                // The timer is cancelled and the SDK's numeric code is passed on as a string,
                // together with its full error info.
                timeoutHandler.removeCallbacks(timeoutRunnable);
                traceLog(traceTag, "ATNative onNativeAdLoadFail code=" + adError.getCode() + " " + adError.getFullErrorInfo());
                if (callback != null) {
                    callback.onAdLoadFailed(String.valueOf(adError.getCode()), adError.getFullErrorInfo());
                }
            }

            public void onAdDataLoaded() {
            }
        };
        atNativeHolder[0] = new ATNative(context, placementId, networkListener);
        atNativeHolder[0].makeAdRequest();
        traceLog(traceTag, "makeAdRequest sent");
    }

    /** 将原生广告对象渲染到容器 */
    private static void renderAdInContainer(Context context, ATNative atNative,
                                            ViewGroup container, int minHeightDp,
                                            NativeExpressAdListener callback, String traceTag) {
        // Delegates unchanged to renderAdToContainer.
        renderAdToContainer(context, atNative, container, minHeightDp, callback, traceTag);
    }

    // =====================================================================
    // 渲染
    // =====================================================================

    /**
     * 渲染广告到容器 (统一渲染入口)
     *
     *   getNativeAd → new ATNativeAdView() → renderAdContainer
     *
     */
    private static void renderAdToContainer(Context context, ATNative atNative,
                                            ViewGroup container, int minHeightDp,
                                            NativeExpressAdListener callback, String traceTag) {
        // Unlike preload, this view uses the passed context rather than the application context.
        ATNativeAdView adView = new ATNativeAdView(context);
        adView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Heights below 80 dp are raised to 80 dp before conversion; minHeightDp 50 becomes 80 dp,
        // and 200 stays 200 dp.
        int minPx = dp2px(context, Math.max(80, minHeightDp));
        adView.setMinimumHeight(minPx);

        traceLog(traceTag, "render: ATNativeAdView="
                + System.identityHashCode(adView) + " atNative=" + System.identityHashCode(atNative));

        // The proxy listener is registered before rendering, so SDK render events can reach the
        // callback; the callback reference itself is returned unchanged.
        callback = wrapWithSdkListener(adView, callback, traceTag);

        // ===== Path 6: getNativeAd() → renderAdContainer (反射) =====
        traceLog(traceTag, "render: path6 getNativeAd...");
        Object nativeAdObject = getNativeAdObject(atNative);
        if (nativeAdObject != null) {
            traceLog(traceTag, "render: path6 nativeAdObject=" + nativeAdObject.getClass().getName());
            boolean ok = tryRenderExpressAd(nativeAdObject, adView);
            // Only a render that did not throw is attached and reported as loaded.
            if (ok) {
                traceLog(traceTag, "render: path6 SUCCESS — waiting for measure");
                attachAndMeasure(container, adView, callback, traceTag);
                return;
            }
        } else {
            traceLog(traceTag, "render: path6 nativeAdObject is null");
        }

        // Even on failure the empty view replaces the container's content, so any earlier ad is
        // removed before "-3" is reported.
        Log.w(TAG, "render: ALL_PATHS_FAILED — attaching empty ATNativeAdView");
        container.removeAllViews();
        container.addView(adView);
        if (callback != null) {
            callback.onAdLoadFailed("-3", "All render paths failed");
        }
    }

    /**
     * Clears the container, adds the view and posts onAdLoaded to the main looper, so the callback
     * runs in a later message rather than inside this call. No explicit measure is performed, so
     * the measured sizes logged by the trace wrapper may not yet reflect layout.
     */
    private static void attachAndMeasure(ViewGroup container, final ATNativeAdView adView,
                                         NativeExpressAdListener callback, String traceTag) {
        // The view must have no other parent, because ViewGroup.addView throws
        // IllegalStateException for a child that is already attached elsewhere.
        container.removeAllViews();
        container.addView(adView);
        traceLog(traceTag, "attachAndMeasure: attached childCount=" + adView.getChildCount());

        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                traceLog(traceTag, "attachAndMeasure: posting onLoaded to main");
                callback.onAdLoaded(adView);
            });
        }
    }

    /**
     * 在 renderAdToContainer 中调用, 注册 SDK 回调.
     * 用 Dynamic Proxy 把 SDK 的 onAdLoaded/onRenderSuccess/onAdLoadFailed/onRenderFail 方法转发到 callback.
     */
    private static NativeExpressAdListener wrapWithSdkListener(final ATNativeAdView adView,
                                                               final NativeExpressAdListener callback,
                                                               final String traceTag) {
        try {
            // The listener type is looked up by name at runtime and implemented with a dynamic
            // proxy.
            Class<?> listenerClass = Class.forName("com.anythink.nativead.api.ATNativeAdListener");
            Object proxy = Proxy.newProxyInstance(listenerClass.getClassLoader(),
                    new Class[]{listenerClass}, (p, method, args) -> {
                        String name = method.getName();
                        traceLog(traceTag, "SDK listener: " + name);
                        switch (name) {
                            case "onAdLoaded":
                            case "onRenderSuccess":
                                int childCount = adView.getChildCount();
                                int measuredHeight = adView.getMeasuredHeight();
                                traceLog(traceTag, "SDK onAdLoaded: childCount=" + childCount + " measuredH=" + measuredHeight);
                                if (callback != null) callback.onAdLoaded(adView);
                                break;
                            case "onAdLoadFailed":
                            case "onRenderFail": {
                                String code = "unknown";
                                // The failure detail is the first argument turned into a string,
                                // or "unknown" when there are no arguments; it is always reported
                                // under code "-6".
                                if (args != null && args.length > 0) code = String.valueOf(args[0]);
                                traceLog(traceTag, "SDK onAdLoadFailed: " + code);
                                if (callback != null) callback.onAdLoadFailed("-6", code);
                                break;
                            }
                            case "onAdShow":
                                // Show events report behavior 2 and clicks report 5, the same
                                // mapping setupNativeAdListener uses.
                                reportNativeBehavior(2);
                                break;
                            case "onAdClick":
                                reportNativeBehavior(5);
                                break;
                        }
                        return null;
                    });
            // 用反射调用 setNativeAdListener
            Method m = ATNativeAdView.class.getMethod("setNativeAdListener", listenerClass);
            m.invoke(adView, proxy);
            traceLog(traceTag, "SDK listener registered");
        } catch (Throwable e) {
            traceLog(traceTag, "SDK listener registration failed: " + getRootCause(e));
        }
        return callback;
    }

    /**
     * Walks to the deepest cause, so a Method.invoke InvocationTargetException wrapping an
     * IllegalStateException is logged as "IllegalStateException: <message>".
     */
    private static String getRootCause(Throwable e) {
        Throwable t = e;
        while (t.getCause() != null) t = t.getCause();
        return t.getClass().getSimpleName() + ": " + t.getMessage();
    }

    // -------- 反射辅助 --------

    private static Object getNativeAdObject(ATNative atNative) {
        // Returns null on any reflective failure, including a null atNative, which makes invoke
        // throw NullPointerException; the SDK's own return value may also be null.
        try {
            Method m = ATNative.class.getMethod("getNativeAd");
            return m.invoke(atNative);
        } catch (Throwable e) {
            Log.d(TAG, "getNativeAdObject error: " + getRootCause(e));
            return null;
        }
    }

    private static boolean checkIsExpressAd(Object nativeAd) {
        // Returns false when the method is missing or throws; a null result fails to unbox, and
        // that exception is caught the same way.
        try {
            Method m = nativeAd.getClass().getMethod("isNativeExpress");
            return (Boolean) m.invoke(nativeAd);
        } catch (Throwable e) {
            Log.d(TAG, "checkIsExpressAd error: " + getRootCause(e));
            return false;
        }
    }

    private static boolean tryRenderExpressAd(Object nativeAd, ATNativeAdView adView) {
        // Returns true only when renderAdContainer returns without throwing; its second argument
        // is always null.
        try {
            Method m = nativeAd.getClass().getMethod("renderAdContainer",
                    ATNativeAdView.class, View.class);
            m.invoke(nativeAd, adView, null);
            Log.d(TAG, "renderAdContainer success");
            return true;
        } catch (Throwable e) {
            Log.d(TAG, "renderAdContainer failed: " + getRootCause(e));
            return false;
        }
    }

    private static ATNativeMaterial getMaterial(Object nativeAd) {
        // Returns null when the method is missing or throws, or when the result is not an
        // ATNativeMaterial.
        try {
            Method m = nativeAd.getClass().getMethod("getMaterial");
            return (ATNativeMaterial) m.invoke(nativeAd);
        } catch (Throwable e) {
            Log.d(TAG, "getMaterial error: " + getRootCause(e));
            return null;
        }
    }

    // -------- 通用辅助 --------

    private static void traceLog(String tag, String msg) {
        // With a null or empty tag nothing is logged, so loads without a traceTag emit only the
        // TAG-based lines.
        if (tag != null && !tag.isEmpty()) {
            Log.d(tag, msg);
        }
    }

    private static NativeExpressAdListener wrapWithTrace(NativeExpressAdListener callback, String traceTag) {
        // No wrapper is created without a tag, so untraced loads call the original callback
        // directly.
        if (traceTag == null || traceTag.isEmpty()) return callback;
        return new NativeExpressAdListener() {
            @Override
            public void onAdLoaded(View adView) {
                // Measured width and height are logged as -1 when the view is null.
                Log.d(traceTag, "callback onAdLoaded class=" + (adView != null ? adView.getClass().getName() : "null")
                        + " measuredW=" + (adView != null ? adView.getMeasuredWidth() : -1)
                        + " measuredH=" + (adView != null ? adView.getMeasuredHeight() : -1));
                if (callback != null) callback.onAdLoaded(adView);
            }

            @Override
            public void onAdLoadFailed(String code, String message) {
                Log.e(traceTag, "callback onAdLoadFailed code=" + code + " msg=" + message);
                if (callback != null) callback.onAdLoadFailed(code, message);
            }
        };
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncation; 80 dp at density 2.75 gives
     * 220.5, which becomes 220 px.
     */
    private static int dp2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 设置 ATNativeAdView 的广告展示和点击监听器
     * @param adView 原生广告视图
     * @param nativeAd 原生广告对象
     * @param traceTag 日志追踪标签
     */
    private static void setupNativeAdListener(ATNativeAdView adView, ATNative nativeAd, String traceTag) {
        // Registers a second proxy that only reports show and click events and never touches the
        // load callback.
        try {
            Log.i(traceTag, "========================================");
            Log.i(traceTag, "开始设置原生广告监听器");
            Log.i(traceTag, "adView: " + adView);
            Log.i(traceTag, "nativeAd: " + nativeAd);

            Class<?> listenerClass = Class.forName("com.anythink.nativead.api.ATNativeAdListener");
            Log.i(traceTag, "ATNativeAdListener class found: " + listenerClass.getName());

            Object proxy = Proxy.newProxyInstance(listenerClass.getClassLoader(),
                    new Class[]{listenerClass}, (p, method, args) -> {
                        String name = method.getName();
                        Log.i(traceTag, "========================================");
                        Log.i(traceTag, "ATNativeAdListener 方法被调用：" + name);

                        switch (name) {
                            case "onAdShow":
                                Log.i(traceTag, "=== 原生广告展示 ===");
                                reportNativeBehavior(2);
                                break;
                            case "onAdClick":
                                Log.i(traceTag, "=== 原生广告点击 ===");
                                reportNativeBehavior(5);
                                break;
                            case "onRenderSuccess":
                                Log.d(traceTag, "渲染成功");
                                break;
                            case "onRenderFail":
                                Log.d(traceTag, "渲染失败");
                                break;
                        }
                        return null;
                    });
            Log.i(traceTag, "代理监听器创建成功");

            // If setNativeAdListener cannot be found or invoked, plain View listeners are used
            // instead to report show and click.
            try {
                Method setListenerMethod = ATNativeAdView.class.getMethod("setNativeAdListener", listenerClass);
                Log.i(traceTag, "setNativeAdListener 方法找到");
                setListenerMethod.invoke(adView, proxy);
                Log.i(traceTag, "✅ ATNativeAdListener 设置成功！");
            } catch (Exception e) {
                Log.e(traceTag, "setNativeAdListener 方法不存在或调用失败：" + e.getMessage());
                adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        Log.i(traceTag, "原生广告视图已添加到窗口（可能已展示）");
                        // A show is reported 500 ms after each attach to a window, so re-attaching
                        // the same view reports it again.
                        v.postDelayed(() -> {
                            Log.i(traceTag, "延迟上报原生广告展示");
                            reportNativeBehavior(2);
                        }, 500);
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                    }
                });

                // setOnClickListener replaces any click listener the view already had.
                adView.setOnClickListener(v -> {
                    Log.i(traceTag, "原生广告视图被点击");
                    reportNativeBehavior(5);
                });
                Log.i(traceTag, "使用备用方案：View 监听");
            }

            Log.i(traceTag, "========================================");

        } catch (Exception e) {
            Log.e(traceTag, "设置 ATNativeAdListener 完全失败：" + e.getMessage(), e);
        }
    }

    /**
     * 上报原生广告行为
     * @param behaviorType 行为类型
     */
    private static void reportNativeBehavior(int behaviorType) {
        try {
            Log.i(TAG, "=== 开始上报原生广告行为 ===");
            Log.i(TAG, "behaviorType: " + behaviorType);

            // The group, placement and request IDs are read from the shared managers when the
            // report is made, not from the ad view that raised the event.
            TakuNativeManager manager = TakuNativeManager.getInstance();
            String groupId = TakuSDKMgr.getInstance().getGroupId();
            String placementId = manager.getCurrentPlacementId();
            String requestId = manager.getAdRequestId();

            Log.i(TAG, "groupId: " + groupId);
            Log.i(TAG, "placementId: " + placementId);
            Log.i(TAG, "adRequestId: " + requestId);

            // Only behaviorType, groupId, requestId and placementId vary; every other argument is
            // a fixed literal.
            AdBehaviorReporter.reportAdBehavior(
                    5,
                    behaviorType,
                    groupId,
                    requestId,
                    "",
                    placementId,
                    "",
                    0.0,
                    "",
                    false,
                    0,
                    0,
                    ""
            );

            Log.i(TAG, "=== 原生广告上报完成 ===");
        } catch (Exception e) {
            Log.e(TAG, "上报原生广告行为失败", e);
        }
    }
}
