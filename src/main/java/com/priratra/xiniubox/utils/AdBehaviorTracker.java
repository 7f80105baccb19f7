/*
 * Queues ad behavior records in memory and posts each one as JSON to a tracking endpoint. init
 * must run first: it stores the application context, creates a main-looper Handler and starts a
 * 30-second repeating flush. trackAdBehavior appends to the shared queue and restarts a 500 ms
 * debounce, so flushPendingBehaviors runs either after a quiet gap or on the periodic tick. Each
 * flush snapshots the queue, empties it and sends the records one request apiece, and records
 * whose request fails at transport level are appended back for a later flush. cleanup cancels both
 * timers and flushes whatever remains.
 */
package com.priratra.xiniubox.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.priratra.xiniubox.api.manager.TokenManager;
import com.priratra.xiniubox.api.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 广告行为埋点上报管理器
 * 行为数据先进入内存队列，入队后延迟500毫秒上报，另有每30秒一次的定时批量上报。
 */
public class AdBehaviorTracker {

    private static final String TAG = "AdBehaviorTracker";
    private static final String PREFS_NAME = "ad_behavior_tracker";
    private static final String PENDING_BEHAVIORS_KEY = "pending_ad_behaviors";
    
    private static final String TRACKING_URL = "https://tracking-api.example/api/novel/AD/syncAdRecord";
    
    private static final long FLUSH_INTERVAL = 30000; // 30秒

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile AdBehaviorTracker INSTANCE;
    private Context context;
    private SharedPreferences sharedPreferences;
    /**
     * Written by callers of trackAdBehavior and by HTTP failure callbacks, and read on the main
     * thread by flushes; the copy-on-write list lets a flush copy it without extra locking.
     */
    private final CopyOnWriteArrayList<AdBehaviorData> pendingBehaviors = new CopyOnWriteArrayList<>();
    private Handler flushHandler;
    /**
     * Kept in a field so the lambda built in startPeriodicFlush can post itself again by
     * reference.
     */
    private Runnable flushRunnable;
    // 同一个实例才能被 removeCallbacks 移除
    private final Runnable delayedFlushRunnable = this::flushPendingBehaviors;

    private static final Gson gson = new Gson();

    private AdBehaviorTracker() {
    }

