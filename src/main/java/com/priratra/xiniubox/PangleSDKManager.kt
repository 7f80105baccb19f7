/*
 * Starts three SDKs in a fixed order from one assets JSON config: TTAdSdk first, then DJXSdk and
 * DPSdk once the ad SDK reports success. The result goes to every caller queued in
 * pendingCallbacks. initAndStart opens a run, performInit makes one attempt guarded by a timeout,
 * and handleInitSuccess or handleInitFail ends it. handleInitFail retries with growing delays on
 * the main looper. After all retries are spent, a connectivity listener can start a new run, and
 * all of this state lives in the singleton's fields.
 */
package com.priratra.xiniubox

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.DJXSdkConfig
import com.bytedance.sdk.dp.DPSdk
import com.bytedance.sdk.dp.DPSdkConfig
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import java.io.BufferedReader
import java.io.InputStreamReader
import org.json.JSONObject

object PangleSDKManager {

    private const val TAG = "PangleSDKManager"

    /**
     * The same asset is read here for site_id and is also passed by name to DJXSdk.init and
     * DPSdk.init.
     */
    private const val OFFICIAL_CONFIG_NAME = "SDK_Setting_5812294.json"

    /**
     * A run that keeps failing tries at about 0s, then after 2s, then after 4s, and then gives up.
     * Each attempt may wait up to 15s for TTAdSdk.start to answer.
     */
    private const val MAX_RETRY_COUNT = 3
    private const val BASE_RETRY_DELAY_MS = 2000L
    private const val INIT_TIMEOUT_MS = 15000L

    private var isDjxReady = false
    private var isDpReady = false
    private var isTTAdReady = false
    /**
     * This is true from the first queued caller until success or final failure. While it is true,
     * new callers only join the queue.
     */
    private var isInitializing = false

    /**
     * Counts failed attempts in the current run. It is reset by initAndStart, retryInit and the
     * network listener.
     */
    private var currentRetryCount = 0
    private var retryHandler: Handler? = null
    private var timeoutHandler: Handler? = null
    private var timeoutRunnable: Runnable? = null
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * Guarded by synchronizing on the list itself. Each entry is invoked once and then the list is
     * cleared.
     */
    private val pendingCallbacks = mutableListOf<(Boolean) -> Unit>()

    /**
     * Readiness needs only TTAd and DJX, so isDpReady shows up only in getInitStatus.
     */
    fun isSDKReady(): Boolean = isDjxReady && isTTAdReady

    fun isTTAdReady(): Boolean = isTTAdReady

    interface InitCallback {
        fun onResult(success: Boolean)
    }

    fun initAndStartForJava(context: android.content.Context, callback: InitCallback) {
        initAndStart(context) { success ->
            callback.onResult(success)
        }
    }

    fun initAndStart(context: android.content.Context, callback: (Boolean) -> Unit) {
        // On this fast path the callback runs at once on the caller's thread, without taking the
        // lock.
        if (isSDKReady()) {
            Log.d(TAG, "SDK 已经就绪，直接回调成功")
            callback(true)
            return
        }

        // isInitializing is checked and set under the same lock, so of several callers racing here
        // only one goes on to start an attempt.
        synchronized(pendingCallbacks) {
            pendingCallbacks.add(callback)

            if (isInitializing) {
                Log.d(TAG, "SDK 正在初始化中，添加回调到等待队列，当前等待: ${pendingCallbacks.size}")
                return
            }
            isInitializing = true
            currentRetryCount = 0
        }

        Log.d(TAG, "==== 开始初始化 Pangle SDK (尝试 ${currentRetryCount + 1}/$MAX_RETRY_COUNT) ====")

        registerNetworkCallback(context)

        performInit(context)
    }

