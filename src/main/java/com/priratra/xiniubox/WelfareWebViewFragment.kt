/*
 * Runs the welfare tab as a WebView whose opening is gated by a count of rewarded videos, with all
 * gate state kept in the welfare_gate preferences. prefetchUnlockConfig copies remote values into
 * those preferences. isGateLocked reads them to decide whether onCreateView or the config callback
 * opens the page, and whether a tab tap allows the switch or shows the unlock dialog. The public
 * per-video fields are shared with RewardGateCallback: callers set the purpose, and showRewardAd
 * clears the reward flag before each attempt. The JS bridge moves crawler work to IO coroutines
 * and answers the page by calling a named window function.
 */
package com.priratra.xiniubox

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.priratra.xiniubox.Taku.PlacementIdUtil
import com.priratra.xiniubox.Taku.TakuSDKMgr
import com.priratra.xiniubox.utils.AdTriggerPoint
import com.priratra.xiniubox.utils.Tools
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * 福利 Tab（全屏 H5）。福利页受“门”控制：未解锁时点福利 Tab 弹出解锁弹窗，
 * 看满 requiredAdTimes 次激励视频后永久解锁并打开福利页（RewardGateCallback 负责计数）。
 * 门控配置（是否上锁、所需次数、福利页地址、是否启动自动弹门）来自 Tools.WELFARE_CONFIG_URL，缓存在本地。
 * H5 通过 JS 接口 “Android” 调用原生的小说搜索 / 详情 / 封面，以及看广告领奖。
 */
class WelfareWebViewFragment : Fragment() {

    companion object {
        private const val TAG = "WelfareWebView"
        private const val SP_NAME = "welfare_gate"
        private const val KEY_LOCK = "welfare_lock"
        private const val KEY_AD_TIMES = "unlock_ad_times"
        private const val KEY_URL = "tab3_link_0"
        private const val KEY_AUTO_OPEN = "auto_open_gate"
        private const val KEY_UNLOCKED = "unlocked_permanent"
        private const val KEY_WATCH_COUNT = "watch_count"
        private const val KEY_CLAIM_COUNT = "claim_count"
        /**
         * Used when neither the remote config nor the preferences give an ad count.
         */
        private const val DEFAULT_AD_TIMES = 3
    }

    /**
     * Null before onCreateView and after onDestroyView, so every use goes through ?.
     */
    var webView: WebView? = null

    /** 已看激励视频次数（解锁进度） */
    var unlockWatchCount = 0

    /** 本次激励视频是否已发奖（onReward 置位，onAdClosed 读取） */
    @Volatile
    var hasRewardGranted = false

    /** 本次激励视频是否为“解锁门”而看 */
    var waitingUnlockReward = false

    /** 本次激励视频是否为 H5 领奖而看：看完后加载的地址 */
    var pendingClaimUrl: String? = null

    /**
     * The dialog currently shown, if any. It is kept so that a new dialog or onDestroyView can
     * dismiss it.
     */
    var unlockDialog: Dialog? = null

    /** 解锁所需激励视频次数 */
    val requiredAdTimes: Int
        get() = gatePrefs()?.getInt(KEY_AD_TIMES, DEFAULT_AD_TIMES) ?: DEFAULT_AD_TIMES

    /**
     * Set while a fetch is in flight, so repeated calls start only one request. Both callback
     * paths clear it.
     */
    private var configLoading = false

