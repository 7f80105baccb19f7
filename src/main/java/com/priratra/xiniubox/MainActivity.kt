/*
 * Runs the main screen as a bottom-tab shell that keeps one page per tab in a single container.
 * Pages are added hidden at startup, and updateBottomTab shows one of them through switchFragment
 * while hiding the others, so each page keeps its state. A remote JSON config sets which tabs
 * show, the main tab and the ad switches. That config is cached in SharedPreferences, and the
 * cache is applied before the fetch returns on the next launch. Startup also posts a delayed
 * welfare gate auto-open check and a delayed switch to the cached main tab. The back callback lets
 * web pages and a debug page handle back first, and otherwise needs two presses within 2 seconds
 * to exit.
 */
package com.priratra.xiniubox

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.priratra.xiniubox.Taku.PlacementIdUtil
import com.priratra.xiniubox.Taku.TakuSDKMgr
import com.priratra.xiniubox.databinding.ActivityMainBinding
import com.priratra.xiniubox.listen.engine.ListenStateManager
import com.priratra.xiniubox.listen.service.GlobalListenFloatingWindow
import com.priratra.xiniubox.ui.bookshelf.BookshelfFragment as ShelfFragment
import com.priratra.xiniubox.ui.settings.SettingsFragment
import com.priratra.xiniubox.utils.Tools
import org.json.JSONObject

class MainActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before initListeners and the prewarm calls; any method that reads
     * binding earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: ActivityMainBinding

    // 插屏广告管理器
    private val interstitialAdManager = InterstitialAdManager.getInstance()

    // 各 Tab 对应的 Fragment
    // 使用 by lazy 延迟初始化，确保只在需要访问时才创建实例
    private val shelfFragment: ShelfFragment by lazy { ShelfFragment() }
    /**
     * Each page is one instance for the activity's lifetime. The prewarm methods and
     * switchFragment add these same objects, so the isVisible checks elsewhere refer to the pages
     * that are really in the container. Reading any of these fields, even for isVisible, creates
     * the instance.
     */
    private val storeClassicFragment: StoreClassicFragment by lazy { StoreClassicFragment() }
    private val storeCsjFragment: StoreCsjFragment by lazy { StoreCsjFragment.newInstance(0) }
    private val storeWebViewFragment: StoreWebViewFragment by lazy { StoreWebViewFragment() }
    private val dramaFragment: DramaFragment by lazy { DramaFragment() }
    private val videoFragment: VideoFragment by lazy { VideoFragment() }
    private val welfareWebViewFragment: WelfareWebViewFragment by lazy { WelfareWebViewFragment() }
    private val settingsFragment: SettingsFragment by lazy { SettingsFragment() }

    // SharedPreferences key，用于存储福利tab最后一次匹配到的index
    private val tabConfigSpName = "bottom_tab_config"
    private val spKeyMatchedIndex = "matched_welfare_index"

    /**
     * Holds a tab index from 0 to 6. applyMainTab writes it, and getCachedMainTab reads it with a
     * default of 0 when onCreate picks the first page and when back leaves the welfare page.
     */
    private val spKeyMainTab = "main_tab_index"

    // 记录界面是否在播放广告（禁止返回键）
    private var isAdPlaying = false

    /**
     * Both gate runnables are posted to this handler alone, so onDestroy can clear every pending
     * gate check with one removeCallbacksAndMessages(null).
     */
    private val gateAutoOpenHandler = android.os.Handler(android.os.Looper.getMainLooper())
    private var gateAutoOpenRunnable: Runnable? = null

    /** 门HTML连续稳定检测用：连续检测通过次数，达到 2 次才自动打开 */
    private var gateStableCheckRunnable: Runnable? = null
    /**
     * Returns to 0 whenever a check finds a blocking dialog or finds that the gate should not
     * open. Because checks are 500 ms apart, the gate opens at the earliest 1000 ms after polling
     * starts.
     */
    private var gateStableCleanCount = 0

    /**
     * Obtained with the activity reference while the object is being built. onCreate shows it, and
     * onResume shows it again, when a listening book with a non-blank URL exists.
     */
    private val floatingWindow = GlobalListenFloatingWindow.getInstance(this)

    /**
     * 返回键回调
     */
    private val backPressCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // The order matters. The H5 store page and then the welfare page get the back key
            // first, then the store debug page, and only after those does the ad lock or exit
            // logic run. If a web page does not consume back, the user is moved to another tab
            // instead of leaving the app.
            if (storeWebViewFragment.isVisible) {
                val handled = storeWebViewFragment.handleBackPressed()
                if (!handled) updateBottomTab(0)
                return
            }
            if (welfareWebViewFragment.isVisible) {
                val handled = welfareWebViewFragment.handleBackPressed()
                // The welfare page hides the bottom bar, so leaving it returns to the cached main
                // tab, or to the store when the main tab is welfare itself.
                if (!handled) updateBottomTab(getCachedMainTab().takeIf { it != 3 } ?: 0)
                return
            }
            if (storeCsjFragment.isVisible && storeCsjFragment.isDebugPageShowing()) {
                storeCsjFragment.hideDebugPage()
                return
            }
            // While an ad plays, back is swallowed entirely: no toast and no timestamp. A press
            // during the ad therefore never counts toward the two-press exit.
            if (isAdPlaying) return
            // Worked example: a first press at t=10000 stores that time. A second press at 11500
            // gives 12000 > 11500 and exits. A second press at 12500 fails the test, so it shows
            // the toast again and restarts the 2-second window from 12500.
            if (backPressedTime + 2000 > System.currentTimeMillis()) {
                backToast?.cancel()
                // The callback is disabled before dispatching so the dispatcher skips it and falls
                // through to default back handling, which finishes the activity. Without this
                // line, the dispatch would call straight back into this method.
                isEnabled = false
                onBackPressedDispatcher.onBackPressed()
            } else {
                backToast = Toast.makeText(this@MainActivity, "再按一次退出应用", Toast.LENGTH_SHORT)
                backToast?.show()
                backPressedTime = System.currentTimeMillis()
            }
        }
    }

    /** 退出应用第一次按返回键的时间戳 */
    private var backPressedTime: Long = 0
    private var backToast: Toast? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        // Saved pages are not restored: this instance adds its own tab pages below.
        super.onCreate(null)

        // 设置状态栏透明，图标为深色
        setupStatusBar()

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Registered with the activity as lifecycle owner, so the callback is active only while
        // the activity is at least started.
        onBackPressedDispatcher.addCallback(this, backPressCallback)

        initListeners()

        // Restores the tab visibility cached from the last config so the bar looks right before
        // the network fetch in loadBottomTabSwitchConfig returns.
        applyCachedBottomTabSwitch()

        // Reading welfareWebViewFragment here creates the lazy instance before
        // prewarmWelfareFragment adds it to the container.
        welfareWebViewFragment.prefetchUnlockConfig()

        // ✨ 启动时预加载数据
        NovelDataRepo.startPreload(applicationContext)

        // Each prewarm adds its page hidden to fragment_container exactly once. The index-0 store
        // page is not prewarmed; switchFragment adds it the first time that tab is selected.
        prewarmDramaFragment()
        prewarmVideoFragment()
        prewarmWelfareFragment()
        prewarmShelfFragment()
        prewarmSettingsFragment()
        prewarmStoreWebViewFragment()

        // 进入 App 立即拉取福利门控配置
        prefetchWelfareGateConfig()

        // The result arrives asynchronously. Its UI work runs on the main thread and may re-select
        // tabs after the 300 ms startup switch below has already run.
        loadBottomTabSwitchConfig()
        // Gives the welfare page 1200 ms to load its HTML before the first gate check asks whether
        // the gate should auto-open.
        val welfareHtmlLoadDelay = 1200L
        gateAutoOpenRunnable = Runnable {
            try {
                val shouldAutoOpen = welfareWebViewFragment.shouldAutoOpenGate()
                // Any status other than 3 counts as normal mode. With status 3, a showing dialog
                // does not hold back the gate.
                val isNormalMode = AdConfig.getServerStatusType() != 3
                val dialogBlocking = isNormalMode && BuiltInAdManager.isDialogShowing()

                // dialogBlocking already includes isNormalMode, so this branch runs exactly when a
                // dialog is showing in normal mode. The gate is then opened only after the polling
                // below sees two clean checks in a row.
                if (isNormalMode && dialogBlocking) {
                    // 弹窗挡住时，每 500ms 检测一次，连续 2 次无遮挡才自动打开门
                    gateStableCleanCount = 0
                    // Removes any earlier stable-check runnable before replacing it, so only one
                    // 500 ms poll runs at a time.
                    gateStableCheckRunnable?.let { gateAutoOpenHandler.removeCallbacks(it) }
                    gateStableCheckRunnable = Runnable {
                        try {
                            val shouldOpen2 = welfareWebViewFragment.shouldAutoOpenGate()
                            val normal2 = AdConfig.getServerStatusType() != 3
                            // A blocking dialog or a false shouldAutoOpenGate resets the count.
                            // Example: checks at 500 ms (clean, count 1), 1000 ms (dialog, count
                            // 0), 1500 ms (clean, 1) and 2000 ms (clean, 2) open the gate at 2000
                            // ms.
                            if ((normal2 && BuiltInAdManager.isDialogShowing()) || !shouldOpen2) {
                                gateStableCleanCount = 0
                            } else {
                                gateStableCleanCount++
                                if (gateStableCleanCount >= 2) {
                                    welfareWebViewFragment.triggerAutoOpenGate()
                                    // After opening, the runnable clears itself and returns
                                    // without reposting, which ends the poll.
                                    gateStableCheckRunnable = null
                                    return@Runnable
                                }
                            }
                            // Otherwise the runnable reposts itself, so polling continues until
                            // the gate opens or onDestroy clears the handler. An exception skips
                            // this repost and silently ends the poll.
                            gateAutoOpenHandler.postDelayed(gateStableCheckRunnable!!, 500L)
                        } catch (_: Exception) {}
                    }
                    gateAutoOpenHandler.postDelayed(gateStableCheckRunnable!!, 500L)
                } else {
                    // With no blocking dialog, the gate is checked once at 1200 ms and never
                    // retried.
                    if (shouldAutoOpen) welfareWebViewFragment.triggerAutoOpenGate()
                }
            } catch (_: Exception) {}
        }
        gateAutoOpenHandler.postDelayed(gateAutoOpenRunnable!!, welfareHtmlLoadDelay)

        // ✨ 启动时根据缓存值切换到对应页面
        // - 缓存值 3：尝试切到福利；福利不可用则降级到商店，但不覆盖缓存
        // - config 拉取完成后由 applyMainTab() 更新缓存
        val cachedTabIndex = getCachedMainTab()
        // Posted on a new Handler rather than gateAutoOpenHandler, so the
        // removeCallbacksAndMessages call in onDestroy does not cancel this 300 ms switch.
        android.os.Handler(mainLooper).postDelayed({
            try {
                if (cachedTabIndex == 3) {
                    // When the cached main tab is welfare, the fragment is asked whether it may be
                    // selected. If it may, updateBottomTab(3) below asks onWelfareTabSelected a
                    // second time through its own lock check.
                    val welfareSelected = welfareWebViewFragment.onWelfareTabSelected()
                    if (!welfareSelected) {
                        // 福利不可用：显示商店，但缓存保持 3
                        updateBottomTab(0)
                        return@postDelayed
                    }
                }
                updateBottomTab(cachedTabIndex)
            } catch (_: Exception) {
                // Any exception during the startup switch falls back to the store tab.
                updateBottomTab(0)
            }
        }, 300L)

        // Initialize and preload ads
        try {
            // Failures in ad SDK setup are swallowed. The 2000 ms rewarded-ad preload is posted
            // only when initSDK returns without throwing.
            TakuSDKMgr.getInstance().initSDK(this)

            // Preload rewarded video ads
            android.os.Handler(mainLooper).postDelayed({
                preloadAds()
            }, 2000) // Delay preloading after full initialization
        } catch (e: Exception) {
            // 广告系统初始化失败不影响基本功能
        }

        // 启动插屏广告轮询
        interstitialAdManager.start(this)
        // An intent extra asks for an interstitial on arrival. The polling is started first, so
        // that manager has already been started when this call runs.
        if (intent.getBooleanExtra("SHOW_OUT_ADS_BACK_INTERSTITIAL", false)) {
            interstitialAdManager.showInterstitialOnOutAdsBack(this)
        }

        // 显示悬浮球（如果有后台任务）
        if (ListenStateManager.currentBook != null && ListenStateManager.currentBookUrlFlow.value.isNotBlank()) {
            val rootView = findViewById<ViewGroup>(android.R.id.content)
            floatingWindow.show(rootView)
        }
    }

    override fun onResume() {
        super.onResume()
        // 每次 Activity 恢复时检查并显示悬浮球
        val hasBook = ListenStateManager.currentBook != null
        val hasUrl = ListenStateManager.currentBookUrlFlow.value.isNotBlank()
        Log.d("MainActivity", "onResume: hasBook=$hasBook, hasUrl=$hasUrl, url='${ListenStateManager.currentBookUrlFlow.value}'")

        if (hasBook && hasUrl) {
            val rootView = findViewById<ViewGroup>(android.R.id.content)
            floatingWindow.show(rootView)
            Log.d("MainActivity", "悬浮球已显示")
        } else {
            Log.w("MainActivity", "没有听书任务，不显示悬浮球")
        }
    }

    override fun onDestroy() {
        // The gate check and its 500 ms poll end with the activity.
        gateAutoOpenHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Container names do not match indices: the tabStore2 container selects index 0 (the native
     * store page), and the tabLink container selects index 6 (the H5 store page).
     */
    private fun initListeners() {
        // Store (商店1)
        binding.tabStore2Container.setOnClickListener {
            updateBottomTab(0)
        }

        // Drama (短剧)
        binding.tabDramaContainer.setOnClickListener {
            updateBottomTab(1)
        }

        // Video (视频)
        binding.tabVideoContainer.setOnClickListener {
            updateBottomTab(2)
        }

        // Welfare (福利)
        binding.tabWelfareContainer.setOnClickListener {
            updateBottomTab(3)
        }

        // Shelf (书架)
        binding.tabShelfContainer.setOnClickListener {
            updateBottomTab(4)
        }

        // Settings (设置)
        binding.tabSettingsContainer.setOnClickListener {
            updateBottomTab(5)
        }

        // Store (商店) - H5 商店页
        binding.tabLinkContainer.setOnClickListener {
            updateBottomTab(6)
        }
    }

    /**
     * 更新底部导航栏状态并切换Fragment
     * @param index Tab索引：0=商店, 1=短剧, 2=视频, 3=福利, 4=书架, 5=设置, 6=H5商店
     * @param fromWelfareUnlock 是否来自福利解锁（忽略福利锁定状态）
     */
    fun updateBottomTab(index: Int, fromWelfareUnlock: Boolean = false) {
        // 福利 Tab 锁判断：非解锁回调进入时，由 onWelfareTabSelected() 决定是否允许切换
        if (index == 3 && !fromWelfareUnlock) {
            // A locked welfare tab returns before any icon, page or preference changes, so the
            // previous tab stays fully selected.
            val unlocked = welfareWebViewFragment.onWelfareTabSelected()
            if (!unlocked) {
                // 锁定：什么都不做，不切换 Tab
                return
            }
        }

        // Colors are parsed on every call. Exactly one tab, the one matching index, gets the
        // selected color and icon.
        val selectedColor = Color.parseColor("#2196F3")
        val normalColor = Color.parseColor("#666666")

        // 商店
        binding.ivTabStore2.setImageResource(if (index == 0) R.drawable.tab_store_selected else R.drawable.tab_store_normal)
        binding.tvTabStore2.setTextColor(if (index == 0) selectedColor else normalColor)

        // 短剧
        binding.ivTabDrama.setImageResource(if (index == 1) R.drawable.tab_drama_selected else R.drawable.tab_drama_normal)
        binding.tvTabDrama.setTextColor(if (index == 1) selectedColor else normalColor)

        // 视频
        binding.ivTabVideo.setImageResource(if (index == 2) R.drawable.tab_video_selected else R.drawable.tab_video_normal)
        binding.tvTabVideo.setTextColor(if (index == 2) selectedColor else normalColor)

        // 福利
        binding.ivTabWelfare.setImageResource(if (index == 3) R.drawable.tab_welfare_selected else R.drawable.tab_welfare_normal)
        binding.tvTabWelfare.setTextColor(if (index == 3) selectedColor else normalColor)

        // 书架
        binding.ivTabShelf.setImageResource(if (index == 4) R.drawable.tab_shelf_selected else R.drawable.tab_shelf_normal)
        binding.tvTabShelf.setTextColor(if (index == 4) selectedColor else normalColor)

        // 设置
        binding.ivTabSettings.setImageResource(if (index == 5) R.drawable.tab_settings_selected else R.drawable.tab_settings_normal)
        binding.tvTabSettings.setTextColor(if (index == 5) selectedColor else normalColor)

        // Store (商店) - H5 商店页
        binding.ivTabLink.setImageResource(if (index == 6) R.drawable.tab_link_selected else R.drawable.tab_link_normal)
        binding.tvTabLink.setTextColor(if (index == 6) selectedColor else normalColor)

        // Handle full-screen WebView for welfare tab
        binding.layoutBottomNav.visibility = if (index == 3) View.GONE else View.VISIBLE

        // Switch Fragment
        val fragment: androidx.fragment.app.Fragment = when (index) {
            0 -> storeCsjFragment     // 首页默认显示商店UI
            1 -> dramaFragment
            2 -> videoFragment
            3 -> welfareWebViewFragment
            4 -> shelfFragment
            5 -> settingsFragment
            6 -> storeWebViewFragment // tab 6：H5 商店页
            else -> storeWebViewFragment
        }
        switchFragment(fragment)

        // ✨ 刷新书架Fragment（切换到书架页面时）
        if (index == 4 && fragment is ShelfFragment) {
            fragment.refresh()
        }

        // tab 0-3 视为商店页激活，其他 Tab 不激活
        interstitialAdManager.setStoreTabActive(index in 0..3)
        // Saved under a key in "app_state", not under main_tab_index. getCachedMainTab reads only
        // the latter, so this value does not choose the startup tab here.
        getSharedPreferences("app_state", MODE_PRIVATE).edit().putInt("last_bottom_tab", index).apply()
    }

    private fun switchFragment(fragment: androidx.fragment.app.Fragment) {
        try {
            // Every visible tab page is hidden and the target is added only once, so fragments are
            // kept alive and reused rather than replaced.
            val transaction = supportFragmentManager.beginTransaction()
            // 隐藏 fragment_container 中所有已添加的 Fragment
            supportFragmentManager.fragments.forEach {
                // Only visible pages inside fragment_container are hidden. Fragments hosted in
                // other views are left alone.
                if (it.isAdded && it.isVisible && it.id == R.id.fragment_container) {
                    transaction.hide(it)
                }
            }
            // 如果 Fragment 还没 add，则 add 进来
            if (!fragment.isAdded) {
                // The isAdded guard avoids adding the same instance twice, which FragmentManager
                // rejects with an IllegalStateException.
                transaction.add(R.id.fragment_container, fragment)
            }
            transaction.show(fragment)
            // 使用 commitAllowingStateLoss 来避免 IllegalStateException
            // 当 Activity 状态已保存时会丢失这次事务，但避免崩溃
            transaction.commitAllowingStateLoss()
        } catch (e: Exception) {
            // 崩溃时降级：返回商店页
            updateBottomTab(0)
        }
    }

    private fun prewarmWelfareFragment() {
        // Guarded by isAdded so a repeated call does nothing. Adding and hiding in one transaction
        // keeps the page out of view until updateBottomTab shows it.
        if (welfareWebViewFragment.isAdded) return

        supportFragmentManager.beginTransaction()
            .add(R.id.fragment_container, welfareWebViewFragment)
            .hide(welfareWebViewFragment)
            .commitAllowingStateLoss()
    }

    /**
     * Prewarm Drama Fragment
     */
    private fun prewarmDramaFragment() {
        if (dramaFragment.isAdded) return

        supportFragmentManager.beginTransaction()
            .add(R.id.fragment_container, dramaFragment)
            .hide(dramaFragment)
            .commitAllowingStateLoss()
    }

    /**
     * Prewarm Video Fragment
     */
    private fun prewarmVideoFragment() {
        if (videoFragment.isAdded) return

        supportFragmentManager.beginTransaction()
            .add(R.id.fragment_container, videoFragment)
            .hide(videoFragment)
            .commitAllowingStateLoss()
    }

    private fun prewarmShelfFragment() {
        // The shelf page is created and hidden early, but its refresh runs only when
        // updateBottomTab selects index 4.
        if (shelfFragment.isAdded) return

        supportFragmentManager.beginTransaction()
            .add(R.id.fragment_container, shelfFragment)
            .hide(shelfFragment)
            .commitAllowingStateLoss()
    }

    private fun prewarmSettingsFragment() {
        if (settingsFragment.isAdded) return

        supportFragmentManager.beginTransaction()
            .add(R.id.fragment_container, settingsFragment)
            .hide(settingsFragment)
            .commitAllowingStateLoss()
    }

    /**
     * 预创建 StoreWebViewFragment
     */
    private fun prewarmStoreWebViewFragment() {
        // The H5 store page must be in the container before applyBottomTabSwitchFromNewFormat
        // calls updateUrl on it, and before the back callback asks it to handle back.
        if (storeWebViewFragment.isAdded) return
        supportFragmentManager.beginTransaction()
            .add(R.id.fragment_container, storeWebViewFragment)
            .hide(storeWebViewFragment)
            .commitAllowingStateLoss()
    }

    /**
     * 进入 App 立即拉取福利门控配置
     */
    private fun prefetchWelfareGateConfig() {
        welfareWebViewFragment.prefetchUnlockConfig()
    }

    /**
     * 启动时从远程拉取底部 Tab 开关配置
     */
    private fun loadBottomTabSwitchConfig() {
        // The remote config supplies every tab, main tab and ad switch handled below. Until it
        // arrives, the values cached from the previous launch stay in effect.
        val configUrl = "https://config.example/app/welfare3009.json"
        Tools.fetchWelfareConfig(configUrl, object : Tools.WelfareConfigCallback {
            override fun onSuccess(root: JSONObject) {
                try {
                    // The channel and sub-channel come from string resources. A non-numeric value
                    // becomes -1 and is passed to matchWelfareConfig unchanged.
                    val channel = getString(R.string.channel).toIntOrNull() ?: -1
                    val sub = getString(R.string.sub_channel_id).toIntOrNull() ?: -1
                    val data = Tools.matchWelfareConfig(root, channel, sub)
                    // If no config entry matches, nothing is applied and the cached switches from
                    // applyCachedBottomTabSwitch stay as they are.
                    data?.let {
                        runOnUiThread {
                            // ✨ 使用新的配置格式来应用所有配置（tab、maintab、广告等）
                            applyBottomTabSwitchFromNewFormat(it)
                        }
                    }
                } catch (_: Exception) {}
            }
            // Failures are ignored, which again leaves the cached tab state on screen.
            override fun onFailure(errorMessage: String) {}
        })
    }

    /**
     * ✨ 从新的配置格式应用底部 Tab 开关 + 主 Tab + 广告开关
     * 新格式支持：tab、maintab、interAd、feedAd、bannerAd、rewardAd、splashAd、tab0_link_0
     * 其中 tab 字段是逗号分隔的 1/0 字符串
     */
    private fun applyBottomTabSwitchFromNewFormat(item: JSONObject) {
        // 读取 tab 字段（逗号分隔的 1/0 字符串），缺失则默认全开
        val tabStr = item.optString("tab", "1,1,1,1,1,1")
        // Example: "1,0,1" becomes [1,0,1], is padded with seven 1s and cut to seven entries,
        // giving [1,0,1,1,1,1,1], so only the drama tab is hidden. A non-numeric entry counts as 1
        // (open), and entries past the seventh are dropped. The six-entry default likewise pads
        // the link tab to open.
        val parts = tabStr.split(",").map { it.trim().toIntOrNull() ?: 1 }
        // 补齐索引 0-6，共7个 tab（含 tab6 商店2）
        val flags = (parts + List(7) { 1 }).take(7)
        val openStore = flags[0] != 0
        val openDrama = flags[1] != 0
        val openVideo = flags[2] != 0
        val openWelfare = flags[3] != 0
        val openShelf = flags[4] != 0
        val openSettings = flags[5] != 0
        val openLink = flags[6] != 0

        // 应用 Tab 开关
        binding.tabStore2Container.visibility = if (openStore) View.VISIBLE else View.GONE
        binding.tabDramaContainer.visibility = if (openDrama) View.VISIBLE else View.GONE
        binding.tabVideoContainer.visibility = if (openVideo) View.VISIBLE else View.GONE
        binding.tabWelfareContainer.visibility = if (openWelfare) View.VISIBLE else View.GONE
        binding.tabShelfContainer.visibility = if (openShelf) View.VISIBLE else View.GONE
        binding.tabSettingsContainer.visibility = if (openSettings) View.VISIBLE else View.GONE
        binding.tabLinkContainer.visibility = if (openLink) View.VISIBLE else View.GONE

        // 商店 tab 跳转链接单独处理
        val storeUrl = item.optString("tab0_link_0", "").trim()
        if (storeUrl.isNotBlank()) {
            storeWebViewFragment.updateUrl(storeUrl)
            // ✨ 缓存链接到 sharedPreferences，以便下次启动时立即使用
            getSharedPreferences("store_webview_config", MODE_PRIVATE)
                .edit()
                .putString("cached_tab0_link_0", storeUrl)
                .apply()
        }

        // 缓存到 sharedPreferences
        cacheBottomTabSwitch(openStore, openDrama, openVideo, openWelfare, openShelf, openSettings, openLink)

        // 当前若在被关闭的 Tab（如短剧），自动切到商店首页
        if (!openVideo && videoFragment.isVisible) {
            updateBottomTab(0)
        }
        if (!openWelfare && welfareWebViewFragment.isVisible) {
            updateBottomTab(0)
        }
        if (!openLink && storeWebViewFragment.isVisible) {
            updateBottomTab(0)
        }

        // ✨ 应用广告开关
        applyAdSwitches(item)

        // ✨ 应用主 Tab 设置（考虑开关状态）
        applyMainTab(item)

        // 当前正在 tab6，若该开关被远端关闭，跳回商店首页
        if (getCurrentVisibleTabIndex() == 6 && !openLink) {
            updateBottomTab(0)
        }
    }

    /**
     * ✨ 应用主 Tab 设置（maintab 字段：1-7 对应 7 个 tab 的入口）
     * 考虑 tab 开关状态
     */
    private fun applyMainTab(item: JSONObject) {
        // maintab 值 1-7 对应 tab 索引：1→0, 2→1, 3→2, 4→3, 5→4, 6→5, 7→6
        val maintabValue = item.optInt("maintab", 0)

        // 映射到实际 tab 索引（maintab 值 - 1）
        val targetTabIndex = when (maintabValue) {
            2 -> 1  // 短剧
            3 -> 2  // 视频
            4 -> 3  // 福利
            5 -> 4  // 书架
            6 -> 5  // 设置
            7 -> 6  // 商店2
            else -> 0  // 默认 tab0（商店1，含 1 及所有未知值）
        }

        // 检查目标 tab 是否开启
        val tabOpens = getTabOpenStates()
        // A closed target switches to the store right away and caches 0. An open target is only
        // cached: the current page does not change until the next launch reads the value in
        // onCreate.
        if (targetTabIndex < tabOpens.size && !tabOpens[targetTabIndex]) {
            // 目标 tab 关闭，强制回到商店首页
            updateBottomTab(0)
            // 同时更新缓存，防止下次启动又去尝试关闭的 tab
            val sp = getSharedPreferences(tabConfigSpName, MODE_PRIVATE)
            sp.edit().putInt(spKeyMainTab, 0).apply()
            return
        }

        // ✨ 缓存主 Tab 索引（直接使用 tab 索引 0-6）
        val sp = getSharedPreferences(tabConfigSpName, MODE_PRIVATE)
        sp.edit().putInt(spKeyMainTab, targetTabIndex).apply()
    }

    /**
     * 获取当前可见 Fragment 对应的 tab 索引
     */
    private fun getCurrentVisibleTabIndex(): Int {
        // Checks run in tab order and the first visible page wins. When none is visible, the
        // result is 0.
        return when {
            storeCsjFragment.isVisible -> 0
            dramaFragment.isVisible -> 1
            videoFragment.isVisible -> 2
            welfareWebViewFragment.isVisible -> 3
            shelfFragment.isVisible -> 4
            settingsFragment.isVisible -> 5
            storeWebViewFragment.isVisible -> 6
            else -> 0
        }
    }

    /**
     * 获取缓存的 tab 开关状态（用于检查目标 tab 是否开启）
     */
    private fun getTabOpenStates(): List<Boolean> {
        val sp = getSharedPreferences(tabConfigSpName, MODE_PRIVATE)
        // Every key defaults to true, so before any config has been cached each tab counts as
        // open.
        return listOf(
            sp.getBoolean("open_store", true),
            sp.getBoolean("open_drama", true),
            sp.getBoolean("open_video", true),
            sp.getBoolean("open_welfare", true),
            sp.getBoolean("open_shelf", true),
            sp.getBoolean("open_settings", true),
            sp.getBoolean("open_link", true)
        )
    }

    /**
     * 获取缓存的主 Tab 索引
     */
    private fun getCachedMainTab(): Int {
        val sp = getSharedPreferences(tabConfigSpName, MODE_PRIVATE)
        return sp.getInt(spKeyMainTab, 0)
    }

    /**
     * ✨ 应用广告开关（支持运行时动态更新）
     */
    private fun applyAdSwitches(item: JSONObject) {
        // A missing key defaults to 1, and any non-zero value enables the ad type; for example, 2
        // counts as on. Only 0 turns an ad type off.
        val interAd = item.optInt("interAd", 1)
        val feedAd = item.optInt("feedAd", 1)
        val bannerAd = item.optInt("bannerAd", 1)
        val rewardAd = item.optInt("rewardAd", 1)
        val splashAd = item.optInt("splashAd", 1)

        // 更新 AdConfig 的广告启用开关
        AdConfig.ENABLE_INTERSTITIAL_ADS = interAd != 0
        AdConfig.ENABLE_NATIVE_ADS = feedAd != 0
        AdConfig.ENABLE_BANNER_ADS = bannerAd != 0
        AdConfig.ENABLE_REWARD_VIDEO_ADS = rewardAd != 0
        AdConfig.ENABLE_SPLASH_ADS = splashAd != 0
    }

    /**
     * 应用底部 Tab 开关配置
     */
    private fun applyBottomTabSwitch(tabObj: JSONObject) {
        // Handles a format keyed "1" to "6", which maps to tab indices 0 to 5. The H5 store tab is
        // not read here, and cacheBottomTabSwitch records it as open through its default
        // parameter.
        val openStore = readTabOpen(tabObj.optJSONObject("1"), true)
        val openDrama = readTabOpen(tabObj.optJSONObject("2"), true)
        val openVideo = readTabOpen(tabObj.optJSONObject("3"), true)
        val openWelfare = readTabOpen(tabObj.optJSONObject("4"), true)
        val openShelf = readTabOpen(tabObj.optJSONObject("5"), true)
        val openSettings = readTabOpen(tabObj.optJSONObject("6"), true)

        binding.tabStore2Container.visibility = if (openStore) View.VISIBLE else View.GONE
        binding.tabDramaContainer.visibility = if (openDrama) View.VISIBLE else View.GONE
        binding.tabVideoContainer.visibility = if (openVideo) View.VISIBLE else View.GONE
        binding.tabWelfareContainer.visibility = if (openWelfare) View.VISIBLE else View.GONE
        binding.tabShelfContainer.visibility = if (openShelf) View.VISIBLE else View.GONE
        binding.tabSettingsContainer.visibility = if (openSettings) View.VISIBLE else View.GONE

        // 缓存到 sharedPreferences
        cacheBottomTabSwitch(openStore, openDrama, openVideo, openWelfare, openShelf, openSettings)

        // 当前若在被关闭的 Tab（如短剧），自动切到商店首页
        if (!openVideo && videoFragment.isVisible) {
            updateBottomTab(0)
        }
        if (!openWelfare && welfareWebViewFragment.isVisible) {
            updateBottomTab(0)
        }
    }

    /**
     * 读取 tab 配置项的 open 字段（支持布尔、数字、字符串），缺失时返回默认值
     */
    private fun readTabOpen(tabItem: JSONObject?, defaultValue: Boolean): Boolean {
        // A null tabItem or a missing "open" key returns the default. Examples: "TRUE" and "1"
        // give true, "yes" gives false, and 0.5 truncates to 0 and gives false. JSONObject.NULL
        // reaches the else branch and returns the default.
        val v = tabItem?.opt("open") ?: return defaultValue
        return when (v) {
            is Boolean -> v
            is Number -> v.toInt() != 0
            is String -> v.equals("true", ignoreCase = true) || v == "1"
            else -> defaultValue
        }
    }

    /**
     * These key names must match the ones read by getTabOpenStates and applyCachedBottomTabSwitch.
     * A key written under a different name would quietly fall back to true.
     */
    private fun cacheBottomTabSwitch(
        openStore: Boolean,
        openDrama: Boolean,
        openVideo: Boolean,
        openWelfare: Boolean,
        openShelf: Boolean,
        openSettings: Boolean,
        openLink: Boolean = true
    ) {
        val sp = getSharedPreferences(tabConfigSpName, MODE_PRIVATE)
        sp.edit()
            .putBoolean("open_store", openStore)
            .putBoolean("open_drama", openDrama)
            .putBoolean("open_video", openVideo)
            .putBoolean("open_welfare", openWelfare)
            .putBoolean("open_shelf", openShelf)
            .putBoolean("open_settings", openSettings)
            .putBoolean("open_link", openLink)
            .apply()
    }

    private fun applyCachedBottomTabSwitch() {
        val sp = getSharedPreferences(tabConfigSpName, MODE_PRIVATE)
        // The presence of open_store serves as the marker for the whole cache. On first launch the
        // layout keeps the visibility it was inflated with.
        if (!sp.contains("open_store")) return

        binding.tabStore2Container.visibility = if (sp.getBoolean("open_store", true)) View.VISIBLE else View.GONE
        binding.tabDramaContainer.visibility = if (sp.getBoolean("open_drama", true)) View.VISIBLE else View.GONE
        binding.tabVideoContainer.visibility = if (sp.getBoolean("open_video", true)) View.VISIBLE else View.GONE
        binding.tabWelfareContainer.visibility = if (sp.getBoolean("open_welfare", true)) View.VISIBLE else View.GONE
        binding.tabShelfContainer.visibility = if (sp.getBoolean("open_shelf", true)) View.VISIBLE else View.GONE
        binding.tabSettingsContainer.visibility = if (sp.getBoolean("open_settings", true)) View.VISIBLE else View.GONE
        binding.tabLinkContainer.visibility = if (sp.getBoolean("open_link", true)) View.VISIBLE else View.GONE
    }

    /**
     * 供外部调用：
     * 1. 将底部 Tab 切换到"视频"页
     * 2. 显示 StoreCsjFragment 的调试页
     */
    fun switchToStoreCsjWithDebug() {
        // Index 2 is the video tab, so storeCsjFragment, where the debug page lives, is hidden by
        // this switch. The back callback closes the debug page only while that fragment is
        // visible.
        updateBottomTab(2)  // 切换到视频 tab
        storeCsjFragment.showDebugPage()  // 显示调试页
    }

    /**
     * 禁用返回键（广告播放时调用）
     */
    fun disableBackPressDuringAd() {
        // The back callback reads this flag only after the web pages and the debug page have had
        // their turn, so those still handle back while an ad plays.
        isAdPlaying = true
    }

    /**
     * 允许返回键（广告播放完成后调用）
     */
    fun enableBackPressAfterAd() {
        isAdPlaying = false
    }

    /**
     * Repaints the same icons, colors and bar visibility as updateBottomTab, but without the
     * welfare lock check, the page switch or the saved tab index.
     */
    private fun updateBottomTabUI(index: Int) {
        val selectedColor = Color.parseColor("#2196F3")
        val normalColor = Color.parseColor("#666666")

        binding.ivTabStore2.setImageResource(if (index == 0) R.drawable.tab_store_selected else R.drawable.tab_store_normal)
        binding.tvTabStore2.setTextColor(if (index == 0) selectedColor else normalColor)

        binding.ivTabDrama.setImageResource(if (index == 1) R.drawable.tab_drama_selected else R.drawable.tab_drama_normal)
        binding.tvTabDrama.setTextColor(if (index == 1) selectedColor else normalColor)

        binding.ivTabVideo.setImageResource(if (index == 2) R.drawable.tab_video_selected else R.drawable.tab_video_normal)
        binding.tvTabVideo.setTextColor(if (index == 2) selectedColor else normalColor)

        binding.ivTabWelfare.setImageResource(if (index == 3) R.drawable.tab_welfare_selected else R.drawable.tab_welfare_normal)
        binding.tvTabWelfare.setTextColor(if (index == 3) selectedColor else normalColor)

        binding.ivTabShelf.setImageResource(if (index == 4) R.drawable.tab_shelf_selected else R.drawable.tab_shelf_normal)
        binding.tvTabShelf.setTextColor(if (index == 4) selectedColor else normalColor)

        binding.ivTabSettings.setImageResource(if (index == 5) R.drawable.tab_settings_selected else R.drawable.tab_settings_normal)
        binding.tvTabSettings.setTextColor(if (index == 5) selectedColor else normalColor)

        binding.ivTabLink.setImageResource(if (index == 6) R.drawable.tab_link_selected else R.drawable.tab_link_normal)
        binding.tvTabLink.setTextColor(if (index == 6) selectedColor else normalColor)

        // Handle full-screen WebView for welfare tab
        binding.layoutBottomNav.visibility = if (index == 3) View.GONE else View.VISIBLE
    }

    private fun setupStatusBar() {
        // 设置状态栏透明
        window.statusBarColor = Color.TRANSPARENT
        // This flag is required for the transparent statusBarColor set above to take effect.
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        // 内容延伸到状态栏下，状态栏图标为深色
        window.decorView.systemUiVisibility =
            android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    private fun preloadAds() {
        // Get rewarded video placement IDs
        val rewardedVideoPlacementIds = PlacementIdUtil.getRewardedVideoPlacements(this)

        // Preload "All" placement if available
        rewardedVideoPlacementIds["All"]?.let { placementId ->
            TakuSDKMgr.getInstance().loadRewardVideoAd(this, placementId)
        }
    }

    private fun dp(value: Int): Int {
        // Converts dp to pixels and rounds to the nearest pixel: at density 2.75, 10 dp gives 27.5
        // + 0.5 = 28 px.
        return (value * resources.displayMetrics.density + 0.5f).toInt()
    }
}