    private fun performInit(context: android.content.Context) {
        // This cast runs outside the try below, so a non-Application context throws to the caller
        // instead of counting as a failed attempt.
        val app = context.applicationContext as Application

        clearTimeout()

        try {
            // A missing or unreadable file becomes an exception, which the outer catch turns into
            // a failed attempt.
            val configJson = loadConfigFromAssets(app, OFFICIAL_CONFIG_NAME)
                ?: throw Exception("Config file $OFFICIAL_CONFIG_NAME not found in assets")

            // A missing "init" object or "site_id" key throws a JSONException and takes the same
            // failure path.
            val initInfo = JSONObject(configJson).getJSONObject("init")
            val siteId = initInfo.getString("site_id")

            val adConfig = TTAdConfig.Builder()
                .appId(siteId)
                .appName("南山")
                .debug(true)
                .useMediation(true)
                .supportMultiProcess(true)
                .allowShowNotify(false)
                .build()

            // The timeout is armed before init and start, so a start callback that never arrives
            // still ends the attempt after 15s.
            startTimeout {
                Log.w(TAG, "TTAdSdk.start() 超时，触发重试")
                handleInitFail(context)
            }

            TTAdSdk.init(app, adConfig)

            TTAdSdk.start(object : TTAdSdk.Callback {
                override fun success() {
                    Log.d(TAG, "TTAdSdk start success")
                    isTTAdReady = true
                    // Cancelling here stops the timeout from reporting a second failure after this
                    // success.
                    clearTimeout()

                    try {
                        DJXSdk.init(app, OFFICIAL_CONFIG_NAME, DJXSdkConfig.Builder().debug(true).build())
                        DPSdk.init(app, OFFICIAL_CONFIG_NAME, DPSdkConfig.Builder().debug(true).build())

                        // Only the DJX result decides success. DP start is launched but not
                        // awaited, so callers may get true while isDpReady is still false.
                        DJXSdk.start { isSuccess, errorMsg, e ->
                            Log.d(TAG, "DJX 启动状态: $isSuccess")
                            isDjxReady = isSuccess

                            if (isSuccess) {
                                DPSdk.start { isDPdSuccess, msg ->
                                    Log.d(TAG, "DP 结果: $isDPdSuccess, 详情: $msg")
                                    isDpReady = isDPdSuccess
                                }

                                handleInitSuccess()
                            } else {
                                handleInitFail(app)
                            }
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "DJX/DP 初始化异常", e)
                        handleInitFail(app)
                    }
                }

                override fun fail(code: Int, msg: String?) {
                    Log.e(TAG, "TTAdSdk start fail: $code, $msg")
                    clearTimeout()
                    handleInitFail(app)
                }
            })

        } catch (e: Exception) {
            // Catches exceptions thrown synchronously while loading the config or calling init and
            // start.
            Log.e(TAG, "Init error", e)
            clearTimeout()
            handleInitFail(app)
        }
    }

    /**
     * unregisterNetworkCallback also cancels any retry still posted on retryHandler.
     */
    private fun handleInitSuccess() {
        isInitializing = false
        currentRetryCount = 0
        Log.i(TAG, "✅ Pangle SDK 初始化成功")

        unregisterNetworkCallback()

        synchronized(pendingCallbacks) {
            pendingCallbacks.forEach { it(true) }
            pendingCallbacks.clear()
        }
    }

    private fun handleInitFail(context: android.content.Context) {
        clearTimeout()

        // Clearing every flag keeps isSDKReady false while retries are pending.
        isTTAdReady = false
        isDjxReady = false
        isDpReady = false

        currentRetryCount++
        Log.w(TAG, "⚠️ Pangle SDK 初始化失败 (尝试 $currentRetryCount/$MAX_RETRY_COUNT)")

        // With currentRetryCount 1 the delay is 2000 * (1 shl 0) = 2000ms, and with 2 it is 2000 *
        // 2 = 4000ms. At 3, which equals MAX_RETRY_COUNT, the else branch runs.
        if (currentRetryCount < MAX_RETRY_COUNT) {
            // Exponential backoff: 2s, 4s, ...
            val delay = BASE_RETRY_DELAY_MS * (1 shl (currentRetryCount - 1))
            Log.d(TAG, "⏳ ${delay}ms 后进行第 ${currentRetryCount + 1} 次尝试...")

            // Replacing the handler drops any earlier pending retry, so at most one retry stays
            // queued.
            retryHandler?.removeCallbacksAndMessages(null)
            retryHandler = Handler(Looper.getMainLooper())
            retryHandler?.postDelayed({
                // Re-checked when the retry fires, so a run that has already ended does not start
                // another attempt.
                if (!isSDKReady() && isInitializing) {
                    performInit(context)
                }
            }, delay)
        } else {
            Log.e(TAG, "❌ Pangle SDK 初始化失败，已达最大重试次数 ($MAX_RETRY_COUNT)")
            // With the count at MAX_RETRY_COUNT and isInitializing false, the network listener's
            // onAvailable may now start a new run.
            isInitializing = false

            synchronized(pendingCallbacks) {
                pendingCallbacks.forEach { it(false) }
                pendingCallbacks.clear()
            }

            Log.d(TAG, "📡 保持网络监听，网络恢复后将自动重试...")
        }
    }

