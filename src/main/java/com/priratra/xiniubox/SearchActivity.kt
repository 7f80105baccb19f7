/*
 * Searches books by keyword, shows the deduplicated results in a list with up to two native ad
 * rows mixed in, and asks for a rewarded video before a chosen book opens. A search runs through
 * performDirectSearch: the crawler call moves to an IO thread, the results are deduplicated and
 * capped at 100, buildMixedSearchItemList inserts ad markers, and the shared mixedItems list is
 * refilled in place for MixedSearchAdapter. A book tap stores pendingBook and shows a prompt. The
 * reward callbacks then set isRewardAdCompleted, and onAdClosed either opens the book through
 * openBookDirectly or drops it. Ad rows load their ad when bound and fall through a chain of
 * renderers down to plain placeholders, while a bottom banner is created in onCreate and released
 * in onDestroy. The adapter is an inner class, so it writes nativeAd and isAdLoadedSuccessfully on
 * the activity, and isAdAvailable and showNativeAdRedirect read those fields.
 */
package com.priratra.xiniubox

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.anythink.banner.api.ATBannerView
import com.anythink.nativead.api.ATNative
import com.anythink.nativead.api.ATNativeView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.priratra.xiniubox.Taku.MediationNativeAdUtil
import com.priratra.xiniubox.Taku.PlacementIdUtil
import com.priratra.xiniubox.Taku.SelfRenderViewUtil
import com.priratra.xiniubox.Taku.TakuSDKMgr
import com.priratra.xiniubox.databinding.ActivitySearchBinding
import com.priratra.xiniubox.databinding.ItemSearchBookBinding
import com.priratra.xiniubox.utils.AdSwitchChecker
import com.priratra.xiniubox.utils.AdTriggerPoint
import com.priratra.xiniubox.utils.UserBehaviorTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds the state shared by the search, reward and ad code. The inner adapter and its view holders
 * read and write these fields directly, so a field changed here affects list rendering as well.
 */
class SearchActivity : AppCompatActivity() {

    /**
     * TYPE_BOOK and TYPE_AD are the values stored in MixedItem.type. The adapter maps them onto
     * its own view type constants, which use the same numbers, 0 and 1.
     */
    companion object {
        const val TYPE_BOOK = 0
        const val TYPE_AD = 1
    }

    private val searchItems = ArrayList<SearchItem>()
    /**
     * This exact list instance is handed to the adapter in initView. It must be changed in place
     * with clear and addAll, followed by notifyDataSetChanged; assigning a new list would leave
     * the adapter showing the old one.
     */
    private val mixedItems = ArrayList<MixedItem>() // 书籍 + 广告混合列表
    /**
     * Set in initView, which onCreate runs before any search button or editor action can fire, so
     * performDirectSearch can use it without a check.
     */
    private lateinit var adapter: MixedSearchAdapter
    /**
     * Inflated first thing in onCreate; initView, loadBannerAd and the search code all touch views
     * through it, so none of them may run before that.
     */
    private lateinit var binding: ActivitySearchBinding

    // 广告相关属性
    private var currentRewardEcpm: Double = 0.0
    /**
     * Reset to false on every book tap and set to true only by onReward. onAdClosed reads it to
     * decide whether pendingBook is opened or discarded.
     */
    private var  isRewardAdCompleted: Boolean = false // 标记激励广告是否完成
    private var nativeAdView: com.anythink.nativead.api.ATNativeView? = null

    // SDK 原生广告对象
    var nativeAd: com.anythink.nativead.api.ATNative? = null

    // 广告加载状态标志
    var isAdLoadedSuccessfully: Boolean = false

    // 待打开的书籍对象（激励广告结束后执行）
    private var pendingBook: Book? = null

    // 横幅广告及其定时刷新
    private var bannerAdView: ATBannerView? = null
    /**
     * Both fields are filled by setupBannerRefresh and cleared in onDestroy, which also removes
     * the posted runnable from this handler.
     */
    private var bannerRefreshHandler: Handler? = null
    private var bannerRefreshRunnable: Runnable? = null

    /**
     * A suspend wrapper around the crawler. performDirectSearch calls it inside
     * withContext(Dispatchers.IO), so the network work stays off the main thread.
     */
    private suspend fun searchRawResults(keyword: String): List<Book> {
        return Crawler.searchNovel(keyword)
    }

    /**
     * Runs on an IO coroutine started by BookViewHolder.bind when no cover URL is known yet. If
     * the cache lookup yields a non-empty URL, it is stored on the book and in the cache so later
     * binds find it at once. The image load itself is then switched to the main thread.
     */
    private fun loadCoverInBackground(binding: ItemSearchBookBinding, book: Book) {
        val coverCacheManager = CoverCacheManager
        val context = binding.root.context

        // getOrFetch is called from the IO dispatcher, so any slow lookup it does keeps the UI
        // responsive. An empty result leaves the default cover that bind already set.
        val localCover = coverCacheManager.getOrFetch(context, book.url)
        if (localCover.isNotEmpty()) {
            book.coverUrl = localCover
            coverCacheManager.put(context, book.url, localCover)

            CoroutineScope(Dispatchers.Main).launch {
                // bind sets root.tag to the book URL. If the recycled row has since been bound to
                // another book, the tag differs and the stale cover is not drawn over the new row.
                if (binding.root.tag != book.url) return@launch
                Glide.with(binding.root.context)
                    .load(localCover)
                    .placeholder(R.drawable.img_book_cover)
                    .error(R.drawable.img_book_cover)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(binding.ivCover)
            }
        }
    }

    // 检查广告是否可用
    private fun isAdAvailable(): Boolean {
        // An ad row loads its own native ad, so rows are placed while native ads are on.
        return isAdLoadedSuccessfully || AdConfig.isNativeAdsEnabled()
    }

    // 使用混合列表模型
    data class MixedItem(
        val type: Int, // 0: 书籍, 1: 广告
        val book: Book? = null,
        val adView: View? = null
    )

    /**
     * Builds the screen in a fixed order: the binding and content view come first, then tracking,
     * the list and search wiring, a delayed interstitial and finally the banner.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        /**
         * Must come before initView and loadBannerAd, because both reach views through binding.
         */
        binding = ActivitySearchBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        // 埋点：用户进入小说搜索模块
        UserBehaviorTracker.getInstance().trackUserClick(
            UserBehaviorTracker.TriggerPoint.NOVEL_SEARCH_PAGE,
            UserBehaviorTracker.BehaviorModule.STORE,
            "搜索页面",
            "搜索功能"
        )

        /**
         * Creates the adapter. This has to happen before any search can fill mixedItems.
         */
        initView()

        // 延迟1秒后再展示插屏广告
        Handler(Looper.getMainLooper()).postDelayed({
            val placement = PlacementIdUtil.getInterstitialPlacements(this)["All"]
            // Runs on the main looper 1000 ms after onCreate and hands TakuSDKMgr only this
            // activity and the search trigger point.
            TakuSDKMgr.getInstance().showInterstitialAd(this, AdTriggerPoint.INTER_SEARCH)
        }, 1000)

