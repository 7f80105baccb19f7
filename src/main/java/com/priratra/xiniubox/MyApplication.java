/*
 * Sets up process-wide state at start-up and provides the app's shared image loader. In the main
 * process only, onCreate initializes the analytics SDK, local ad config, the SDK managers, the
 * behavior trackers, activity lifecycle callbacks and a keep-alive job. Login runs in parallel
 * with this setup. A device ID from SmRiskUtils and system info from SystemInfoService are fetched
 * together, and a background thread waits up to five seconds for both. The main thread then logs
 * in with the device ID and ad ID, or falls back to a freshly requested device ID with ad ID 0.
 * Static fields expose the instance, the OAID and a system info response, while loginLock and
 * hasLoggedIn keep login to one success per process.
 */
package com.priratra.xiniubox;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import coil.ImageLoader;
import coil.ImageLoaderFactory;
import coil.disk.DiskCache;
import coil.memory.MemoryCache;
import coil.request.CachePolicy;

import com.priratra.xiniubox.Taku.PlacementIdUtil;
import com.priratra.xiniubox.Taku.TakuSDKMgr;
import com.priratra.xiniubox.api.model.LoginResponse;
import com.priratra.xiniubox.api.model.SystemInfoResponse;
import com.priratra.xiniubox.api.service.SystemInfoService;
import com.priratra.xiniubox.api.service.UserService;
import com.priratra.xiniubox.service.KeepAliveJobService;
import com.priratra.xiniubox.utils.AdBehaviorTracker;
import com.priratra.xiniubox.utils.SmRiskUtils;
import com.priratra.xiniubox.utils.ToastBlocker;
import com.priratra.xiniubox.utils.UserBehaviorTracker;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlinx.coroutines.GlobalScope;

/**
 * Implementing ImageLoaderFactory lets Coil build its singleton ImageLoader from newImageLoader()
 * the first time one is needed.
 */
public class MyApplication extends Application implements ImageLoaderFactory {
    private static final String TAG = "MyApplication";
    /**
     * Set at the start of onCreate, so getContext() returns null until the application object has
     * been created.
     */
    private static MyApplication instance;
    /**
     * Starts as "" so readers never get null, and stays "" until a saved or fetched OAID arrives.
     */
    private static String cachedOaid = "";
    // 缓存的系统信息
    private static SystemInfoResponse systemInfoResponse;
    