    /**
     * Clearing first means at most one timeout is pending at a time.
     */
    private fun startTimeout(onTimeout: () -> Unit) {
        clearTimeout()
        timeoutHandler = Handler(Looper.getMainLooper())
        timeoutRunnable = Runnable {
            Log.w(TAG, "⏰ SDK 初始化超时")
            onTimeout()
        }
        timeoutHandler?.postDelayed(timeoutRunnable!!, INIT_TIMEOUT_MS)
    }

    private fun clearTimeout() {
        timeoutRunnable?.let {
            timeoutHandler?.removeCallbacks(it)
        }
        // This removes every post on the handler, including the runnable removed just above.
        timeoutHandler?.removeCallbacksAndMessages(null)
        timeoutHandler = null
        timeoutRunnable = null
    }

    private fun registerNetworkCallback(context: android.content.Context) {
        // While the field is set, later runs reuse the existing listener instead of registering
        // another.
        if (networkCallback != null) return

        try {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            networkCallback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    Log.d(TAG, "📶 网络可用")
                    // Retries only after a run has failed for good. During an active run, the
                    // normal retry path is left in charge.
                    if (!isSDKReady() && !isInitializing && currentRetryCount >= MAX_RETRY_COUNT) {
                        Log.d(TAG, "🔄 网络恢复，触发重试...")
                        currentRetryCount = 0
                        // The new run carries an empty callback, because earlier callers were
                        // already told false.
                        initAndStart(context) {}
                    }
                }

                override fun onLost(network: Network) {
                    Log.d(TAG, "📵 网络断开")
                }
            }

            // onAvailable fires only for networks that report internet capability.
            val request = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()

            connectivityManager.registerNetworkCallback(request, networkCallback!!)
            Log.d(TAG, "📡 网络监听已注册")
        } catch (e: Exception) {
            Log.e(TAG, "注册网络监听失败", e)
        }
    }

    // Drops the local reference only; the callback is not unregistered from the ConnectivityManager
    private fun unregisterNetworkCallback() {
        networkCallback?.let {
            try {
                if (retryHandler != null) {
                    Handler(Looper.getMainLooper()).looper?.let { looper ->
                        Handler(looper)
                    }
                }
            } catch (e: Exception) {}
        }
        networkCallback = null
        // Cancels any retry still waiting, so nothing runs after success.
        retryHandler?.removeCallbacksAndMessages(null)
        retryHandler = null
    }

    /**
     * Returns the whole asset as one UTF-8 string, or null after logging if it cannot be opened or
     * read.
     */
    private fun loadConfigFromAssets(context: android.content.Context, fileName: String): String? {
        return try {
            context.assets.open(fileName).use { inputStream ->
                BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8), 8192).use { reader ->
                    reader.readText()
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "加载配置文件失败: $fileName", e)
            null
        }
    }

    fun init(context: android.content.Context, appId: String) {
        // Same as initAndStart with a callback that ignores the result.
        initAndStart(context) { _ -> }
    }

    fun retryInit(context: android.content.Context) {
        if (isSDKReady()) {
            Log.d(TAG, "SDK 已经就绪，无需重试")
            return
        }

        Log.d(TAG, "🔄 手动触发 SDK 重试")
        // Resetting the count gives this run the full set of attempts. If a run is already active,
        // initAndStart only queues the empty callback.
        currentRetryCount = 0
        initAndStart(context) { _ -> }
    }

    /**
     * A one-line snapshot of every flag and the retry count, suited to logging.
     */
    fun getInitStatus(): String {
        return "TTAd: $isTTAdReady, DJX: $isDjxReady, DP: $isDpReady, " +
                "Initializing: $isInitializing, RetryCount: $currentRetryCount"
    }
}