    /**
     * Falls back to the application context when the fragment is not attached, so the gate can be
     * read or written before attach. It returns null only if both contexts are missing.
     */
    private fun gatePrefs() = (context ?: MyApplication.getContext())?.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val wv = WebView(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            webViewClient = WebViewClient()
            // Exposes WelfareJsBridge to page scripts as window.Android.
            addJavascriptInterface(WelfareJsBridge(), "Android")
        }
        webView = wv
        // The field starts at 0 in each new instance, so the persisted progress is reloaded here.
        unlockWatchCount = loadGateWatchCount()
        // A locked gate leaves the WebView empty until openWelfareTargetPage is called.
        if (!isGateLocked()) openWelfareTargetPage()
        return wv
    }

    override fun onDestroyView() {
        unlockDialog?.dismiss()
        unlockDialog = null
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }

    /**
     * 拉取福利门控配置并缓存；进 App 即调用（此时 Fragment 可能尚未 attach，用 Application 上下文）
     */
    fun prefetchUnlockConfig() {
        if (configLoading) return
        // With no context at all the fetch is skipped and configLoading stays false, so a later
        // call can retry.
        val ctx = context ?: MyApplication.getContext() ?: return
        configLoading = true
        Tools.fetchWelfareConfig(Tools.WELFARE_CONFIG_URL, object : Tools.WelfareConfigCallback {
            override fun onSuccess(config: JSONObject) {
                configLoading = false
                // A channel resource that is not an integer becomes -1 before matching.
                val channel = ctx.getString(R.string.channel).toIntOrNull() ?: -1
                val sub = ctx.getString(R.string.sub_channel_id).toIntOrNull() ?: -1
                // When no item matches, the cached gate values stay unchanged.
                val item = Tools.matchWelfareConfig(config, channel, sub) ?: return
                val sp = ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                // Each key falls back to its cached value when the item lacks it, so a partial
                // item changes only the keys it carries. Flags arrive as integers and are stored
                // as booleans: welfare_lock 0 unlocks and any other number locks. On a first run
                // the defaults are locked and not auto-open.
                sp.edit()
                    .putBoolean(KEY_LOCK, item.optInt(KEY_LOCK, if (sp.getBoolean(KEY_LOCK, true)) 1 else 0) != 0)
                    .putInt(KEY_AD_TIMES, item.optInt(KEY_AD_TIMES, sp.getInt(KEY_AD_TIMES, DEFAULT_AD_TIMES)))
                    .putString(KEY_URL, item.optString(KEY_URL, sp.getString(KEY_URL, "") ?: ""))
                    .putBoolean(KEY_AUTO_OPEN, item.optInt(KEY_AUTO_OPEN, if (sp.getBoolean(KEY_AUTO_OPEN, false)) 1 else 0) != 0)
                    .apply()
                // Page work runs on the UI thread. When the fragment is detached, activity is null
                // and only the cached values are updated.
                activity?.runOnUiThread {
                    // 未上锁（或已解锁）且页面还没打开过时，打开福利页
                    if (!isGateLocked() && webView?.url.isNullOrBlank()) openWelfareTargetPage()
                }
            }

            override fun onFailure(error: String) {
                configLoading = false
                Log.w(TAG, "福利门控配置拉取失败: $error")
            }
        })
    }

    private fun isGateLocked(): Boolean {
        val sp = gatePrefs() ?: return false
        // Locked means the config lock flag (true by default) is set and there is no permanent
        // unlock. Once unlocked_permanent is set, no later config can lock the page again. With no
        // context it reports unlocked.
        return sp.getBoolean(KEY_LOCK, true) && !sp.getBoolean(KEY_UNLOCKED, false)
    }

    /** 启动时是否自动弹出解锁门 */
    fun shouldAutoOpenGate(): Boolean {
        // Reports false for a fragment that is not added, even when the gate is locked and
        // auto-open is set.
        return isAdded && isGateLocked() && gatePrefs()?.getBoolean(KEY_AUTO_OPEN, false) == true
    }

    fun triggerAutoOpenGate() {
        if (isGateLocked()) showUnlockDialog()
    }

    /**
     * 点福利 Tab：已解锁返回 true（允许切换）；上锁时弹出解锁弹窗并返回 false
     */
    fun onWelfareTabSelected(): Boolean {
        if (!isGateLocked()) return true
        showUnlockDialog()
        return false
    }

    fun handleBackPressed(): Boolean {
        val wv = webView ?: return false
        if (wv.canGoBack()) {
            wv.goBack()
            return true
        }
        return false
    }

    fun loadGateWatchCount(): Int = gatePrefs()?.getInt(KEY_WATCH_COUNT, 0) ?: 0

    /**
     * unlockWatchCount lives only in memory until this writes it to watch_count.
     * loadGateWatchCount reads it back.
     */
    fun persistGateWatchCount() {
        gatePrefs()?.edit()?.putInt(KEY_WATCH_COUNT, unlockWatchCount)?.apply()
    }

    /**
     * Resets the per-video state so the next video starts with no pending purpose or reward.
     */
    fun clearRewardGateState() {
        waitingUnlockReward = false
        hasRewardGranted = false
        pendingClaimUrl = null
    }

    /**
     * After this flag is set, isGateLocked returns false whatever the remote lock flag says.
     */
    fun markWelfareUnlockedPermanent() {
        gatePrefs()?.edit()?.putBoolean(KEY_UNLOCKED, true)?.apply()
    }

    fun openWelfareTargetPage() {
        // A blank or missing tab3_link_0 leaves the current page as it is.
        val url = gatePrefs()?.getString(KEY_URL, "") ?: ""
        if (url.isNotBlank()) webView?.loadUrl(url)
    }

    fun increaseClaimCount() {
        val sp = gatePrefs() ?: return
        // Read-modify-write of claim_count; each call adds one.
        sp.edit().putInt(KEY_CLAIM_COUNT, sp.getInt(KEY_CLAIM_COUNT, 0) + 1).apply()
    }

    /**
     * 解锁弹窗：显示进度，点“看视频”播放激励视频
     */
    fun showUnlockDialog() {
        val act = activity ?: return
        // A dialog needs a live window, so a finishing or destroyed activity shows nothing.
        if (act.isFinishing || act.isDestroyed) return
        // Refreshes the count from storage so the dialog shows the persisted progress.
        unlockWatchCount = loadGateWatchCount()
        unlockDialog?.dismiss()
        val view = LayoutInflater.from(act).inflate(R.layout.dialog_welfare_unlock, null)
        val dialog = Dialog(act)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val required = requiredAdTimes
        view.findViewById<TextView>(R.id.tv_unlock_title).text = "解锁福利"
        view.findViewById<TextView>(R.id.tv_unlock_desc).text = "观看${required}次视频即可永久解锁福利页"
        view.findViewById<TextView>(R.id.tv_unlock_progress).text = "$unlockWatchCount/$required"
        view.findViewById<ProgressBar>(R.id.pb_unlock_progress).apply {
            // max is clamped to at least 1, so a configured count of 0 still gives the bar a
            // range. For example, 2 of 3 watched shows 2/3 with the bar two-thirds full.
            max = maxOf(1, required)
            progress = unlockWatchCount
        }
        view.findViewById<View>(R.id.iv_unlock_close).setOnClickListener { dialog.dismiss() }
        view.findViewById<View>(R.id.btn_watch_video).setOnClickListener {
            dialog.dismiss()
            // Marks this video as a gate attempt. watchAdToClaim clears the same flag for claim
            // videos.
            waitingUnlockReward = true
            showRewardAd()
        }
        unlockDialog = dialog
        dialog.show()
    }

    private fun showRewardAd() {
        val act = activity ?: return
        // Clears any reward left from an earlier video before a new one can grant it.
        hasRewardGranted = false
        val mgr = TakuSDKMgr.getInstance()
        // A new RewardGateCallback is installed for every attempt, bound to this fragment and the
        // current activity.
        mgr.setRewardVideoCallback(RewardGateCallback(act, this))
        if (!mgr.showRewardVideoAd(act, AdTriggerPoint.REWARDED_WELFARE)) {
            // 没有就绪的广告：重新加载，稍后再试
            Toast.makeText(act, "广告加载中，请稍后再试", Toast.LENGTH_SHORT).show()
            // A load of the "All" rewarded placement starts only if one is configured. The
            // per-video flags are then cleared, because this attempt showed nothing.
            PlacementIdUtil.getRewardedVideoPlacements(act)["All"]?.let { mgr.loadRewardVideoAd(act, it) }
            clearRewardGateState()
        }
    }

    /**
     * H5 调用的原生接口（运行在 JavaBridge 线程，耗时工作放到 IO）
     */
    inner class WelfareJsBridge {
        @JavascriptInterface
        fun searchNovel(keyword: String, callbackName: String) {
            // lifecycleScope is tied to the fragment, not to its view, so results reach the page
            // only while webView still exists.
            lifecycleScope.launch(Dispatchers.IO) { searchNovelAsync(keyword, callbackName) }
        }

        @JavascriptInterface
        fun getNovelDetail(url: String, callbackName: String) {
            lifecycleScope.launch(Dispatchers.IO) { getNovelDetailAsync(url, callbackName) }
        }

        @JavascriptInterface
        fun fetchCover(url: String, callbackName: String) {
            lifecycleScope.launch(Dispatchers.IO) { fetchCoverAsync(url, callbackName) }
        }

        /** 看一次激励视频领奖，看完后加载 claimUrl */
        @JavascriptInterface
        fun watchAdToClaim(claimUrl: String) {
            // The ad and the WebView are handled on the UI thread. A detached fragment ignores the
            // request.
            activity?.runOnUiThread {
                // Sets this attempt's purpose to a claim rather than a gate unlock.
                waitingUnlockReward = false
                pendingClaimUrl = claimUrl
                showRewardAd()
            }
        }
    }

    /**
     * Sends crawled search results to window[callbackName] as a JSON array of objects with title,
     * url, coverUrl, author and source. Any exception sends an empty array string instead.
     */
    internal suspend fun searchNovelAsync(keyword: String, callbackName: String) {
        try {
            val results = Crawler.searchNovel(keyword)
            val json = results.map {
                JSONObject().apply {
                    put("title", it.title)
                    put("url", it.url)
                    put("coverUrl", it.coverUrl)
                    put("author", it.author)
                    put("source", it.source)
                }
            }
            val jsonString = JSONArray(json).toString()
            // Base64 lets the JSON sit inside a single-quoted JS literal. The page reverses it
            // with atob and then decodeURIComponent(escape(...)), which turns the UTF-8 bytes back
            // into text, so a Chinese title comes out as the same characters.
            val encoded = Base64.encodeToString(jsonString.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
            activity?.runOnUiThread {
                val js = "javascript:if(window.$callbackName) { window.$callbackName(decodeURIComponent(escape(atob('$encoded')))); }"
                webView?.evaluateJavascript(js, null)
            }
        } catch (e: Exception) {
            activity?.runOnUiThread {
                webView?.evaluateJavascript("javascript:if(window.$callbackName) { window.$callbackName('[]'); }", null)
            }
        }
    }

    /**
     * Turns the crawler's pair of intro and chapter list into {intro, chapters:[{title,url}]} and
     * uses the same Base64 hand-off. On failure the page gets a fixed failure intro and an empty
     * chapter list.
     */
    internal fun getNovelDetailAsync(url: String, callbackName: String) {
        try {
            val result = Crawler.fetchNovelDetailMeta(url)
            val json = JSONObject().apply {
                put("intro", result.first)
                val arr = JSONArray()
                result.second.forEach { chapter ->
                    arr.put(JSONObject().apply {
                        put("title", chapter.title)
                        put("url", chapter.url)
                    })
                }
                put("chapters", arr)
            }
            val jsonString = json.toString()
            val encoded = Base64.encodeToString(jsonString.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
            activity?.runOnUiThread {
                webView?.evaluateJavascript("javascript:if(window.$callbackName) { window.$callbackName(decodeURIComponent(escape(atob('$encoded')))); }", null)
            }
        } catch (e: Exception) {
            activity?.runOnUiThread {
                webView?.evaluateJavascript("javascript:if(window.$callbackName) { window.$callbackName('{\"intro\":\"获取失败\",\"chapters\":[]}'); }", null)
            }
        }
    }

    internal fun fetchCoverAsync(url: String, callbackName: String) {
        // The requested url is sent back with the cover, which lets one page callback serve
        // several pending requests.
        val coverUrl = Crawler.fetchCoverFromDetail(url)
        activity?.runOnUiThread {
            // Values are passed as quoted JS string literals so crawled content cannot break out of the call
            webView?.evaluateJavascript("javascript:if(window.$callbackName) { window.$callbackName(${JSONObject.quote(url)}, ${JSONObject.quote(coverUrl.toString())}); }", null)
        }
    }
}