    public static AdBehaviorTracker getInstance() {
        // The outer check skips locking once the instance exists; the inner check, under the class
        // lock, stops two threads that both saw null from each creating an instance.
        if (INSTANCE == null) {
            synchronized (AdBehaviorTracker.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AdBehaviorTracker();
                }
            }
        }
        return INSTANCE;
    }

    public void init(Context context) {
        // The application context is kept rather than the caller's, so an Activity passed in is
        // not held for the life of the singleton; sendToRemote uses it for the token lookup.
        this.context = context.getApplicationContext();
        this.sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Bound to the main looper, so every scheduled flush, and every sendToRemote it triggers,
        // runs on the UI thread whichever thread called trackAdBehavior.
        this.flushHandler = new Handler(Looper.getMainLooper());
        startPeriodicFlush();
        Log.i(TAG, "广告行为埋点管理器初始化完成 (去重保护模式)");
    }

    /**
     * 核心埋点上报
     */
    public void trackAdBehavior(AdBehaviorData behaviorData) {
        // Null records are ignored. init must have run: before that flushHandler is null, the
        // scheduling step throws, the catch logs it, and the record stays queued with no flush
        // scheduled for it.
        if (behaviorData == null) return;
        try {
            Log.d(TAG, ">>> 记录广告行为入队: " + behaviorData.getAdUniqueId() + " Behavior: " + behaviorData.getAdBehavior());
            pendingBehaviors.add(behaviorData);
            // Removing the pending run before posting again debounces bursts: events at 0, 200 and
            // 400 ms give one flush at 900 ms, 500 ms after the last event, instead of three.
            flushHandler.removeCallbacks(delayedFlushRunnable);
            flushHandler.postDelayed(delayedFlushRunnable, 500);
        } catch (Exception e) {
            Log.e(TAG, "记录行为异常", e);
        }
    }

    /**
     * 工厂方法创建数据对象
     */
    public AdBehaviorData createAdBehaviorData(String groupId, String adRequestId, String adUniqueId,int adBehavior, 
                                             String packageName, int adType, String adNetworkId, 
                                             double ecpm, String placementId, String triggerPoint, boolean isPreAd,
                                             int preAdCount, int preAdStatus,String showId) {
        // Only builds the record; nothing is queued until it is passed to trackAdBehavior.
        AdBehaviorData data = new AdBehaviorData();
        data.setAdUniqueId(adUniqueId);
        data.setAdBehavior(adBehavior);
        data.setPackageName(packageName);
        data.setAdType(adType);
        data.setAdNetworkId(adNetworkId);
        data.setEcpm(ecpm);
        data.setPlacementId(placementId);
        data.setTriggerPoint(triggerPoint);
        data.setPreAd(isPreAd);
        data.setPreAdCount(preAdCount);
        data.setPreAdStatus(preAdStatus);
        data.setGroupId(groupId);
        data.setAdRequestId(adRequestId);
        // A null showId becomes an empty string so the key still appears in the JSON, since Gson
        // leaves out null fields by default; the other string arguments pass through as given.
        data.setShowId(showId != null ? showId : "");
        return data;
    }

    private void startPeriodicFlush() {
        // The task flushes and then posts itself again, so after init a flush runs every
        // FLUSH_INTERVAL (30000 ms) until stopPeriodicFlush removes it.
        flushRunnable = () -> {
            flushPendingBehaviors();
            flushHandler.postDelayed(flushRunnable, FLUSH_INTERVAL);
        };
        flushHandler.postDelayed(flushRunnable, FLUSH_INTERVAL);
    }

    /**
     * 批量上报队列中的行为数据
     */
    public void flushPendingBehaviors() {
        if (pendingBehaviors.isEmpty()) return;
        
        // Copying and then clearing means records re-added by failure callbacks land in the
        // emptied queue for the next flush, not in this loop.
        List<AdBehaviorData> toSend = new ArrayList<>(pendingBehaviors);
        pendingBehaviors.clear(); 
        
        Log.i(TAG, ">>> [批量上报执行] 数量: " + toSend.size());
        // One HTTP request per record, not one combined body: five queued records start five
        // requests.
        for (AdBehaviorData data : toSend) {
            sendToRemote(data);
        }
    }

    private void sendToRemote(AdBehaviorData data) {
        try {
            String json = gson.toJson(data);
            String tokenVal = TokenManager.getInstance(context).getToken();
            // A null or empty token is replaced by a fixed string so the request is still sent.
            if (tokenVal == null || tokenVal.isEmpty()) tokenVal = "default_token";

            // --- 调试信息：上报请求信息 ---
            Log.i(TAG, ">>> [开始网络请求] URL: " + TRACKING_URL);
            Log.d(TAG, ">>> [请求数据] " + json);
            Log.d(TAG, ">>> [Token] ***");

            // The callback captures this record, so each outcome logs or re-queues exactly the
            // item it sent.
            HttpUtil.postJsonWithToken(TRACKING_URL, json, tokenVal, new HttpUtil.HttpCallback() {
                @Override
                public void onSuccess(String response) {
                    Log.d(TAG, "上报成功：" + data.getAdUniqueId());
                    Log.d(TAG, "响应结果：" + response);
                }

                @Override
                public void onFailure(Exception e) {
                    Log.e(TAG, "上报失败，稍后重试", e);
                    Log.e(TAG, "失败数据：" + data.getAdUniqueId());
                    // The re-queued record is sent again only by the next debounced or periodic
                    // flush; a record that keeps failing is retried on each flush.
                    pendingBehaviors.add(data); 
                }

                @Override
                public void onError(int errorCode, String message) {
                    // A server-reported error is only logged; unlike onFailure the record is not
                    // re-queued, so it leaves the tracker here.
                    Log.e(TAG, "服务器返回错误：" + errorCode + " - " + message);
                    Log.e(TAG, "错误数据：" + data.getAdUniqueId());
                }
            });
        } catch (Exception e) {
            // Exceptions while serializing or starting the request are logged and the record is
            // not re-queued.
            Log.e(TAG, "网络发送异常", e);
        }
    }

    /**
     * 空实现，不做本地持久化
     */
    public void savePendingBehaviors() {
    }

    /**
     * 上报数据实体
     */
    public static class AdBehaviorData {
        /**
         * Each JSON key equals its field name; getters exist only for the values the tracker logs.
         */
        @SerializedName("adUniqueId")
        private String adUniqueId;
        
        @SerializedName("adBehavior")
        private int adBehavior;
        
        @SerializedName("packageName")
        private String packageName;
        
        @SerializedName("adType")
        private int adType;
        
        @SerializedName("adNetworkId")
        private String adNetworkId;
        
        @SerializedName("ecpm")
        private double ecpm;
        
        @SerializedName("placementId")
        private String placementId;
        
        @SerializedName("triggerPoint")
        private String triggerPoint;
        
        @SerializedName("isPreAd")
        private boolean isPreAd;
        
        @SerializedName("preAdCount")
        private int preAdCount;
        
        @SerializedName("preAdStatus")
        private int preAdStatus;
        
        @SerializedName("groupId")
        private String groupId;
        
        @SerializedName("adRequestId")
        private String adRequestId;
        
        @SerializedName("showId")
        private String showId;

        public String getAdUniqueId() { return adUniqueId; }
        public void setAdUniqueId(String adUniqueId) { this.adUniqueId = adUniqueId; }
        
        public int getAdBehavior() { return adBehavior; }
        public void setAdBehavior(int adBehavior) { this.adBehavior = adBehavior; }
        
        public void setPackageName(String packageName) { this.packageName = packageName; }
        public void setAdType(int adType) { this.adType = adType; }
        public void setAdNetworkId(String adNetworkId) { this.adNetworkId = adNetworkId; }
        public void setEcpm(double ecpm) { this.ecpm = ecpm; }
        public void setPlacementId(String placementId) { this.placementId = placementId; }
        public void setTriggerPoint(String triggerPoint) { this.triggerPoint = triggerPoint; }
        public void setPreAd(boolean isPreAd) { this.isPreAd = isPreAd; }
        public void setPreAdCount(int preAdCount) { this.preAdCount = preAdCount; }
        public void setPreAdStatus(int preAdStatus) { this.preAdStatus = preAdStatus; }
        public void setGroupId(String groupId) { this.groupId = groupId; }
        public void setAdRequestId(String adRequestId) { this.adRequestId = adRequestId; }
        public void setShowId(String showId) { this.showId = showId; }
        public String getShowId() { return showId; }
        
        /**
         * Renders the record as the same JSON that sendToRemote posts.
         */
        @Override
        public String toString() { return gson.toJson(this); }
    }

    public static class AdApiResponse {
        /**
         * Public fields with code and message keys let Gson fill this from a response body.
         */
        @SerializedName("code") public int code;
        @SerializedName("message") public String message;
    }

    public void cleanup() {
        // removeCallbacksAndMessages(null) drops both the periodic and the debounced task before
        // the remaining records are flushed right away on the calling thread.
        stopPeriodicFlush();
        flushPendingBehaviors();
    }

    private void stopPeriodicFlush() {
        // The null check lets cleanup run before init without throwing here.
        if (flushHandler != null) flushHandler.removeCallbacksAndMessages(null);
    }
}