    // 标记是否已经登录
    private static boolean hasLoggedIn = false;
    /**
     * Serializes performLogin, so the both-IDs path and the fallback path cannot both start a
     * login request; hasLoggedIn is checked while holding this lock.
     */
    private static final Object loginLock = new Object();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Any other process of the app skips every step below, so SDKs, trackers, login and the
        // keep-alive job are set up only in the main process.
        if (isMainProcess()) {
            try {
                String channel = getString(R.string.channel);
                // The policy grant is reported as accepted before init is called.
                UMConfigure.submitPolicyGrantResult(this, true);
                UMConfigure.init(this, "YOUR_UMENG_APPKEY", channel, UMConfigure.DEVICE_TYPE_PHONE, null);
                Log.i(TAG, "友盟 SDK 初始化完成，channel:" + channel);
                // Reached only if init did not throw; otherwise the OAID is never fetched and
                // cachedOaid stays "".
                fetchAndCacheOaid();
            } catch (Exception e) {
                Log.e(TAG, "友盟 SDK 初始化失败", e);
            }

            // 初始化 AppConfigManager
            AppConfigManager.INSTANCE.init(this);

            // 加载本地广告配置
            try {
                // Wrapped on its own, so a failed config load is logged and the SDK setup below
                // still runs.
                AdConfig.loadLocalConfig(this);
                Log.i(TAG, "本地广告配置加载完成");
            } catch (Exception e) {
                Log.e(TAG, "加载本地广告配置失败", e);
            }

            // 初始化穿山甲内容 SDK
            PangleSDKManager.INSTANCE.initAndStart(this, result -> {
                Log.d(TAG, "Pangle 内容 SDK 初始状态：" + result);
                // Page preloading and toast blocking happen only when initialization reports true;
                // on false only the log line is written.
                if (result) {
                    // SDK 初始化完成后，预加载第一页内容数据
                    DramaCacheManager.INSTANCE.fetchNextPage(GlobalScope.INSTANCE);

                    // SDK 初始化完成后，延迟强制屏蔽 Toast
                    // 等待穿山甲 SDK 完成初始化，然后再调用
                    android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
                    // Posted 100 ms later on the main looper, so forceBlockToast runs on the main
                    // thread after this callback has returned.
                    handler.postDelayed(() -> {
                        ToastBlocker.getInstance().forceBlockToast();
                    }, 100);
                }
                // The callback type requires a return value, so null is returned.
                return null;
            });

            // 初始化塔酷（广告聚合）SDK + 预加载开机页
            try {
                // initSDK runs before the preload calls; an exception anywhere in this block skips
                // the remaining preloads.
                TakuSDKMgr.getInstance().initSDK(this);

                // 预加载开机页广告（提前缓存，减少启动时等待时间）
                TakuSDKMgr.getInstance().preloadSplashAd(this);

                // 预加载插屏广告（提前缓存）
                String interstitialPlacementId = PlacementIdUtil.getInterstitialPlacementId(this);
                // A null or empty placement ID skips the interstitial preload with a warning
                // instead of passing it to the loader.
                if (interstitialPlacementId != null && !interstitialPlacementId.isEmpty()) {
                    TakuSDKMgr.getInstance().loadInterstitialAd(this, interstitialPlacementId);
                    Log.i(TAG, "已预加载插屏广告，placementId: " + interstitialPlacementId);
                } else {
                    Log.w(TAG, "插屏广告 placementId 为空，无法预加载");
                }
            } catch (Exception e) {
                Log.e(TAG, "Taku SDK 初始化失败", e);
            }

            // 初始化设备信息和系统信息，完成后登录
            initializeDeviceInfoAndSystemInfo();

            // 初始化用户行为追踪器
            UserBehaviorTracker.Companion.getInstance().init(this);
            // Both trackers are initialized before the lifecycle callbacks below are registered.
            AdBehaviorTracker.getInstance().init(this);

            // 监听 Activity 生命周期；在任一 Activity Resume 时调用打开 APP 接口
            registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(@NonNull Activity activity) {
                }

                @Override
                public void onActivityResumed(@NonNull Activity activity) {
                    // Runs on every resume, including a return to an activity already open, so
                    // each resume starts its own thread and its own open-app call.
                    callOpenAppAsync();
                }

                @Override
                public void onActivityPaused(@NonNull Activity activity) {
                }

                @Override
                public void onActivityStopped(@NonNull Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(@NonNull Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(@NonNull Activity activity) {
                }
            });

            // 注册 Toast 屏蔽器
            registerActivityLifecycleCallbacks(ToastBlocker.getInstance());

            // 注册 ContentSDK 的 Activity 跟踪回调
            ContentSDKIntegration.INSTANCE.registerActivityTracker(this);

            // 启动保活任务（App 启动后立即启动）
            KeepAliveJobService.startKeepAliveJob(this);
        }
    }

    /**
     * Builds the shared loader. Decoded images get up to 25% of available memory, and files go to
     * a disk cache in cacheDir/coil_image_cache. Responses are cached regardless of HTTP cache
     * headers, and crossfade is on.
     */
    @NonNull
    @Override
    public ImageLoader newImageLoader() {
        // 自定义缓存目录
        File cacheDir = new File(getCacheDir(), "coil_image_cache");

        // The disk builder is given both a byte limit of 100 × 1024 × 1024 = 104,857,600 bytes and
        // a 2% share of disk space.
        return new ImageLoader.Builder(this)
                // 内存缓存（会复用已加载的 Bitmap）
                .memoryCachePolicy(CachePolicy.ENABLED)
                .memoryCache(new MemoryCache.Builder(this)
                        .maxSizePercent(0.25)           // 使用 25% 可用内存
                        .strongReferencesEnabled(true)  // 启用强引用缓存，防止被GC回收
                        .build())
                // 磁盘缓存
                .diskCachePolicy(CachePolicy.ENABLED)
                .diskCache(new DiskCache.Builder()
                        .directory(cacheDir)
                        .maxSizeBytes(100 * 1024 * 1024)  // 100MB 磁盘缓存
                        .maxSizePercent(0.02)             // 或使用 2% 可用磁盘空间
                        .build())
                // 不遵循 HTTP 缓存标头
                .respectCacheHeaders(false)
                // 启用淡入动画，让卡片滚动更平滑
                .crossfade(true)
                .build();
    }

    /**
     * Returns at once; the fetching and the login both finish asynchronously.
     */
    private void initializeDeviceInfoAndSystemInfo() {
        // 获取设备ID和系统信息
        getDeviceIdAndSystemInfo();
    }

    /**
     * 并行获取设备ID和系统信息（包含广告ID），然后用两种ID登录
     */
    private void getDeviceIdAndSystemInfo() {
        // 使用 CountDownLatch 来等待两个异步操作都完成
        CountDownLatch latch = new CountDownLatch(2);
        // One-element arrays let the anonymous callbacks, which may only capture effectively final
        // locals, hand their results to the waiting thread; countDown and await make those writes
        // visible to it.
        final String[] deviceIdHolder = new String[1];
        final SystemInfoResponse[] systemInfoHolder = new SystemInfoResponse[1];

        Log.i(TAG, "⏱️ 开始并行获取设备 ID 和系统信息...");

        // 获取设备ID
        SmRiskUtils smRiskUtils = new SmRiskUtils();
        smRiskUtils.setSmRiskListence(new SmRiskUtils.SmRiskListence() {
            @Override
            public void getBoxId(String boxId) {
                deviceIdHolder[0] = boxId;
                Log.i(TAG, "✅ 获取到设备 ID: " + boxId);
                latch.countDown();
            }
        });
        // 开始获取设备ID（异步）
        smRiskUtils.getBoxId(this);

        // 获取系统信息（包含广告ID）
        SystemInfoService systemInfoService = new SystemInfoService(this);
        // Both success and error count down, so a failed system info call still releases the latch
        // and leaves systemInfoHolder[0] null.
        systemInfoService.getSystemInfo(new SystemInfoService.SystemInfoCallback() {
            @Override
            public void onSuccess(SystemInfoResponse response) {
                systemInfoHolder[0] = response;
                // 系统信息展示接口完成
                latch.countDown();
            }

            @Override
            public void onError(String error) {
                // 系统信息展示接口出错
                latch.countDown();
            }
        });
        // The wait runs on its own thread, so onCreate and the main thread are never blocked for
        // up to five seconds.
        new Thread(() -> {
            try {
                // Example: the device ID arrives at 1 s and system info fails at 2 s, so the latch
                // reaches zero and the login goes ahead with ad ID 0. If either result is still
                // missing at 5 s, await returns false and the fallback runs.
                if (latch.await(5, TimeUnit.SECONDS)) {
                    // Both outcomes are posted to the main looper, so performLogin always starts
                    // on the main thread.
                    new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                        performLoginWithBothIds(deviceIdHolder[0], systemInfoHolder[0]);
                    });
                } else {
                    new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                        fallbackToDeviceIdLogin();
                    });
                }
            } catch (InterruptedException e) {
                // An interrupted wait is handled the same way as a timeout.
                new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                    fallbackToDeviceIdLogin();
                });
            }
        }).start();
    }

    /**
     * 同时使用设备ID和广告ID进行登录
     */
    private void performLoginWithBothIds(String aaid, SystemInfoResponse systemInfo) {
        // A null or empty device ID is not used; the fallback asks SmRiskUtils for a fresh one.
        if (aaid == null || aaid.isEmpty()) {
            fallbackToDeviceIdLogin();
            return;
        }

        // 获取系统信息中的广告ID
        if (systemInfo != null && systemInfo.getData() != null &&
            systemInfo.getData().getAd() != null) {
            // A null anywhere along data → ad takes the else branch, and the login uses ad ID 0.
            int adId = systemInfo.getData().getAd().getId();

            // 调用登录接口，同时传递两个参数
            performLogin(aaid, adId);
        } else {

            // 使用默认广告ID（0）
            performLogin(aaid, 0);
        }
    }

    /**
     * 执行登录流程（线程安全）
     */
    private void performLogin(String deviceId, int adId) {
        synchronized (loginLock) {
            // 检查是否已经登录
            if (hasLoggedIn) {
                // Example: if the fallback fires after a successful both-IDs login, it only logs
                // this line and returns.
                Log.i(TAG, "✅ 已经登录过，跳过登录流程");
                return;
            }
            
            Log.i(TAG, "🔐 开始执行登录流程 - deviceId: " + deviceId + ", adId: " + adId);
            
            try {
                UserService userService = new UserService(this);
                userService.loginWithDeviceIdAndAdId(deviceId, adId, new UserService.LoginCallback() {
                    @Override
                    public void onSuccess(LoginResponse response) {
                        // Only a non-empty UID is saved and broadcast; a null or empty UID is
                        // logged as an error.
                        if (response.getUid() != null && !response.getUid().isEmpty()) {
                            // 保存用户UID到SharedPreferences
                            SharedPreferences prefs = getApplicationContext().getSharedPreferences("user_info", MODE_PRIVATE);
                            // apply() writes asynchronously, so other readers may see the old
                            // value briefly.
                            prefs.edit().putString("user_uid", response.getUid()).apply();

                            // 发送广播通知 UID 已更新
                            Intent intent = new Intent("com.priratra.xiniubox.USER_INFO_UPDATED");
                            intent.putExtra("user_uid", response.getUid());
                            // Broadcasts the new UID under a fixed action string so any registered
                            // receiver can refresh.
                            getApplicationContext().sendBroadcast(intent);

                            Log.i(TAG, "✅ 登录成功 - UID: " + response.getUid());
                        } else {
                            Log.e(TAG, "❌ 登录失败 - UID 为空");
                        }
                        
                        // 标记为已登录
                        hasLoggedIn = true;
                        // Set after any successful response, even one with an empty UID. onError
                        // and exceptions leave it false, so a later call can retry.
                        Log.i(TAG, "✅ hasLoggedIn 已设置为 true");
                    }

                    @Override
                    public void onError(String message) {
                        Log.e(TAG, "❌ 登录接口调用失败：" + message);
                        // 登录失败不标记为已登录，允许重试
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "❌ 登录过程发生异常", e);
                // 发生异常不标记为已登录，允许重试
            }
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Both trackers are flushed, and any exception is swallowed so termination continues.
        try {
            UserBehaviorTracker.Companion.getInstance().flushPendingBehaviors();
            AdBehaviorTracker.getInstance().flushPendingBehaviors();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // 监听内存压力，在内存紧张时记录日志
        if (isMainProcess()) {
            // Only the two running-memory-pressure levels are logged; nothing is trimmed here.
            if (level == TRIM_MEMORY_RUNNING_MODERATE || level == TRIM_MEMORY_RUNNING_LOW) {
                Log.w(TAG, "⚠️ 内存压力等级: " + level + ", 清理缓存资源");
                // Coil 会自动管理缓存的清理，这里只是记录日志
            }
        }
    }

    /**
     * Each call starts a new thread, so the network call stays off the main thread.
     */
    private void callOpenAppAsync() {
        new Thread(() -> {
            try {
                UserService userService = new UserService(MyApplication.this);
                // 使用反射调用该方法
                java.lang.reflect.Method method = UserService.class.getDeclaredMethod("callOpenAppAfterLogin");
                // getDeclaredMethod finds callOpenAppAfterLogin even if it is not public, and
                // setAccessible allows invoking it. A missing method, or an exception thrown
                // inside it, lands in the catch below and is logged.
                method.setAccessible(true);
                method.invoke(userService);
            } catch (Exception e) {
                Log.e(TAG, "调用打开 APP 接口失败", e);
            }
        }).start();
    }

    /**
     * Uses the same new-thread pattern for the close-app call, logging completion or failure.
     */
    private void callCloseAppAsync() {
        new Thread(() -> {
            try {
                UserService userService = new UserService(MyApplication.this);
                userService.callCloseApp();
                Log.d(TAG, "关闭 APP 接口调用完成");
            } catch (Exception e) {
                Log.e(TAG, "调用关闭 APP 接口失败", e);
            }
        }).start();
    }

    /**
     * 判断当前是否为主进程
     */
    private boolean isMainProcess() {
        String processName = getCurrentProcessName();
        // A null process name, meaning the lookup failed, counts as the main process, so setup is
        // not skipped when the name is unknown.
        return processName == null || processName.equals(getPackageName());
    }

    /**
     * 获取当前进程名
     */
    private String getCurrentProcessName() {
        try {
            // Matches this process's pid against the running-process list to read its name.
            int pid = android.os.Process.myPid();
            android.app.ActivityManager am = (android.app.ActivityManager) getSystemService(ACTIVITY_SERVICE);
            if (am != null && am.getRunningAppProcesses() != null) {
                for (android.app.ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
                    if (process.pid == pid) {
                        return process.processName;
                    }
                }
            }
        } catch (Exception e) {
            // 忽略异常
        }
        // Null when the service or list is missing, no entry matches, or any exception occurs.
        return null;
    }

    /**
     * 设置系统信息响应数据
     */
    public static void setSystemInfoResponse(SystemInfoResponse response) {
        // Held only in memory, so it is lost when the process ends; hasSystemInfo() reports
        // whether one has been set.
        systemInfoResponse = response;
    }

    /**
     * 获取系统信息响应数据
     */
    public static SystemInfoResponse getSystemInfoResponse() {
        return systemInfoResponse;
    }

    /**
     * 检查是否有缓存的系统信息
     */
    public static boolean hasSystemInfo() {
        return systemInfoResponse != null;
    }

    /**
     * 获取 MyApplication 实例
     */
    public static MyApplication getContext() {
        // Gives other classes an application Context without passing one around.
        return instance;
    }

    /**
     * 获取并缓存 OAID
     */
    private void fetchAndCacheOaid() {
        Log.d(TAG, "开始获取 OAID...");
        
        // 先尝试从 SharedPreferences 加载缓存的 OAID
        SharedPreferences prefs = getSharedPreferences("device_info", MODE_PRIVATE);
        String savedOaid = prefs.getString("oaid", "");
        // A saved non-empty OAID is reused, and the SDK is not asked again.
        if (!savedOaid.isEmpty()) {
            cachedOaid = savedOaid;
            Log.i(TAG, "✅ 使用缓存的 OAID: " + savedOaid);
            return;
        }
        
        // 没有缓存则从 SDK 获取
        UMConfigure.getOaid(this, new OnGetOaidListener() {
            @Override
            public void onGetOaid(String oaid) {
                // A null OAID is kept as "", the same as not fetched yet.
                cachedOaid = oaid != null ? oaid : "";
                Log.d(TAG, "获取OAID结果" + oaid);
                
                // 持久化 OAID 到 SharedPreferences
                if (oaid != null && !oaid.isEmpty()) {
                    // Only non-empty values are persisted, so an empty result leads to a new SDK
                    // query on the next start.
                    SharedPreferences prefs = getSharedPreferences("device_info", MODE_PRIVATE);
                    prefs.edit().putString("oaid", oaid).apply();
                    Log.d(TAG, "OAID 已持久化到 SharedPreferences");
                }
            }
        });
    }

    /**
     * 获取缓存的 OAID
     */
    public static String getCachedOaid() {
        return cachedOaid;
    }


    /**
     * 回退方案：只使用设备ID登录（广告ID为0）
     */
    private void fallbackToDeviceIdLogin() {
        // A fresh request for the device ID; the value returned goes straight to performLogin with
        // ad ID 0, without the empty check used in performLoginWithBothIds.
        SmRiskUtils smRiskUtils = new SmRiskUtils();
        smRiskUtils.setSmRiskListence(new SmRiskUtils.SmRiskListence() {
            @Override
            public void getBoxId(String id) {
                // If an earlier login already succeeded, performLogin returns without another
                // request.
                performLogin(id, 0);
            }
        });
        smRiskUtils.getBoxId(this);
    }
}