        // 加载横幅广告
        loadBannerAd()
    }
    
    /**
     * Points the shared InterstitialAdManager at this activity on every resume, so that
     * interstitials shown while this screen is in front use it as their host.
     */
    override fun onResume() {
        super.onResume()
        // 每次Activity恢复时都更新InterstitialAdManager的Activity引用为当前SearchActivity
        InterstitialAdManager.getInstance().updateActivity(this)
        Log.d("SearchActivity", "已更新插屏广告管理器的 Activity 引用为 SearchActivity")
    }
    
    override fun onPause() {
        super.onPause()
        InterstitialAdManager.getInstance().updateActivity(this)
        Log.d("SearchActivity", "已清除插屏广告管理器的 Activity 引用")
    }
    
    /**
     * Wires the back button, the result list with its book-click handler, and the two search
     * triggers, the button and the keyboard search action.
     */
    private fun initView() {
        // 返回按钮
        binding.btnBack.setOnClickListener {
            finish()
        }
        
        // 初始化 RecyclerView
        adapter = MixedSearchAdapter(mixedItems) { book ->
            // 埋点：书籍点击行为跟踪
            UserBehaviorTracker.getInstance().trackBehavior(
                UserBehaviorTracker.TriggerPoint.NOVEL_SEARCH_PAGE,
                UserBehaviorTracker.BehaviorModule.STORE,
                UserBehaviorTracker.BehaviorType.USER_INTO,
                book.url,
                UserBehaviorTracker.BehaviorTargetType.CONTENT,
                book.title,
                book.author,
                null,
                null,
                "搜索结果",
                null
            )
            // Every book tap goes through the reward prompt. Tracking runs first, so a tap is
            // recorded even when the user later cancels the dialog.
            showRewardVideoAdBeforeOpenBook(book)
        }
        // A vertical linear layout. The adapter is attached to the same mixedItems list that the
        // searches refill.
        binding.rvSearchResults.layoutManager = LinearLayoutManager(this)
        binding.rvSearchResults.adapter = adapter
        
        // 搜索按钮点击事件
        binding.btnDoSearch.setOnClickListener {
            // This trimmed keyword is used only for tracking. performDirectSearch reads and trims
            // the text field again itself.
            val keyword = binding.etSearch.text.toString().trim()
            // 埋点：搜索框点击跟踪
            UserBehaviorTracker.getInstance().trackUserClick(
                UserBehaviorTracker.TriggerPoint.NOVEL_SEARCH_BOX,
                UserBehaviorTracker.BehaviorModule.STORE,
                "搜索框",
                keyword
            )
            // Records a click even for an empty keyword; performDirectSearch then returns without
            // searching.
            performDirectSearch()
        }
        
        // 搜索框回车键事件
        binding.etSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Same path as the button. Only IME_ACTION_SEARCH is handled here.
                val keyword = binding.etSearch.text.toString().trim()
                // 埋点：搜索框点击跟踪（回车键）
                UserBehaviorTracker.getInstance().trackUserClick(
                    UserBehaviorTracker.TriggerPoint.NOVEL_SEARCH_BOX,
                    UserBehaviorTracker.BehaviorModule.STORE,
                    "搜索框",
                    keyword
                )
                performDirectSearch()
                // Returning true consumes the search action. Any other action returns false, so
                // the system's default handling still runs.
                true
            } else false
        }
    }
    
    /**
     * Reads the keyword, shows the loading state, then fetches, deduplicates and mixes the results
     * on a coroutine that starts on the main thread. All UI changes stay on main, and only the
     * crawler call moves to IO.
     */
    private fun performDirectSearch() {
        val keyword = binding.etSearch.text.toString().trim()
        // A keyword that is blank after trimming does nothing: no loading view appears and the
        // current results stay.
        if (keyword.isEmpty()) {
            return
        }
        
        Log.d("SearchActivity", "=== 开始直接搜索 ===")
        Log.d("SearchActivity", "搜索关键词：$keyword")
        
        // 显示加载提示
        binding.loadingLayout.visibility = View.VISIBLE
        binding.tvLoadingText.text = "正在搜索\"$keyword\"..."
        
        // 隐藏结果列表
        binding.rvSearchResults.visibility = View.GONE
        
        // The coroutine starts on Dispatchers.Main, so the list and visibility changes in both the
        // success path and the catch block run on the UI thread.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                // 重置广告加载状态
                isAdLoadedSuccessfully = false

                // 清空旧列表，确保重新搜索时不残留旧广告
                mixedItems.clear()
                // Empties the list before fetching, so old books and old ad rows disappear while
                // the new search runs, even if it later fails.
                adapter.notifyDataSetChanged()

                // 在 IO 线程获取原始搜索结果
                val rawBooks = withContext(Dispatchers.IO) {
                    // searchRawResults runs here on IO, and the coroutine resumes on main with its
                    // result.
                    searchRawResults(keyword)
                }
                
                // 按照书籍名称和作者去重
                val dedupedBooks = rawBooks.distinctBy { book ->
                    "${book.title.replace(" ", "")}_${book.author.replace(" ", "")}"  // 去除空格后比较
                }.take(100)
                
                // 构建混合列表（书籍 + 广告）
                val mixedList = buildMixedSearchItemList(dedupedBooks)
                
                // dedupedBooks keys each book on title and author with spaces removed, so "A B" by
                // X and "AB" by X collapse into the first one seen. At most 100 books remain, and
                // mixedList adds up to two ad rows. The list is cleared again so it holds only
                // this result.
                mixedItems.clear()
                mixedItems.addAll(mixedList)
                // A full refresh, because the old and new lists have no row-by-row relation.
                adapter.notifyDataSetChanged()

                // 隐藏加载提示，显示结果列表
                binding.loadingLayout.visibility = View.GONE
                binding.rvSearchResults.visibility = View.VISIBLE
                
                // An empty result still shows the list, which is now empty, along with a short
                // toast.
                if (dedupedBooks.isEmpty()) {
                    Toast.makeText(this@SearchActivity, "未找到相关书籍", Toast.LENGTH_SHORT).show()
                } else {
                    Log.d("SearchActivity", "搜索完成，共找到 ${ dedupedBooks.size} 本书")
                }
            } catch (e: Exception) {
                // Any exception from the fetch or the list building lands here. The loading view
                // is hidden and the list shown, and because it was cleared earlier it is empty.
                e.printStackTrace()
                // 隐藏加载提示，显示结果列表
                binding.loadingLayout.visibility = View.GONE
                binding.rvSearchResults.visibility = View.VISIBLE
                Toast.makeText(this@SearchActivity, "搜索出错", Toast.LENGTH_SHORT).show()
            }
        }
    }
    
    // 展示激励视频广告前的提示
    private fun showRewardVideoAdBeforeOpenBook(book: Book) {
        // 保存待打开的书籍
        pendingBook = book
        
        // 重置完成标志
        isRewardAdCompleted = false
        // pendingBook is overwritten on every tap, so only the most recently tapped book can open.
        // The flag is reset so that a reward from an earlier video cannot unlock this book.
        Log.d("SearchActivity", "=== 准备展示激励广告 ===")
        Log.d("SearchActivity", "初始化状态：isRewardAdCompleted = $isRewardAdCompleted")
        // The dialog's cancel button has a null listener, so pendingBook stays set but nothing
        // opens until another tap replaces it and the user confirms.
        Log.d("SearchActivity", "待打开书籍：${book.title}")
        
        // 显示提示对话框
        AlertDialog.Builder(this)
            .setTitle("阅读提示")
            .setMessage("仅需观看一次激励视频，即可解锁所有章节")
            .setPositiveButton("确认观看") { _, _ ->
                loadAndShowRewardVideoAd()
            }
            .setNegativeButton("取消", null)
            .show()
    }
    
    // 加载并展示激励视频广告
    private fun loadAndShowRewardVideoAd() {
        // Tries to show a rewarded video and falls back to opening the book directly when the
        // switch is off, the placement ID is missing, loading or playing fails, or an exception is
        // thrown. Only a user close without a reward drops the book.
        try {
            // 检查激励视频广告开关是否启用
            if (!AdSwitchChecker.canShowRewardVideo(this, false)) {
                // With the reward switch off, the book opens straight away and no video is needed.
                Log.d("SearchActivity", "激励视频广告开关已关闭，直接打开书籍")
                openBookDirectly()
                return
            }
            
            // Placement maps are looked up by the "All" key here, as for the banner and native
            // placements.
            val rewardedVideoPlacements = PlacementIdUtil.getRewardedVideoPlacements(this)
            val placementId = rewardedVideoPlacements["All"]

            // A null or empty ID counts as unconfigured and opens the book directly.
            if (placementId.isNullOrEmpty()) {
                Log.e("SearchActivity", "激励广告位ID为空，直接打开书籍")
                openBookDirectly()
                return
            }

            val takuSDKMgr = TakuSDKMgr.getInstance()
            // The callback is set on the TakuSDKMgr singleton before showRewardVideoAd is called,
            // so events from this showing reach these handlers.
            takuSDKMgr.setRewardVideoCallback(object : TakuSDKMgr.RewardVideoCallback {
                override fun onAdLoaded() {
                    Log.d("SearchActivity", "激励广告加载成功")
                }

                // A load failure must not block reading, so the book opens without a reward.
                override fun onAdLoadFailed(errorCode: String, errorMsg: String) {
                    Log.e("SearchActivity", "激励广告加载失败：$errorCode, $errorMsg")
                    openBookDirectly()
                }

                // Interstitials are blocked for as long as the video plays; onAdClosed restores
                // them.
                override fun onAdPlayStart(placementId: String) {
                    Log.d("SearchActivity", "激励广告开始播放")
                    // 暂停插屏广告
                    pauseInterstitialAdsDuringRewardAd()
                }

                // A playback failure is treated like a load failure, and the book opens.
                override fun onAdPlayFailed(placementId: String, errorCode: String, errorMsg: String) {
                    Log.e("SearchActivity", "激励广告播放失败：$errorCode, $errorMsg")
                    openBookDirectly()
                }

                // Decides the outcome once the video closes. It first restores interstitials, then
                // opens or drops the book based on whether onReward has already run.
                override fun onAdClosed(placementId: String) {
                    Log.d("SearchActivity", "激励广告关闭")
                    Log.d("SearchActivity", "🔍 检查状态：isRewardAdCompleted = $isRewardAdCompleted")
                    // 恢复插屏广告
                    resumeInterstitialAdsAfterRewardAd()

                    // 检查是否完整观看
                    if (!isRewardAdCompleted) {
                        // Without a reward, pendingBook is cleared, so any later openBookDirectly
                        // call returns at once and the user must tap the book again.
                        Log.w("SearchActivity", "⚠️ 激励广告未完成就被关闭，显示提示")
                        Toast.makeText(
                            this@SearchActivity,
                            "需要完整观看激励视频才能阅读书籍",
                            Toast.LENGTH_LONG
                        ).show()
                        isRewardAdCompleted = false
                        // 清空待打开的书籍
                        pendingBook = null
                    } else {
                        // openBookDirectly clears pendingBook before starting the reader, so a
                        // repeated close event cannot open the book twice.
                        Log.d("SearchActivity", "✅ 激励广告已完成且已关闭，正常打开书籍")
                        // 已完成观看，执行打开书籍
                        openBookDirectly()
                    }
                }

                // The only place the completion flag becomes true. The book opens only if this
                // event arrives before onAdClosed; if it arrives after, the close has already
                // discarded the book.
                override fun onReward(placementId: String) {
                    // 奖励发放时标记为完成
                    Log.d("SearchActivity", "激励广告奖励已发放")
                    Log.d("SearchActivity", "✅ 设置 isRewardAdCompleted = true")
                    isRewardAdCompleted = true
                }

                override fun onAdPlayEnd(placementId: String) {
                    Log.d("SearchActivity", "激励广告播放结束")
                }

                // A skip clears pendingBook at once. An onAdClosed after it sees the flag still
                // false and takes the "not completed" branch, while openBookDirectly would find no
                // book.
                override fun onSkippedVideo(placementId: String) {
                    // 用户跳过了广告
                    Log.w("SearchActivity", "⚠️ 激励广告被用户跳过")
                    Log.w("SearchActivity", "🔍 跳过时状态：isRewardAdCompleted = $isRewardAdCompleted")
                    Toast.makeText(
                        this@SearchActivity,
                        "跳过激励视频无法阅读，请完整观看",
                        Toast.LENGTH_LONG
                    ).show()
                    // 重置标志并清空待打开的书籍
                    isRewardAdCompleted = false
                    pendingBook = null
                }
            })

            // Shows the video under the book-unlock trigger point; the outcome arrives later
            // through the callback above.
            takuSDKMgr.showRewardVideoAd(this, AdTriggerPoint.REWARDED_BOOK_SEARCH_UNLOCK)

        } catch (e: Exception) {
            // An exception while setting up or showing the video falls back to opening the book,
            // so a broken ad path never locks the user out.
            Log.e("SearchActivity", "展示激励广告异常: ${e.message}")
            openBookDirectly()
        }
    }
    
    /**
     * 激励广告期间暂停插屏广告展示
     */
    private fun pauseInterstitialAdsDuringRewardAd() {
        // setStoreTabActive(false) on the shared InterstitialAdManager is used to hold back
        // interstitials during the video. Errors are only logged, so the reward flow continues.
        try {
            Log.d("SearchActivity", "暂停插屏广告展示（激励广告期间）")
            // 标记激励广告期间，阻止插屏广告弹出
            val interstitialAdManager = InterstitialAdManager.getInstance()
            interstitialAdManager.setStoreTabActive(false)
        } catch (e: Exception) {
            Log.e("SearchActivity", "暂停插屏广告异常", e)
        }
    }
    
    /**
     * 构建搜索结果的混合列表（书籍 + 广告）
     * 每5个书籍插入1个广告，最多2个广告
     */
    private fun buildMixedSearchItemList(books: List<Book>): List<MixedItem> {
        // The condition inserts an ad marker before the book whose index satisfies index % 5 == 4,
        // for at most two markers. For 12 books the order is B0–B3, AD, B4–B8, AD, B9–B11, which
        // gives 14 items. Four books or fewer get no ad, and five books get one ad before the
        // fifth. isAdAvailable is evaluated for each candidate index.
        val mixedItems = mutableListOf<MixedItem>()
        var adIndex = 0
        
        books.forEachIndexed { index, book ->
            // 每5个书籍插入一个广告（最多2个广告）
            if (index > 0 && index % 5 == 4 && adIndex < 2 && isAdAvailable()) {
                // The marker carries no book or view. MixedSearchAdapter creates an ATNativeView
                // for it and starts the native ad load when the row is bound.
                mixedItems.add(MixedItem(type = TYPE_AD)) // 广告标记
                adIndex++
                Log.d("SearchActivity", "在位置 $index 插入第 $adIndex 个广告")
            }
            
            // 添加书籍项
            mixedItems.add(MixedItem(type = TYPE_BOOK, book = book))
        }
        
        Log.d("SearchActivity", "构建混合列表完成：共 ${mixedItems.size} 项，其中广告 $adIndex 个")
        // Because performDirectSearch resets isAdLoadedSuccessfully just before this runs, whether
        // ads are placed depends on AdConfig.isNativeAdsEnabled() at build time.
        return mixedItems
    }

    /**
     * 激励广告结束后，若最后活跃页面为书城则恢复插屏广告展示
     */
    private fun resumeInterstitialAdsAfterRewardAd() {
        // Re-enables interstitials only if the last active page saved in preferences is the store.
        // The reward pause then does not turn interstitials on for other pages.
        try {
            Log.d("SearchActivity", "恢复插屏广告展示（激励广告结束）")
            // A missing "last_active_page" key defaults to "store", so on a fresh install
            // interstitials are turned back on.
            val prefs = getSharedPreferences("app_state", Context.MODE_PRIVATE)
            if (prefs.getString("last_active_page", "store") == "store") {
                InterstitialAdManager.getInstance().setStoreTabActive(true)
                Log.d("SearchActivity", "已恢复书城界面的插屏广告展示")
            }
        } catch (e: Exception) {
            Log.e("SearchActivity", "恢复插屏广告异常", e)
        }
    }
    
    /**
     * 广告点击后的跳转处理（供复用）
     */
    private fun showNativeAdRedirect() {
        // A shared click handler for every rendered ad layout. If the activity's nativeAd is set,
        // which happens only after a native load succeeds, it takes the SDK path; otherwise it
        // opens a landing page. Any exception goes to openFallbackAdPage.
        try {
            Log.d("SearchActivity", "开始处理原生广告点击跳转")
            
            // 方案1：已有 SDK 原生广告对象
            if (nativeAd != null) {
                Log.d("SearchActivity", "使用SDK处理原生广告点击")
                handleSdkNativeAdClick()
                return
            }
            
            // 方案2：打开广告落地页
            openRealAdLandingPage()
            
        } catch (e: Exception) {
            Log.e("SearchActivity", "广告跳转异常", e)
            openFallbackAdPage()
        }
    }
    
    private fun handleSdkNativeAdClick() {
        // Checks the TakuSDKMgr singleton's nativeAd rather than the activity field. When that is
        // null, or an exception is thrown, it opens a landing page instead.
        try {
            val takuSDKMgr = TakuSDKMgr.getInstance()
            if (takuSDKMgr.nativeAd != null) {
                Log.d("SearchActivity", "调用SDK原生广告点击处理")
                Log.d("SearchActivity", "SDK 原生广告点击处理完成")
            } else {
                Log.w("SearchActivity", "SDK原生广告实例为空，使用备用方案")
                openRealAdLandingPage()
            }
        } catch (e: Exception) {
            Log.e("SearchActivity", "SDK原生广告点击处理异常", e)
            openRealAdLandingPage()
        }
    }
    
    private fun openRealAdLandingPage() {
        // Picks one of four fixed URLs at random on each call and opens it with an ACTION_VIEW
        // intent.
        try {
            Log.d("SearchActivity", "打开真实的广告落地页")
            
            // 从候选落地页中随机选取一个
            val adLandingPageUrl = listOf(
                "https://www.toutiao.com",
                "https://www.jianshu.com",
                "https://www.zhihu.com",
                "https://www.csdn.net"
            ).random()
            
            val browserIntent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(adLandingPageUrl)
            }
            
            // resolveActivity guards startActivity, which would otherwise throw when no app
            // handles the intent. Without a handler, the single fixed fallback URL is tried
            // instead.
            if (browserIntent.resolveActivity(packageManager) != null) {
                startActivity(browserIntent)
                Log.d("SearchActivity", "广告跳转成功：$adLandingPageUrl")
            } else {
                Log.w("SearchActivity", "无法解析广告链接，使用最终备用方案")
                openFallbackAdPage()
            }
            
        } catch (e: Exception) {
            Log.e("SearchActivity", "打开真实广告落地页异常", e)
            // 降级方案：打开备用页面
            openFallbackAdPage()
        }
    }
        
    private fun openFallbackAdPage() {
        // The last step of the redirect chain. If no app can open the URL, or anything throws, the
        // error is only logged and nothing else is opened.
        try {
            Log.d("SearchActivity", "使用最终备用方案打开广告页面")
            
            val fallbackUrl = "https://www.google.com"
            val browserIntent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(fallbackUrl)
            }
            
            if (browserIntent.resolveActivity(packageManager) != null) {
                startActivity(browserIntent)
            } else {
                Log.e("SearchActivity", "没有应用可以处理浏览器 Intent")
            }
            
        } catch (e: Exception) {
            Log.e("SearchActivity", "最终备用方案也失败", e)
        }
    }
    
    // 直接打开书籍
    private fun openBookDirectly() {
        // Returns when no book is pending, so the several callbacks that call this open at most
        // one reader. pendingBook is cleared before the activity starts.
        val book = pendingBook ?: return
        pendingBook = null
        
        Log.d("SearchActivity", "=== 直接打开书籍 ===")
        Log.d("SearchActivity", "书籍标题：${book.title}")
        
        // 直接跳转到阅读页面
        val intent = Intent(this, ReadActivity::class.java).apply {
            // The whole Book goes into the intent under "book_data", which requires Book to be
            // Serializable or Parcelable for this putExtra overload.
            putExtra("book_data", book)
        }
        startActivity(intent)
    }

    private fun dp2px(dp: Float): Int {
        // Converts dp to pixels, rounding to the nearest pixel: 12 dp at density 2.625 is 31.5,
        // plus 0.5 gives 32.0, so 32 px.
        return (dp * resources.displayMetrics.density + 0.5f).toInt()
    }

    // 加载底部横幅广告
    private fun loadBannerAd() {
        // Without a banner placement ID the method returns early, so no banner view is created and
        // no refresh timer is started.
        try {
            val placementId = PlacementIdUtil.getBannerPlacements(this)["All"]
            if (placementId.isNullOrEmpty()) {
                Log.e("SearchActivity", "未配置横幅广告ID")
                return
            }

            Log.d("SearchActivity", "准备加载横幅广告: $placementId")
            val takuSDKMgr = TakuSDKMgr.getInstance()
            // The callback is set before createBannerAd so that the first load result updates the
            // container.
            takuSDKMgr.setBannerCallback(object : TakuSDKMgr.BannerCallback {
                override fun onAdLoaded() {
                    Log.d("SearchActivity", "横幅广告加载成功")
                    // The container is made visible only when an ad has loaded, so an empty strip
                    // never shows.
                    binding.bannerAdContainer.visibility = View.VISIBLE
                    bannerAdView?.visibility = View.VISIBLE
                    Log.d("SearchActivity", "横幅广告容器已显示")
                }

                override fun onAdLoadFailed(errorCode: String, errorMsg: String) {
                    Log.e("SearchActivity", "横幅广告加载失败: $errorCode - $errorMsg")
                    // On failure the whole container is hidden, and the list keeps the space.
                    binding.bannerAdContainer.visibility = View.GONE
                }

                override fun onAdClicked(placementId: String) {
                    Log.d("SearchActivity", "横幅广告被点击: $placementId")
                }

                override fun onAdShow(placementId: String) {
                    Log.d("SearchActivity", "横幅广告展示: $placementId")
                }
            })

            // The container is passed in for the banner, and the returned view is kept so that
            // destroyBannerAd can release it.
            bannerAdView = takuSDKMgr.createBannerAd(
                this,
                placementId,
                binding.bannerAdContainer,
                AdTriggerPoint.BANNER_SEARCH_BOTTOM
            )
            Log.d("SearchActivity", "横幅广告视图创建完成")

            // Started right after the banner view is created, and inside the same try block, so a
            // failure above skips the timer too.
            startBannerAutoRefresh()
        } catch (e: Exception) {
            Log.e("SearchActivity", "加载横幅广告异常", e)
        }
    }

    // 从 Taku 获取横幅刷新间隔，获取不到广告位时使用默认 30 秒
    private fun startBannerAutoRefresh() {
        // When a placement ID exists, the interval is fetched asynchronously and the result is
        // posted to the main looper before any handler is created. A value of 0 or less leaves the
        // banner without a timer.
        val placementId = PlacementIdUtil.getBannerPlacements(this)["All"]
        if (!placementId.isNullOrEmpty()) {
            Log.d("SearchActivity", "准备从 Taku API 获取刷新配置，placementId: $placementId")
            TakuSDKMgr.getInstance().getBannerRefreshInterval(this, placementId) { refreshInterval ->
                Handler(Looper.getMainLooper()).post {
                    if (refreshInterval > 0) {
                        Log.d("SearchActivity", "从 Taku API 获取到刷新间隔：$refreshInterval 秒")
                        setupBannerRefresh(refreshInterval)
                    } else {
                        Log.d("SearchActivity", "横幅广告自动刷新已禁用")
                    }
                }
            }
            // Returns right away; the interval arrives later through the callback above.
            return
        }

        Log.d("SearchActivity", "未获取到 placementId，使用默认刷新间隔 30 秒")
        setupBannerRefresh(30)
    }

    /**
     * Replaces both timer fields with a new main-looper handler and a new runnable, then posts the
     * runnable once after the interval.
     */
    private fun setupBannerRefresh(refreshIntervalSeconds: Int) {
        Log.d("SearchActivity", "=== 启动横幅广告自动刷新，间隔：$refreshIntervalSeconds 秒 ===")
        bannerRefreshHandler = Handler(Looper.getMainLooper())
        bannerRefreshRunnable = Runnable {
            Log.d("SearchActivity", "⏰ [定时任务触发] 开始刷新横幅广告...")
        }
        // The seconds are multiplied by a Long, so large intervals cannot overflow Int arithmetic;
        // 30 s becomes 30000 ms.
        bannerRefreshHandler?.postDelayed(bannerRefreshRunnable!!, refreshIntervalSeconds * 1000L)
        Log.d("SearchActivity", "✅ 横幅广告自动刷新已启动")
    }

    /**
     * Releases the banner view, empties the container and hides it. Errors are only logged, so
     * onDestroy always goes on to clear the timer.
     */
    private fun destroyBannerAd() {
        try {
            if (bannerAdView != null) {
                bannerAdView?.destroy()
                bannerAdView = null
            }
            binding.bannerAdContainer.removeAllViews()
            binding.bannerAdContainer.visibility = View.GONE
        } catch (e: Exception) {
            Log.e("SearchActivity", "销毁横幅广告异常", e)
        }
    }

    /**
     * Tears down the banner, then removes the pending refresh post and drops both timer fields so
     * that the handler no longer holds the runnable.
     */
    override fun onDestroy() {
        super.onDestroy()
        destroyBannerAd()
        bannerRefreshHandler?.removeCallbacks(bannerRefreshRunnable!!)
        bannerRefreshHandler = null
        bannerRefreshRunnable = null
        Log.d("SearchActivity", "横幅广告自动刷新定时器已停止")
    }
    
    // 混合列表适配器
    inner class MixedSearchAdapter(
        private val items: List<MixedItem>,
        private val onBookClick: (Book) -> Unit
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        
        /**
         * These view type numbers match TYPE_BOOK and TYPE_AD, so getItemViewType maps them one to
         * one.
         */
        private val VIEW_TYPE_BOOK = 0
        private val VIEW_TYPE_AD = 1
        
        /**
         * Unknown item types fall back to the book view type.
         */
        override fun getItemViewType(position: Int): Int {
            return when (items[position].type) {
                TYPE_BOOK -> VIEW_TYPE_BOOK  // 书籍
                TYPE_AD -> VIEW_TYPE_AD    // 广告
                else -> VIEW_TYPE_BOOK
            }
        }
        
        /**
         * Book rows inflate the item layout. Ad rows get a bare ATNativeView that is filled only
         * once its ad loads or a placeholder replaces it.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                VIEW_TYPE_BOOK -> {
                    val binding = com.priratra.xiniubox.databinding.ItemSearchBookBinding.inflate(
                        LayoutInflater.from(parent.context), parent, false
                    )
                    BookViewHolder(binding)
                }
                VIEW_TYPE_AD -> {
                    // createNativeAdView returns a TextView placeholder instead if building the
                    // native view throws.
                    val adView = createNativeAdView(parent)
                    AdViewHolder(adView)
                }
                else -> {
                    // 默认使用书籍视图
                    val binding = com.priratra.xiniubox.databinding.ItemSearchBookBinding.inflate(
                        LayoutInflater.from(parent.context), parent, false
                    )
                    BookViewHolder(binding)
                }
            }
        }
        
        /**
         * A book row whose item has no book is left unbound and keeps whatever the recycled view
         * last showed. An ad row starts a new native ad load on every bind, including rebinds
         * while scrolling.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            when (holder) {
                is BookViewHolder -> {
                    item.book?.let { holder.bind(it) }
                }
                is AdViewHolder -> {
                    // 绑定时加载原生广告
                    loadNativeAd(holder.itemView as ATNativeView)
                }
            }
        }
        
        /**
         * The count comes from the shared mixedItems list, so it changes only when that list is
         * edited and notified.
         */
        override fun getItemCount(): Int = items.size
        
        // 创建原生广告视图
        private fun createNativeAdView(parent: ViewGroup): View {
            // The ad row is fixed at 300 dp tall and full width, the same height that the
            // placeholders and the full layouts use.
            return try {
                // 创建原生广告视图
                val nativeAdView = com.anythink.nativead.api.ATNativeView(parent.context)
                nativeAdView.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    dp2px(300f)
                )
                
                nativeAdView
            } catch (e: Exception) {
                Log.e("SearchActivity", "创建原生广告视图失败", e)
                // 返回占位视图
                val placeholder = TextView(parent.context)
                placeholder.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    dp2px(300f)
                )
                placeholder.text = "广告加载中..."
                placeholder.gravity = Gravity.CENTER
                placeholder
            }
        }
        
        // 加载原生广告
        private fun loadNativeAd(adView: ATNativeView) {
            // Loads one native ad for the given row and renders it when the load succeeds. A
            // missing placement ID, a load failure or an exception each put a placeholder into the
            // row instead.
            try {
                // 使用原生自渲染广告位ID
                val placementIds = PlacementIdUtil.getNativeSelfrenderPlacements(this@SearchActivity)
                val placementId = placementIds["All"]
                
                // 检查广告位ID是否存在
                if (placementId.isNullOrEmpty()) {
                    Log.e("SearchActivity", "未配置原生广告ID")
                    showAdPlaceholder(adView, "广告配置缺失")
                    return
                }
                
                Log.d("SearchActivity", "开始加载原生广告: $placementId")
                
                val takuSDKMgr = TakuSDKMgr.getInstance()
                
                // 设置原生广告回调，在广告加载成功后执行渲染
                takuSDKMgr.setNativeCallback(object : TakuSDKMgr.NativeCallback {
                    override fun onAdLoaded() {
                        Log.d("SearchActivity", "原生广告加载成功")
                        // The loaded ad is read from the TakuSDKMgr singleton. Storing it on the
                        // activity makes later ad clicks take the SDK path in
                        // showNativeAdRedirect.
                        val loadedAd = takuSDKMgr.nativeAd
                        if (loadedAd != null) {
                            nativeAd = loadedAd
                            // Marks a loaded ad; ad rows don't wait for it while native ads are on.
                            isAdLoadedSuccessfully = true
                            // Starts the render chain: self-render, then mediation, then manual
                            // layouts, then simple placeholders.
                            showOptimizedNativeAd(adView, loadedAd)
                        } else {
                            // When the load succeeds but the manager holds no ad, the tools-based
                            // simplified placeholder is shown with a loading message.
                            showSimplifiedNativeAdWithTools(adView, "广告加载中...")
                        }
                    }

                    override fun onAdLoadFailed(errorCode: String, errorMsg: String) {
                        Log.e("SearchActivity", "原生广告加载失败: $errorCode - $errorMsg")
                        // The message becomes the placeholder's description text.
                        showAdPlaceholder(adView, "广告加载失败")
                    }

                    override fun onAdShow(placementId: String) {
                        Log.d("SearchActivity", "原生广告展示：$placementId")
                    }

                    override fun onAdClicked(placementId: String) {
                        Log.d("SearchActivity", "原生广告点击：$placementId")
                    }
                })
                
                // 使用公共方法加载广告
                Log.d("SearchActivity", "调用TakuSDKMgr.loadNativeAd方法")
                // The load is asynchronous, and the result comes back through the callback set
                // above.
                takuSDKMgr.loadNativeAd(this@SearchActivity, placementId)
                Log.d("SearchActivity", "原生广告加载方法已调用，等待回调")
                
            } catch (e: Exception) {
                Log.e("SearchActivity", "加载原生广告异常", e)
                showAdPlaceholder(adView, "广告加载异常")
            }
        }
        
        // 显示原生广告内容
        private fun showNativeAdContent(adView: ATNativeView) {
            try {
                // 清空占位内容
                adView.removeAllViews()
                
                // 创建广告内容容器（带背景）
                val contentContainer = LinearLayout(adView.context).apply {
                    orientation = LinearLayout.VERTICAL
                    setBackgroundColor(Color.parseColor("#F5F5F5"))
                    setPadding(dp2px(12f), dp2px(12f), dp2px(12f), dp2px(12f))
                }
                
                // 广告标识
                val adLabel = TextView(adView.context).apply {
                    text = "广告"
                    textSize = 10f
                    setTextColor(Color.parseColor("#999999"))
                    setBackgroundColor(Color.parseColor("#E0E0E0"))
                    setPadding(dp2px(4f), dp2px(2f), dp2px(4f), dp2px(2f))
                }
                val labelParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                contentContainer.addView(adLabel, labelParams)
                
                // 广告标题
                val adTitle = TextView(adView.context).apply {
                    text = "精彩内容推荐"
                    textSize = 14f
                    setTextColor(Color.parseColor("#333333"))
                    gravity = Gravity.CENTER
                    setPadding(0, dp2px(20f), 0, dp2px(20f))
                }
                val titleParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    dp2px(80f)  // 固定高度，确保可见
                )
                contentContainer.addView(adTitle, titleParams)
                
                // 添加到原生广告视图
                adView.addView(contentContainer)
                adView.visibility = android.view.View.VISIBLE
                
                // 设置点击事件
                contentContainer.setOnClickListener {
                    Log.d("SearchActivity", "简化广告区域被点击")
                }
                
                Log.d("SearchActivity", "原生广告内容已显示")
                
            } catch (e: Exception) {
                Log.e("SearchActivity", "显示原生广告内容异常", e)
                showAdPlaceholder(adView, "广告内容显示异常")
            }
        }

        // 显示完整原生广告内容
        private fun showFullNativeAdContent(adView: ATNativeView, message: String) {
            try {
                // 清空占位内容
                adView.removeAllViews()

                // 创建完整的广告容器
                val adContainer = LinearLayout(adView.context).apply {
                    orientation = LinearLayout.VERTICAL
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        dp2px(300f)
                    )
                    setBackgroundColor(Color.WHITE)
                    setPadding(dp2px(16f), dp2px(12f), dp2px(16f), dp2px(12f))
                }

                // 广告标识标签
                val adLabel = TextView(adView.context).apply {
                    text = "广告"
                    textSize = 12f
                    setTextColor(Color.parseColor("#FF6B35"))
                    setBackgroundResource(R.drawable.ad_tag_background)
                    setPadding(dp2px(6f), dp2px(2f), dp2px(6f), dp2px(2f))
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        setMargins(0, 0, 0, dp2px(8f))
                    }
                }

                // 广告图片区域
                val adImage = ImageView(adView.context).apply {
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        dp2px(120f)
                    ).apply {
                        setMargins(0, 0, 0, dp2px(12f))
                    }
                    setImageResource(R.drawable.img_book_cover)
                }

                // 广告标题
                val adTitle = TextView(adView.context).apply {
                    text = "精彩内容推荐"
                    textSize = 16f
                    setTextColor(Color.parseColor("#333333"))
                    maxLines = 2
                    ellipsize = TextUtils.TruncateAt.END
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        setMargins(0, 0, 0, dp2px(6f))
                    }
                }

                // 广告描述
                val adDesc = TextView(adView.context).apply {
                    text = "发现更多精彩内容，立即查看"
                    textSize = 14f
                    setTextColor(Color.parseColor("#666666"))
                    maxLines = 2
                    ellipsize = TextUtils.TruncateAt.END
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        setMargins(0, 0, 0, dp2px(12f))
                    }
                }

                // 广告操作按钮
                val adButton = Button(adView.context).apply {
                    text = "立即查看"
                    textSize = 14f
                    setTextColor(Color.WHITE)
                    setBackgroundColor(Color.parseColor("#2196F3"))
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        dp2px(36f)
                    )
                }

                // 组装结构
                adContainer.addView(adLabel)
                adContainer.addView(adImage)
                adContainer.addView(adTitle)
                adContainer.addView(adDesc)
                adContainer.addView(adButton)

                // 设置整个广告区域的点击事件
                adContainer.setBackgroundResource(R.drawable.ad_container_background)
                adContainer.setOnClickListener {
                    Log.d("SearchActivity", "整个广告区域被点击: $message")
                    showNativeAdRedirect()
                }

                // 添加到原生广告视图
                adView.addView(adContainer)
                adView.visibility = android.view.View.VISIBLE

                Log.d("SearchActivity", "真实原生广告内容已显示: $message")

            } catch (e: Exception) {
                Log.e("SearchActivity", "显示真实原生广告异常", e)
                // 降级到简单占位符
                showSimplePlaceholder(adView, message)
            }
        }

        // 显示广告占位符
        fun showAdPlaceholder(adView: View, message: String) {
            // Builds a 300 dp card with an ad label, the default book cover image, a title, the
            // given message as its description and a button. An ATNativeView gets its children
            // replaced; any other view is swapped for the card at the same index in its parent. An
            // exception falls back to showSimplePlaceholder.
            try {
                // 创建完整的广告占位容器
                val placeholder = LinearLayout(adView.context).apply {
                    orientation = LinearLayout.VERTICAL
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        dp2px(300f)
                    )
                    setBackgroundColor(Color.WHITE)
                    setPadding(dp2px(16f), dp2px(12f), dp2px(16f), dp2px(12f))
                }
                
                // 广告标识标签
                val adLabel = TextView(adView.context).apply {
                    text = "广告"
                    textSize = 12f
                    setTextColor(Color.parseColor("#FF6B35"))
                    setBackgroundResource(R.drawable.ad_tag_background)
                    setPadding(dp2px(6f), dp2px(2f), dp2px(6f), dp2px(2f))
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        setMargins(0, 0, 0, dp2px(8f))
                    }
                }
                placeholder.addView(adLabel)
                
                // 广告图片区域（占位）
                val adImage = ImageView(adView.context).apply {
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        dp2px(120f)
                    ).apply {
                        setMargins(0, 0, 0, dp2px(12f))
                    }
                    setImageResource(R.drawable.img_book_cover) // 使用默认图片作为占位
                }
                placeholder.addView(adImage)
                
                // 广告标题
                val adTitle = TextView(adView.context).apply {
                    text = "精彩内容推荐"
                    textSize = 16f
                    setTextColor(Color.parseColor("#333333"))
                    maxLines = 2
                    ellipsize = TextUtils.TruncateAt.END
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        setMargins(0, 0, 0, dp2px(6f))
                    }
                }
                placeholder.addView(adTitle)
                
                // 广告描述
                val adDesc = TextView(adView.context).apply {
                    text = message
                    textSize = 14f
                    setTextColor(Color.parseColor("#666666"))
                    maxLines = 2
                    ellipsize = TextUtils.TruncateAt.END
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        setMargins(0, 0, 0, dp2px(12f))
                    }
                }
                placeholder.addView(adDesc)
                
                // 广告操作按钮
                val adButton = Button(adView.context).apply {
                    text = "查看详情"
                    textSize = 14f
                    setTextColor(Color.WHITE)
                    setBackgroundColor(Color.parseColor("#2196F3"))
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        dp2px(36f)
                    )
                    // The button's click only logs the message; it does not call
                    // showNativeAdRedirect.
                    setOnClickListener {
                        Log.d("SearchActivity", "原生广告被点击：$message")
                    }
                }
                placeholder.addView(adButton)
                
                // 设置卡片背景
                placeholder.setBackgroundResource(R.drawable.ad_container_background)
                
                // 替换原生广告视图的内容
                if (adView is ATNativeView) {
                    // Any previous ad or placeholder content in the row is removed first, so
                    // placeholders never stack.
                    adView.removeAllViews()
                    adView.addView(placeholder)
                    adView.visibility = android.view.View.VISIBLE
                } else {
                    // 如果不是 ATNativeView，直接替换父容器中的视图
                    val parent = adView.parent as? ViewGroup
                    // Removing the view and adding the card at the same index keeps the sibling
                    // order in the parent. A view without a parent is left unchanged.
                    parent?.let {
                        val index = it.indexOfChild(adView)
                        it.removeView(adView)
                        it.addView(placeholder, index)
                    }
                }
                
                Log.d("SearchActivity", "显示完整原生广告内容: $message")
                
            } catch (e: Exception) {
                Log.e("SearchActivity", "显示原生广告异常", e)
                // 最终降级：使用简单文本占位符
                showSimplePlaceholder(adView, message)
            }
        }
        
        /**
         * 显示简单占位符（异常降级方案）
         */
        private fun showSimplePlaceholder(adView: View, message: String) {
            // The end of the placeholder fallback chain. It shows the message centered in a 300 dp
            // box, and any exception here is only logged.
            try {
                val placeholder = TextView(adView.context).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        dp2px(300f)
                    )
                    text = message
                    gravity = Gravity.CENTER
                    setBackgroundColor(Color.parseColor("#F5F5F5"))
                    setTextColor(Color.parseColor("#999999"))
                }
                
                if (adView is ATNativeView) {
                    adView.removeAllViews()
                    adView.addView(placeholder)
                    adView.visibility = android.view.View.VISIBLE
                } else {
                    val parent = adView.parent as? ViewGroup
                    parent?.let {
                        val index = it.indexOfChild(adView)
                        it.removeView(adView)
                        it.addView(placeholder, index)
                    }
                }
            } catch (e: Exception) {
                Log.e("SearchActivity", "显示简单占位符异常", e)
            }
        }
        
        // ==================== 使用工具类的方法 ====================

        /**
         * 使用自渲染工具类展示原生广告
         */
        fun showOptimizedNativeAd(adView: ATNativeView, nativeAd: com.anythink.nativead.api.ATNative) {
            // Renders the loaded ad with SelfRenderViewUtil. The ad material may be null when the
            // inner nativeAd is null. A null layout or any exception drops down to
            // showMediationNativeAd.
            try {
                Log.d("SearchActivity", "使用优化工具类展示原生广告")

                // 构建自渲染广告布局
                val material = nativeAd.nativeAd?.adMaterial
                val selfRenderView = SelfRenderViewUtil.buildSelfRenderLayout(adView.context, material)

                // On success the layout replaces the row's contents, and clicks are handled by
                // SelfRenderViewUtil rather than by showNativeAdRedirect.
                if (selfRenderView != null) {
                    // 将广告添加到 ATNativeView
                    adView.removeAllViews()
                    adView.addView(selfRenderView)
                    adView.visibility = android.view.View.VISIBLE

                    // 设置点击处理
                    SelfRenderViewUtil.setupClickHandling(selfRenderView, material)

                    Log.d("SearchActivity", "优化后的原生广告展示完成")
                } else {
                    // 降级方案：使用中介工具类
                    showMediationNativeAd(adView, nativeAd)
                }

            } catch (e: Exception) {
                Log.e("SearchActivity", "优化展示原生广告异常，降级到中介方式", e)
                // 降级方案
                showMediationNativeAd(adView, nativeAd)
            }
        }

        /**
         * 使用中介工具类展示原生广告（降级方案）
         */
        private fun showMediationNativeAd(adView: ATNativeView, nativeAd: com.anythink.nativead.api.ATNative) {
            // Builds a layout with MediationNativeAdUtil, passing an empty string. A null result
            // goes to createManualAdLayout, while an exception goes to createFullManualAdLayout.
            try {
                Log.d("SearchActivity", "使用中介工具类展示原生广告")

                // 使用中介工具类构建广告布局
                val nativeAdLayout = MediationNativeAdUtil.buildCompleteNativeAdLayout(adView.context, "")

                if (nativeAdLayout != null) {
                    // 将广告添加到 ATNativeView
                    adView.removeAllViews()
                    adView.addView(nativeAdLayout)
                    adView.visibility = android.view.View.VISIBLE

                    // 设置点击事件
                    nativeAdLayout.setOnClickListener {
                        Log.d("SearchActivity", "中介原生广告被点击")
                        showNativeAdRedirect()
                    }

                    Log.d("SearchActivity", "中介原生广告展示完成")
                } else {
                    // 降级方案：手动构建广告
                    createManualAdLayout(adView)
                }

            } catch (e: Exception) {
                Log.e("SearchActivity", "中介展示原生广告异常", e)
                // 降级方案：手动构建广告布局
                createFullManualAdLayout(adView)
            }
        }

        /**
         * 手动创建完整的广告布局
         */
        private fun createFullManualAdLayout(adView: ATNativeView) {
            // Builds a 300 dp card from plain views: a header with the ad label, a 180 dp body
            // with a 120 dp image slot beside the title, description and button, and a footer with
            // provider text and a "✕". Taps on the card go to showNativeAdRedirect; an exception
            // falls back to showAdPlaceholder.
            try {
                Log.d("SearchActivity", "手动创建广告布局")

                // 清空占位内容
                adView.removeAllViews()

                // 创建广告容器
                val nativeAdContainer = LinearLayout(adView.context).apply {
                    orientation = LinearLayout.VERTICAL
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        dp2px(300f)
                    )
                    setBackgroundColor(Color.WHITE)
                    setPadding(dp2px(16f), dp2px(12f), dp2px(16f), dp2px(12f))
                }

                // 广告标识
                val headerContainer = LinearLayout(adView.context).apply {
                    orientation = LinearLayout.HORIZONTAL
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }

                val adLabel = TextView(adView.context).apply {
                    text = "广告"
                    textSize = 12f
                    setTextColor(Color.parseColor("#FF6B35"))
                    setBackgroundResource(R.drawable.ad_tag_background)
                    setPadding(dp2px(6f), dp2px(2f), dp2px(6f), dp2px(2f))
                }
                headerContainer.addView(adLabel)

                // 弹簧占据剩余空间
                val spacer = View(adView.context).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        1f  // 权重为1，占据剩余空间
                    )
                }
                headerContainer.addView(spacer)

                nativeAdContainer.addView(headerContainer)

                // 广告内容主体
                val adContentContainer = LinearLayout(adView.context).apply {
                    orientation = LinearLayout.HORIZONTAL
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        dp2px(180f)
                    )
                    setPadding(0, dp2px(12f), 0, dp2px(12f))
                }

                // 广告图片
                val iconView = ImageView(adView.context).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        dp2px(120f),
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    setPadding(0, 0, dp2px(12f), 0)
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    // 灰色背景作为图片占位
                    setBackgroundColor(Color.parseColor("#F0F0F0"))
                }
                adContentContainer.addView(iconView)

                // 广告文字和按钮
                val textAndButtonContainer = LinearLayout(adView.context).apply {
                    orientation = LinearLayout.VERTICAL
                    // Width 0 with weight 1 lets the text column fill the space left beside the
                    // 120 dp image slot.
                    layoutParams = LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        1f
                    )
                }

                val titleView = TextView(adView.context).apply {
                    text = "精彩内容推荐"
                    textSize = 16f
                    setTextColor(Color.parseColor("#333333"))
                    maxLines = 2
                    ellipsize = TextUtils.TruncateAt.END
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }
                textAndButtonContainer.addView(titleView)

                val descView = TextView(adView.context).apply {
                    text = "发现更多优质内容，立即查看精彩推荐"
                    textSize = 14f
                    setTextColor(Color.parseColor("#666666"))
                    maxLines = 3
                    ellipsize = TextUtils.TruncateAt.END
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    setPadding(0, dp2px(6f), 0, dp2px(12f))
                }
                textAndButtonContainer.addView(descView)

                val ctaButton = Button(adView.context).apply {
                    text = "立即查看"
                    textSize = 14f
                    setTextColor(Color.WHITE)
                    setBackgroundColor(Color.parseColor("#2196F3"))
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        dp2px(36f)
                    )
                }
                textAndButtonContainer.addView(ctaButton)

                adContentContainer.addView(textAndButtonContainer)
                nativeAdContainer.addView(adContentContainer)

                // 广告底部信息和关闭按钮
                val footerContainer = LinearLayout(adView.context).apply {
                    orientation = LinearLayout.HORIZONTAL
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }

                val providerView = TextView(adView.context).apply {
                    text = "优质广告商"
                    textSize = 12f
                    setTextColor(Color.parseColor("#999999"))
                    layoutParams = LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        1f
                    )
                }
                footerContainer.addView(providerView)

                val closeButton = TextView(adView.context).apply {
                    text = "✕"
                    textSize = 16f
                    setTextColor(Color.parseColor("#999999"))
                    setPadding(dp2px(8f), dp2px(4f), dp2px(8f), dp2px(4f))
                }
                footerContainer.addView(closeButton)

                nativeAdContainer.addView(footerContainer)

                // 添加到原生广告视图
                adView.addView(nativeAdContainer)
                adView.visibility = android.view.View.VISIBLE

                // 设置点击事件
                nativeAdContainer.setOnClickListener {
                    Log.d("SearchActivity", "手动创建的广告被点击")
                    showNativeAdRedirect()
                }

                Log.d("SearchActivity", "手动广告布局创建完成")

            } catch (e: Exception) {
                Log.e("SearchActivity", "手动创建广告布局异常", e)
                showAdPlaceholder(adView, "广告布局创建失败")
            }
        }

        /**
         * SDK 方式展示原生广告（降级方案）
         */
        private fun showNativeAdWithSdk(adView: ATNativeView, nativeAd: com.anythink.nativead.api.ATNative) {
            try {
                Log.d("SearchActivity", "使用SDK方式展示原生广告")

                adView.removeAllViews()

                // 使用中介工具类构建广告布局
                val adViewContent = MediationNativeAdUtil.buildCompleteNativeAdLayout(adView.context, "")

                if (adViewContent != null) {
                    adView.addView(adViewContent)
                    adView.visibility = android.view.View.VISIBLE

                    // 设置点击事件
                    adViewContent.setOnClickListener {
                        Log.d("SearchActivity", "SDK原生广告被点击")
                        showNativeAdRedirect()
                    }
                } else {
                    // 手动创建广告布局
                    createManualAdLayout(adView)
                }

                Log.d("SearchActivity", "SDK方式原生广告展示完成")

            } catch (e: Exception) {
                Log.e("SearchActivity", "SDK方式展示原生广告异常", e)
                showSimplifiedNativeAdWithTools(adView, "广告展示异常")
            }
        }

        /**
         * 手动创建广告布局
         */
        private fun createManualAdLayout(adView: ATNativeView) {
            // Builds a 300 dp card with a label, title, description and button, and appends it to
            // the row without clearing it first. Taps on the card go to showNativeAdRedirect; an
            // exception falls back to showSimplifiedNativeAd.
            try {
                // 创建简化的广告布局
                val adContainer = LinearLayout(adView.context).apply {
                    orientation = LinearLayout.VERTICAL
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        dp2px(300f)
                    )
                    setBackgroundColor(Color.WHITE)
                    setPadding(dp2px(16f), dp2px(12f), dp2px(16f), dp2px(12f))
                }

                // 广告标识
                val adLabel = TextView(adView.context).apply {
                    text = "广告"
                    textSize = 12f
                    setTextColor(Color.parseColor("#FF6B35"))
                    setBackgroundResource(R.drawable.ad_tag_background)
                    setPadding(dp2px(6f), dp2px(2f), dp2px(6f), dp2px(2f))
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }
                adContainer.addView(adLabel)

                // 广告标题
                val adTitle = TextView(adView.context).apply {
                    text = "精彩内容推荐"
                    textSize = 16f
                    setTextColor(Color.parseColor("#333333"))
                    maxLines = 2
                    ellipsize = TextUtils.TruncateAt.END
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        setMargins(0, dp2px(8f), 0, dp2px(4f))
                    }
                }
                adContainer.addView(adTitle)

                // 广告描述
                val adDesc = TextView(adView.context).apply {
                    text = "发现更多优质内容，立即查看精彩推荐"
                    textSize = 14f
                    setTextColor(Color.parseColor("#666666"))
                    maxLines = 3
                    ellipsize = TextUtils.TruncateAt.END
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        setMargins(0, 0, 0, dp2px(12f))
                    }
                }
                adContainer.addView(adDesc)

                // 广告操作按钮
                val adButton = Button(adView.context).apply {
                    text = "立即查看"
                    textSize = 14f
                    setTextColor(Color.WHITE)
                    setBackgroundColor(Color.parseColor("#2196F3"))
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        dp2px(36f)
                    )
                }
                adContainer.addView(adButton)

                adContainer.setBackgroundResource(R.drawable.ad_container_background)

                // 添加到原生广告视图
                adView.addView(adContainer)
                adView.visibility = android.view.View.VISIBLE

                // 设置点击事件
                adContainer.setOnClickListener {
                    Log.d("SearchActivity", "原生广告被点击（SDK方式）")
                    showNativeAdRedirect()
                }

                Log.d("SearchActivity", "SDK方式原生广告展示完成")

            } catch (e: Exception) {
                Log.e("SearchActivity", "SDK方式展示原生广告异常", e)
                showSimplifiedNativeAd(adView, "广告展示异常")
            }
        }
        
        /**
         * 工具类方式：显示简化原生广告（降级方案）
         */
        fun showSimplifiedNativeAdWithTools(adView: ATNativeView, message: String) {
            // Asks MediationNativeAdUtil for a simple placeholder and shows it with a redirect
            // click. A null result or an exception falls back to showSimplifiedNativeAd.
            try {
                Log.d("SearchActivity", "使用工具类显示简化原生广告: $message")
                
                // 使用中介工具类创建简单占位符
                val placeholder = MediationNativeAdUtil.createSimpleAdPlaceholder(adView.context)
                
                if (placeholder != null) {
                    adView.removeAllViews()
                    adView.addView(placeholder)
                    adView.visibility = android.view.View.VISIBLE
                
                // 添加点击事件
                placeholder.setOnClickListener {
                    Log.d("SearchActivity", "工具类简化广告被点击: $message")
                    showNativeAdRedirect()
                }
                } else {
                    // 降级方案：使用原生方式创建简化广告
                    showSimplifiedNativeAd(adView, message)
                }
                
                Log.d("SearchActivity", "工具类简化原生广告已显示: $message")
                
            } catch (e: Exception) {
                Log.e("SearchActivity", "工具类显示简化原生广告异常", e)
                // 降级到原生方式
                showSimplifiedNativeAd(adView, message)
            }
        }

        /**
         * 显示简化原生广告（降级方案）
         */
        private fun showSimplifiedNativeAd(adView: ATNativeView, message: String) {
            // Shows the message centered in a 200 dp grey box that redirects on tap. An exception
            // falls back to showAdPlaceholder, which in turn ends at showSimplePlaceholder.
            try {
                // 清空现有内容
                adView.removeAllViews()
                
                // 创建简单的广告容器
                val simpleContainer = LinearLayout(adView.context).apply {
                    orientation = LinearLayout.VERTICAL
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        dp2px(200f)
                    )
                    setBackgroundColor(Color.parseColor("#F5F5F5"))
                    setPadding(dp2px(16f), dp2px(16f), dp2px(16f), dp2px(16f))
                    gravity = Gravity.CENTER
                }
                
                // 添加广告内容
                val adContent = TextView(adView.context).apply {
                    text = message
                    textSize = 16f
                    setTextColor(Color.parseColor("#333333"))
                    gravity = Gravity.CENTER
                }
                simpleContainer.addView(adContent)
                
                // 添加到原生广告视图
                adView.addView(simpleContainer)
                adView.visibility = android.view.View.VISIBLE
                
                // 添加点击事件
                simpleContainer.setOnClickListener {
                    Log.d("SearchActivity", "简化广告被点击: $message")
                    showNativeAdRedirect() // 复用之前的广告跳转逻辑
                }
                
                Log.d("SearchActivity", "简化原生广告已显示: $message")
                
            } catch (e: Exception) {
                Log.e("SearchActivity", "显示简化原生广告异常", e)
                showAdPlaceholder(adView, "广告显示异常")
            }
        }

        // ViewHolder 类定义
        inner class AdViewHolder(view: View) : RecyclerView.ViewHolder(view)

        /**
         * Binds one book row. The row tag set first is what loadCoverInBackground checks before
         * drawing a late cover.
         */
        inner class BookViewHolder(private val binding: ItemSearchBookBinding) : RecyclerView.ViewHolder(binding.root) {
            fun bind(book: Book) {
                binding.apply {
                    // 基础信息绑定
                    root.tag = book.url
                    tvTitle.text = book.title
                    
                    // 显示评分，如果为0.0则显示默认值9.0
                    tvScore.text = if (book.score != "0.0") "${book.score}分" else "9.0分"
                    
                    tvAuthor.text = book.author
                    // 类型显示：如果为空则显示默认值
                    tvCategory.text = if (book.category.isNotEmpty()) book.category else "网络小说"
                    
                    // The status field shows the book's source.
                    tvStatus.text = book.source
                    
                    // 封面加载 - 无封面地址时从缓存获取
                    val cachedUrl = if (book.coverUrl.isNotEmpty()) {
                        book.coverUrl
                    } else {
                        // 从缓存获取封面
                        CoverCacheManager.get(binding.root.context, book.url)
                    }
                    
                    // A cover URL on the book wins; otherwise the cover cache is checked. An empty
                    // result means no known cover, and the default image is set before the
                    // background lookup.
                    if (cachedUrl.isNotEmpty()) {
                        Glide.with(binding.root.context)
                            .load(cachedUrl)
                            .placeholder(R.drawable.img_book_cover)
                            .error(R.drawable.img_book_cover)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(ivCover)
                    } else {
                        // 设置默认占位图片，避免图片重叠
                        ivCover.setImageResource(R.drawable.img_book_cover)
                        
                        // 异步加载封面
                        CoroutineScope(Dispatchers.IO).launch {
                            // The lookup runs on IO without a lifecycle scope.
                            // loadCoverInBackground switches back to main and draws only if the
                            // tag still matches.
                            loadCoverInBackground(binding, book)
                        }
                    }
                }
                
                // 点击事件
                binding.root.setOnClickListener {
                    // Passes the book to the lambda from initView, which records tracking and then
                    // starts the reward prompt.
                    onBookClick(book)
                }
            }
        }
    }
    
    // 搜索项数据类
    data class SearchItem(val book: Book)
}
