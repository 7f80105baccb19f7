/*
 * Displays one book in a paged reader view, keeps it in step with the listening feature, and shows
 * ads around the reading session. onCreate reads the book and any listening position from the
 * intent, then builds the buttons and the reader. A coroutine in initReaderView loads the chapter
 * list and picks the start chapter. From that point the reader pulls chapter text on demand
 * through ChapterBookLoader, which fills the shared chapterContentCache. Listening progress
 * reaches the screen in two ways: through onNewIntent, and through an AudioStateListener that is
 * registered in onResume and removed in onPause. The overridden finish clears the resume record
 * and may hold the real finish back until an exit ad closes.
 */
package com.priratra.xiniubox

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.lifecycle.lifecycleScope

import com.priratra.xiniubox.Taku.PlacementIdUtil
import com.priratra.xiniubox.Taku.TakuSDKMgr
import com.priratra.xiniubox.databinding.ActivityReadBinding
import com.priratra.xiniubox.listen.engine.ListenStateManager
import com.priratra.xiniubox.listen.service.GlobalListenFloatingWindow
import com.priratra.xiniubox.listen.ui.ListenActivity
import com.priratra.xiniubox.utils.AdTriggerPoint
import com.priratra.xiniubox.utils.UserBehaviorTracker


import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.evredex.libreadview.basic.BasicReadView
import org.evredex.libreadview.load.BookLoader
import org.evredex.libreadview.turning.EffectFactory

class ReadActivity : AppCompatActivity() {
    /**
     * Reports one entry event for the current book, carrying its URL, title and author. It returns
     * silently when no book is set, so it only does anything after onCreate has assigned
     * currentBook.
     */
    private fun trackEnter() {
        val book = currentBook ?: return
        UserBehaviorTracker.getInstance().trackBehavior(
            UserBehaviorTracker.TriggerPoint.READ_VIEW,
            UserBehaviorTracker.BehaviorModule.OTHER,
            UserBehaviorTracker.BehaviorType.USER_INTO,
            book.url,
            UserBehaviorTracker.BehaviorTargetType.CONTENT,
            book.title,
            book.author,
            null, null,
            "阅读界面",
            null
        )
    }

    private lateinit var binding: ActivityReadBinding

    // 阅读设置
    private var currentFontSize = 18f        // 当前字号
    /**
     * These defaults are replaced by loadReaderSettings in onCreate before any view uses them.
     * Title size and paragraph spacing are loaded and applied to the reader, but no control on
     * this screen changes them.
     */
    private var currentTitleSize = 20f       // 标题字号
    private var currentLineSpacing = 8       // 段内行距
    private var currentParagraphSpacing = 12 // 段间距
    private var currentPagePadding = 12      // 边距
    /**
     * setupReaderControls overwrites this with the system brightness once the chapter list has
     * loaded. After that, slider moves keep it at 10 or more.
     */
    private var currentBrightness = -1       // -1 代表跟随系统

    /**
     * Set to true by tap paging and by catalog selection. AudioStateListener reads it, skips one
     * listening sync while it is true, and then resets it to false.
     */
    private var isManualPageTurn = false  // 用户手动翻页标志
    private lateinit var readView: BasicReadView
    private lateinit var catalogAdapter: CatalogAdapter
    /**
     * When this is null, onCreate finishes at once, and most helpers return early.
     */
    private var currentBook: Book? = null
    /**
     * List position i is reader chapter i + 1, because the reader view counts chapters from 1
     * while this list and the catalog adapter count from 0. The list stays empty until the
     * coroutine in initReaderView assigns it.
     */
    var chapterList: List<Chapter> = emptyList()
    /**
     * Keyed by chapter URL. ChapterBookLoader.loadChap fills it. The position math in onNewIntent,
     * initReaderView and the listen button only counts chapters whose text is already stored here.
     */
    val chapterContentCache = mutableMapOf<String, String>()
    /**
     * This integer goes straight to EffectFactory.create. The buttons in setupColorButtons map it
     * to names: 4, 3, 2, 5 and 7.
     */
    private var currentPageEffectType = 3
    private var currentPageBgColor = Color.parseColor("#F7F0E2")
    private var currentThemeTextColor = Color.parseColor("#333333")
    private var charOffsetFromAudio: Int = -1  // 听书时的字符偏移量（用于兼容旧逻辑）
    private var chapterIndexFromAudio: Int = -1  // 听书时的章节索引
    /**
     * AudioStateListener compares the listening chapter with this value, so the reader jumps only
     * when the listening chapter actually changes. onNewIntent also updates it after a successful
     * jump.
     */
    private var lastSyncedChapterIndex: Int = -1  // 上次同步的章节索引（避免重复通知）
    /**
     * This job is alive from onResume to onPause. Cancelling it removes the listening state
     * listener.
     */
    private var audioProgressJob: Job? = null  // 听书进度监听协程
    /**
     * Obtained once, when the activity object is constructed. onCreate and onResume both call show
     * on it.
     */
    private val floatingWindow = GlobalListenFloatingWindow.getInstance(this)

    /**
     * The order of steps matters here. Settings must be loaded before initReaderView applies the
     * style, and the listening extras must be read before initReaderView starts, because its
     * coroutine reads chapterIndexFromAudio and charOffsetFromAudio.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityReadBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupStatusBar()
        loadReaderSettings()

        // If the extra is missing or is not a Book, the screen closes through executeRealFinish.
        // That path skips the overridden finish and its exit ad.
        currentBook = intent.getSerializableExtra("book_data") as? Book
        if (currentBook == null) {
            executeRealFinish()
            return
        }

        // 接收听书进度（章节索引优先，其次字符偏移）
        chapterIndexFromAudio = intent.getIntExtra("extra_chapter_index", -1)
        charOffsetFromAudio = intent.getIntExtra("extra_char_offset", -1)

        // The chapter index takes priority over the offset. For example, extras of index 5 and
        // offset 2000 leave the offset at -1, so the offset fallback in initReaderView cannot run
        // and the reader opens chapter 5.
        if (chapterIndexFromAudio > 0) {
            // 优先使用章节索引
            android.util.Log.d("ReadActivity", "接收到听书章节索引: $chapterIndexFromAudio")
            charOffsetFromAudio = -1  // 清空旧字符偏移量，避免干扰
        } else if (charOffsetFromAudio > 0) {
            // 兼容旧机制（字符偏移量）
            android.util.Log.d("ReadActivity", "接收到听书进度: $charOffsetFromAudio")
        }

        // This runs before readView is assigned. The listen button wraps its readView calls in
        // runCatching, so tapping it early falls back to chapter 1, page 1.
        initButtons()

        // 后台加载章节目录
        initReaderView()

        // 初始化"加入书架"按钮状态
        updateAddToBookshelfButton()
        
        // Banner 广告：主动加载
        loadBannerAd()
        
        // 进入阅读界面时弹出插屏广告
        showEnterInterstitialAd()
        
        // Paired with resumeInterstitialAdsAfterReading, which runs in finish.
        stopInterstitialAdsInReading()
        trackEnter()
        
        // 存在听书任务时在阅读页显示悬浮球
        if (ListenStateManager.currentBook != null && ListenStateManager.currentBookUrlFlow.value.isNotBlank()) {
            val contentView = findViewById<android.view.ViewGroup>(android.R.id.content)
            floatingWindow.show(contentView)
        }
    }
    
    /**
     * Runs on every start, so after each return to this screen the stored last active page reads
     * "reading".
     */
    override fun onStart() {
        super.onStart()
        // 记录最后活跃页面
        getSharedPreferences("app_state", MODE_PRIVATE)
            .edit()
            .putString("last_active_page", "reading")
            .apply()
    }
    
    /**
     * Handles a return from the listening screen. It reads a chapter index and an offset within
     * that chapter; the offset uses a different key from the whole-book offset that onCreate
     * reads.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        android.util.Log.d("ReadActivity", "========== 收到新 Intent ==========")
        
        intent ?: run {
            android.util.Log.w("ReadActivity", "Intent 为 null")
            return
        }
        
        // 从听书返回时，更新听书进度（章节索引优先）
        val newChapterIndex = intent.getIntExtra("extra_chapter_index", -1)
        val newCharOffset = intent.getIntExtra("extra_char_offset_in_chapter", -1)
        
        android.util.Log.d("ReadActivity", "接收到的章节索引: $newChapterIndex")
        android.util.Log.d("ReadActivity", "接收到的章节内偏移: $newCharOffset")
        android.util.Log.d("ReadActivity", "当前章节列表大小: ${chapterList.size}")
        
        // The index must fall between 1 and chapterList.size, and the list must already be loaded.
        // Any other intent is only logged and otherwise ignored.
        if (newChapterIndex > 0 && chapterList.isNotEmpty() && newChapterIndex <= chapterList.size) {
            // 优先使用章节索引
            android.util.Log.d("ReadActivity", "使用章节索引跳转到第 $newChapterIndex 章")
            
            val success = readView.navigateToChapter(newChapterIndex)
            if (success) {
                // navigateToChapter counts from 1, while the adapter and the list count from 0.
                catalogAdapter.setCurrentIndex(newChapterIndex - 1)
                binding.tvStickyHeader.text = chapterList.getOrNull(newChapterIndex - 1)?.title ?: ""
                
                // 更新 lastSyncedChapterIndex
                lastSyncedChapterIndex = newChapterIndex
                android.util.Log.d("ReadActivity", "✓ 成功跳转到章节 $newChapterIndex，已更新 lastSyncedChapterIndex")
                
                // 如果有章节内偏移，尝试定位到具体页
                if (newCharOffset > 0) {
                    android.util.Log.d("ReadActivity", "尝试根据偏移量定位: $newCharOffset")
                    // The page lookup runs 300 ms after the jump, not straight away. Any exception
                    // inside it is logged and swallowed.
                    binding.readView.postDelayed({
                        try {
                            val chapterPageCount = readView.getCurChapPageCount()
                            val chapterUrl = chapterList[newChapterIndex - 1].url
                            val chapterContent = chapterContentCache[chapterUrl]
                            if (!chapterContent.isNullOrBlank() && chapterPageCount > 0) {
                                val chapLen = chapterContent.length
                                // The offset is mapped to a page by proportion. For example,
                                // offset 1500 in a 6000-character chapter of 20 pages gives a
                                // ratio of 0.25, so page 5. The coerceIn call keeps the result
                                // between 1 and the page count even when the offset is past the
                                // chapter's end.
                                val progressRatio = newCharOffset.toFloat() / chapLen
                                val estimatedPage = (chapterPageCount * progressRatio).toInt().coerceIn(1, chapterPageCount)

                                android.util.Log.d("ReadActivity", "章节长度=$chapLen, 偏移=$newCharOffset, " +
                                    "比例=${String.format("%.2f", progressRatio)}, " +
                                    "估算页码=$estimatedPage / $chapterPageCount")

                                // 使用 BasicReadView 的翻页动画方法
                                if (estimatedPage > 1) {
                                    val currentPage = readView.getCurChapPageIndex()
                                    val pagesToTurn = estimatedPage - currentPage
                                    if (pagesToTurn > 0) {
                                        // 向下翻页
                                        repeat(pagesToTurn) { readView.navigateToNextPage() }
                                        android.util.Log.d("ReadActivity", "✓ 已翻 $pagesToTurn 页，到达第 $estimatedPage 页")
                                    } else if (pagesToTurn < 0) {
                                        // 向上翻页
                                        repeat(-pagesToTurn) { readView.navigateToPrevPage() }
                                        android.util.Log.d("ReadActivity", "✓ 已翻 ${-pagesToTurn} 页，到达第 $estimatedPage 页")
                                    }
                                }
                            } else {
                                android.util.Log.w("ReadActivity", "无法获取章节内容或页数为0")
                            }
                        } catch (e: Exception) {
                            android.util.Log.e("ReadActivity", "定位章节内位置失败", e)
                        }
                    }, 300)
                }
            } else {
                android.util.Log.e("ReadActivity", "✗ 跳转章节失败")
            }
        } else {
            android.util.Log.w("ReadActivity", "没有接收到有效的章节索引或章节索引超出范围")
        }
    }

    /**
     * Runs on every resume. It registers a fresh listening listener and points the interstitial
     * manager at this activity again.
     */
    override fun onResume() {
        super.onResume()
        // 移除 FLAG_NOT_FOCUSABLE，让窗口可获得焦点
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        // 设置 FLAG_NOT_TOUCH_MODAL
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        )
        
        // 更新插屏广告管理器持有的 Activity
        InterstitialAdManager.getInstance().updateActivity(this)
        
        // Cancelled again in onPause, so the listener is only active while this screen is in the
        // foreground.
        startListeningToAudioProgress()
        
        // 有听书书籍且 URL 不为空时才显示悬浮球
        val hasBook = ListenStateManager.currentBook != null
        val hasUrl = ListenStateManager.currentBookUrlFlow.value.isNotBlank()
        android.util.Log.d("ReadActivity", "onResume: hasBook=$hasBook, hasUrl=$hasUrl, url='${ListenStateManager.currentBookUrlFlow.value}'")
        if (hasBook && hasUrl) {
            val contentView = findViewById<android.view.ViewGroup>(android.R.id.content)
            floatingWindow.show(contentView)
            android.util.Log.d("ReadActivity", "悬浮球已显示")
        } else {
            android.util.Log.w("ReadActivity", "没有听书任务，不显示悬浮球")
        }
    }

    override fun onPause() {
        super.onPause()
        // Cancelling the job runs its finally block, which removes the listening listener.
        audioProgressJob?.cancel()
        audioProgressJob = null
        
        // 插屏广告显示期间不保存阅读进度
        if (!isShowingInterstitialAd) {
            currentBook?.let { book ->
                try {
                    // Each value falls back to 1 if the reader is not ready or its call throws.
                    val curChapIndex = runCatching { readView.getCurChapIndex() }.getOrElse { 1 }
                    val curPageIndex = runCatching { readView.getCurChapPageIndex() }.getOrElse { 1 }
                    val total = runCatching { readView.getCurChapPageCount() }.getOrElse { 1 }
                    val chapterTitle = chapterList.getOrNull(curChapIndex - 1)?.title ?: ""
                    // A missing cover is fetched once and stored on the book, so all three saved
                    // records below carry it.
                    if (book.coverUrl.isNullOrBlank()) {
                        book.coverUrl = CoverCacheManager.getOrFetch(this, book.url)
                    }
                    // The percentage is within the current chapter only. For example, page 3 of 12
                    // gives 25. maxOf stops a zero page count from dividing by zero, and the
                    // result is clamped to 0–100.
                    val progress = ((curPageIndex.toFloat() / maxOf(1, total)) * 100).toInt().coerceIn(0, 100)
                    book.progress = progress
                    // The three stores run in order. An exception from any of them silently skips
                    // the stores that follow it.
                    ReaderHistoryManager.saveLastBook(this, book)
                    ReaderProgressManager.save(this, ReaderProgress(book.url, book.title, book.coverUrl, chapterTitle, curChapIndex, curPageIndex, System.currentTimeMillis()))
                    HistoryManager.saveHistory(this, book, chapterTitle, curChapIndex, curPageIndex)
                } catch (_: Exception) {
                }
                
                // 记录最后阅读的书籍
                if (!isFinishingHandled) {
                    getSharedPreferences("app_state", MODE_PRIVATE).edit()
                        .putString("last_reading_book", com.google.gson.Gson().toJson(book))
                        .apply()
                }
            }
        }
    }

    /**
     * Declared next to finish, which is the only place that sets it. Both onPause and finish read
     * it.
     */
    private var isFinishingHandled = false  // 防重标志
    
    /**
     * Leaving the screen goes through this override. It clears the resume record, re-enables
     * interstitials, and then may show an exit ad. In that case the real finish waits for the ad
     * to close, the ad to fail, or a 1.5 s timer, whichever comes first. Later calls are harmless
     * because executeRealFinish checks isFinishing.
     */
    override fun finish() {
        // 防止重复调用
        if (isFinishingHandled) return
        isFinishingHandled = true
        
        // 正常退出时清除最后阅读记录
        getSharedPreferences("app_state", MODE_PRIVATE).edit()
            .remove("last_reading_book")
            .apply()
        
        // 恢复插屏广告
        resumeInterstitialAdsAfterReading()
        
        // 如果广告已开启且有插屏，退出前尝试展示一次
        try {
            if (AdConfig.isAdsEnabled() && AdConfig.isInterstitialAdsEnabled()) {
                val placementIds = PlacementIdUtil.getInterstitialPlacements(this)
                val placementId = placementIds["All"]
                if (!placementId.isNullOrEmpty()) {
                    // 设置关闭时执行 finish 的逻辑
                    TakuSDKMgr.getInstance().setInterstitialCallback(object : TakuSDKMgr.InterstitialCallback {
                        override fun onAdLoaded() {}
                        override fun onAdLoadFailed(errorCode: String, errorMsg: String) { executeRealFinish() }
                        override fun onAdShow(placementId: String) {}
                        override fun onAdClicked(placementId: String) {}
                        override fun onAdClosed(placementId: String) { executeRealFinish() }
                    })
                    // 执行展示
                    TakuSDKMgr.getInstance().showInterstitialAd(this, AdTriggerPoint.INTER_OUT_READ)
                    // 1.5 秒后兜底关闭
                    window.decorView.postDelayed({ executeRealFinish() }, 1500L)
                    return
                }
            }
        } catch (e: Exception) { }

        executeRealFinish()
    }

    /**
     * Calls the framework finish directly, bypassing the override above. The guard makes repeated
     * calls from the ad callbacks and the timer do nothing.
     */
    private fun executeRealFinish() {
        if (!isDestroyed && !isFinishing) {
            super.finish()
        }
    }

    /**
     * Created in loadBannerAd and destroyed in onDestroy.
     */
    private var bannerAdView: com.anythink.banner.api.ATBannerView? = null
    /**
     * Set before an entry interstitial is shown. It is reset when the ad fails to load, closes, or
     * cannot be shown.
     */
    private var isShowingInterstitialAd = false  // 是否正在显示插屏广告

    override fun onDestroy() {
        super.onDestroy()
        // 清理 Banner 广告
        try {
            bannerAdView?.destroy()
        } catch (_: Exception) {}
    }

    /**
     * The reader view, style and tap handling are set up synchronously. Everything that needs the
     * chapter list runs in a coroutine on a standalone Main scope, not lifecycleScope, so it is
     * not cancelled when the activity is destroyed.
     */
    private fun initReaderView() {
        readView = binding.readView
        readView.setPageEffect(EffectFactory.create(currentPageEffectType))
        applyReaderStyle()
        bindReaderInteractions()
        
        val book = currentBook ?: return
        CoroutineScope(Dispatchers.Main).launch {
            // 后台加载目录
            chapterList = withContext(Dispatchers.IO) { ReaderHelper.loadChapterList(this@ReadActivity, book) }
            // An empty chapter list closes the screen directly, without the exit ad.
            if (chapterList.isEmpty()) {
                Toast.makeText(this@ReadActivity, "获取目录失败，请更换小说源", Toast.LENGTH_LONG).show()
                executeRealFinish()
                return@launch
            }

            // 设置目录
            catalogAdapter = CatalogAdapter()
            binding.lvCatalog.adapter = catalogAdapter
            binding.lvCatalog.setOnItemClickListener { _, _, position, _ ->
                binding.drawerLayout.closeDrawer(GravityCompat.END)
                
                // 标记为用户主动翻页
                isManualPageTurn = true
                
                // The list position counts from 0, and the reader chapter counts from 1.
                val targetChapterIndex = position + 1
                android.util.Log.d("ReadActivity", "用户从目录选择章节 $targetChapterIndex")
                
                if (readView.navigateToChapter(targetChapterIndex)) {
                    catalogAdapter.setCurrentIndex(position)
                }
            }

            // 页面改变时更新索引
            readView.setOnPageChangeListener { _, _ ->
                val curChapIndex = runCatching { readView.getCurChapIndex() }.getOrElse { 1 }
                catalogAdapter.setCurrentIndex((curChapIndex - 1).coerceIn(0, chapterList.lastIndex))
                binding.tvStickyHeader.text = chapterList.getOrNull(curChapIndex - 1)?.title ?: "暂无目录"
                
                // 翻页时自动关闭顶部和底部菜单
                if (binding.topMenu.visibility == View.VISIBLE) {
                    toggleReaderBars()
                    android.util.Log.d("ReadActivity", "翻页时关闭菜单")
                } else if (binding.bottomMenu.visibility == View.VISIBLE) {
                    toggleReaderBars()
                    android.util.Log.d("ReadActivity", "翻页时关闭菜单")
                }
            }
            // 初始化吸顶与控件
            binding.tvStickyHeader.text = chapterList.firstOrNull()?.title ?: "暂无目录"
            binding.topMenu.visibility = View.GONE
            binding.bottomMenu.visibility = View.GONE
            setupReaderControls()

            val progress = ReaderProgressManager.get(this@ReadActivity, book.url)
            // Saved progress defaults to chapter 1, page 1. startPage always comes from saved
            // progress, even when listening data changes the chapter.
            var startChapter = progress?.chapterIndex ?: 1
            val startPage = progress?.pageIndex ?: 1
            
            android.util.Log.d("ReadActivity", "初始进度: 章节=$startChapter, 页码=$startPage")
            
            // 如果有听书进度且在合理范围内
            val targetChapterIndex = chapterIndexFromAudio  // 直接使用类成员变量
            // The start chapter is chosen in this order: the listening chapter index when it is
            // within 1..size, then the whole-book character offset, then saved progress.
            if (targetChapterIndex > 0 && targetChapterIndex <= chapterList.size) {
                startChapter = targetChapterIndex
                android.util.Log.d("ReadActivity", "从听书同步: 直接使用章节索引=$startChapter")
            } else if (charOffsetFromAudio > 0 && chapterList.isNotEmpty()) {
                // 兼容旧逻辑：通过字符偏移量计算章节
                var gap = 0
                for ((idx, chap) in chapterList.withIndex()) {
                    val len = chapterContentCache[chap.url]?.takeIf { it.isNotBlank() }?.length ?: continue
                    gap += len
                    if (charOffsetFromAudio <= gap) {
                        android.util.Log.d("ReadActivity", "从听书同步: 通过偏移量计算章节=${idx + 1}")
                        startChapter = idx + 1
                        break
                    }
                }
            }
            
            android.util.Log.d("ReadActivity", "最终打开章节: $startChapter, 总章节数: ${chapterList.size}")
            
            // 预加载前后临近章节
            preloadChapters(startChapter, range = 2)
            
            // The reader gets its table of contents and chapter text through ChapterBookLoader.
            readView.openBook(ChapterBookLoader(book), startChapter, startPage)
        }
    }
    
    // 预加载临近章节
    private fun preloadChapters(currentChapIndex: Int, range: Int) {
        // Runs on its own IO scope, independent of the activity lifecycle.
        CoroutineScope(Dispatchers.IO).launch {
            ReaderHelper.preloadChapterContent(currentChapIndex, this@ReadActivity, range)
        }
    }

    /**
     * Pushes every cached style value to the reader and to the surrounding containers. It runs
     * once at setup and again after each theme change; updateReaderTheme picks the text color.
     */
    private fun applyReaderStyle() {
        readView.setHeaderAndFooterTextColor(currentThemeTextColor)
        readView.setContentTextColor(currentThemeTextColor)
        readView.setTitleTextColor(currentThemeTextColor)
        readView.setPageBackgroundColor(currentPageBgColor)
        binding.readContainer.setBackgroundColor(currentPageBgColor)
        binding.headerContainer.setBackgroundColor(currentPageBgColor)
        binding.topMenu.setBackgroundColor(currentPageBgColor)
        binding.bottomMenu.setCardBackgroundColor(currentPageBgColor)
        readView.setPagePadding(currentPagePadding)
        readView.setContentTextSize(currentFontSize)
        readView.setTitleTextSize(currentTitleSize)
        readView.setContentLineMargin(currentLineSpacing)
        readView.setContentParaMargin(currentParagraphSpacing)
    }

    private fun bindReaderInteractions() {
        readView.isClickable = true
        readView.isFocusable = true
        readView.isFocusableInTouchMode = true
        // The tap's horizontal position is a percentage of the width. Below 30 turns back a page,
        // above 70 turns forward, and anything in between, such as 50, toggles the menus. Tapping
        // to turn a page also closes any open menu first.
        readView.setOnClickRegionListener { xPercentage, _ ->
            val areMenusShowing = binding.topMenu.visibility == View.VISIBLE || binding.bottomMenu.visibility == View.VISIBLE

            when {
                xPercentage < 30 -> {
                    // 左侧区域 (上一页)
                    if (areMenusShowing) toggleReaderBars()
                    isManualPageTurn = true
                    android.util.Log.d("ReadActivity", "用户点击左侧区域，准备上一页")
                    readView.navigateToPrevPage()
                    
                }
                xPercentage > 70 -> {
                    // 右侧区域 (下一页)
                    if (areMenusShowing) toggleReaderBars()
                    isManualPageTurn = true
                    android.util.Log.d("ReadActivity", "用户点击右侧区域，准备下一页")
                    readView.navigateToNextPage()

                }
                else -> {
                    toggleReaderBars()
                }
            }
            // Returns true whichever region was tapped.
            true
        }
    }

    /**
     * The slider range is 0–255 and starts at the system brightness, or 127 if that cannot be
     * read. Only changes made by the user alter the window brightness, so opening the menu leaves
     * the screen as it is.
     */
    private fun setupReaderControls() {
        // 初始化亮度滑块
        binding.seekBrightness.max = 255
        val sysBrightness = try {
            Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS)
        } catch (_: Exception) { 127 }
        currentBrightness = sysBrightness
        binding.seekBrightness.progress = sysBrightness

        binding.seekBrightness.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Values below 10 are raised to 10, so dragging to the left end never blacks
                    // out the screen.
                    currentBrightness = progress.coerceAtLeast(10)
                    setWindowBrightness(currentBrightness)
                }
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        // 字号按钮
        binding.btnFontSmall.setOnClickListener { updateFontSize(currentFontSize - 1f) }
        binding.btnFontBig.setOnClickListener { updateFontSize(currentFontSize + 1f) }
        binding.btnLineSpacingMinus.setOnClickListener { updateLineSpacing((currentLineSpacing - 1).coerceAtLeast(2)) }
        binding.btnLineSpacingPlus.setOnClickListener { updateLineSpacing(currentLineSpacing + 1) }

        // 初始化显示
        binding.tvFontSizeNum.text = currentFontSize.toInt().toString()

        // 设置颜色按钮
        setupColorButtons()
    }

    /**
     * Rebuilds both button rows from scratch. removeAllViews stops a second call from adding
     * duplicate buttons. The color names are carried in the list but not displayed.
     */
    private fun setupColorButtons() {
        val colors = listOf(
            0xFFF1F1F1.toInt() to "白色",
            0xFFF7F1E8.toInt() to "米色",
            0xFFD4CBB0.toInt() to "浅卡其",
            0xFFC5B391.toInt() to "浅棕",
            0xFF664F4A.toInt() to "棕色"
        )

        binding.colorContainer.removeAllViews()

        colors.forEach { (color, _) ->
            val colorButton = FrameLayout(this).apply {
                layoutParams = LinearLayout.LayoutParams(dp(34), dp(34)).apply {
                    marginEnd = dp(14)
                }
                setBackgroundResource(R.drawable.reader_color_circle)
                // The shared circle drawable is tinted with each swatch's color.
                background?.setTint(color)
                setOnClickListener {
                    updateReaderTheme(color)
                    updateColorSelection(this, color)
                }
            }
            binding.colorContainer.addView(colorButton)

            // 初始选中状态
            if (color == currentPageBgColor) {
                updateColorSelection(colorButton, color, false)
            }
        }

        // 翻页效果按钮
        binding.effectContainer.removeAllViews()

        // The labels map to the integers that EffectFactory.create receives. Type 3 ("覆盖") matches
        // the field's default.
        val effects = listOf(
            "平移" to 4,
            "覆盖" to 3,
            "仿真" to 2,
            "滚动" to 5,
            "曲面" to 7
        )

        effects.forEach { (name, effectType) ->
            val effectButton = TextView(this).apply {
                layoutParams = LinearLayout.LayoutParams(dp(50), dp(34)).apply {
                    marginEnd = dp(10)
                }
                setPadding(dp(2), 0, dp(2), 0)
                gravity = android.view.Gravity.CENTER
                text = name
                textSize = 12f
                setTextColor(Color.parseColor("#6E665A"))
                setBackgroundResource(R.drawable.bg_font_control)

                // updatePageEffect applies the effect first. The following updateEffectSelection
                // then sees an equal type, so it only moves the highlight and does not apply the
                // effect a second time.
                setOnClickListener {
                    updatePageEffect(effectType)
                    updateEffectSelection(this, effectType)
                }
            }
            binding.effectContainer.addView(effectButton)

            // 初始选中状态
            if (effectType == currentPageEffectType) {
                updateEffectSelection(effectButton, effectType, false)
            }
        }
    }

    /**
     * The size is clamped before it is shown, applied and saved. For example, pressing plus at 30
     * gives 31, which is clamped back to 30.
     */
    private fun updateFontSize(size: Float) {
        currentFontSize = size.coerceIn(12f, 30f)
        binding.tvFontSizeNum.text = currentFontSize.toInt().toString()
        readView.setContentTextSize(currentFontSize)
        ReaderSettingsManager.saveFontSize(this, currentFontSize)
    }

    private fun updateLineSpacing(spacing: Int) {
        currentLineSpacing = spacing
        readView.setContentLineMargin(currentLineSpacing)
        ReaderSettingsManager.saveLineSpacing(this, currentLineSpacing)
    }

    private fun updatePadding(padding: Int) {
        currentPagePadding = padding
        readView.setPagePadding(currentPagePadding)
        ReaderSettingsManager.savePagePadding(this, currentPagePadding)
    }

    /**
     * invalidate redraws the current page with the new effect straight away.
     */
    private fun updatePageEffect(effectType: Int) {
        currentPageEffectType = effectType
        readView.setPageEffect(EffectFactory.create(effectType))
        readView.invalidate()
        ReaderSettingsManager.savePageEffect(this, currentPageEffectType)
    }

    private fun updateReaderTheme(color: Int) {
        currentPageBgColor = color
        // Only the darkest swatch, the brown, gets light text. Every other background keeps dark
        // text.
        currentThemeTextColor = Color.parseColor(if (color == 0xFF664F4A.toInt()) "#F8F3EA" else "#333333")
        applyReaderStyle()
        ReaderSettingsManager.saveBgColor(this, currentPageBgColor)
    }

    /**
     * Reapplies the theme only when notifyChange is true and the color differs from the current
     * one. It does not change any view.
     */
    private fun updateColorSelection(selectedView: FrameLayout, color: Int, notifyChange: Boolean = true) {
        if (notifyChange && color != currentPageBgColor) {
            updateReaderTheme(color)
        }
    }

    /**
     * Only TextView children of the effect row are restyled. The selected one gets the red tinted
     * circle and white text, and every other one goes back to the plain control background.
     */
    private fun updateEffectSelection(selectedView: TextView, effectType: Int, notifyChange: Boolean = true) {
        if (notifyChange && effectType != currentPageEffectType) {
            updatePageEffect(effectType)
        }

        // 更新所有翻页效果按钮的选中状态
        for (i in 0 until binding.effectContainer.childCount) {
            val child = binding.effectContainer.getChildAt(i)
            if (child is TextView) {
                if (child == selectedView) {
                    child.setBackgroundResource(R.drawable.reader_color_circle)
                    child.background?.setTint(Color.parseColor("#D32F2F"))
                    child.setTextColor(Color.WHITE)
                } else {
                    child.setBackgroundResource(R.drawable.bg_font_control)
                    child.setTextColor(Color.parseColor("#6E665A"))
                }
            }
        }
    }

    /**
     * Maps 10–255 to the window's 0–1 brightness scale. For example, 128 becomes about 0.50, and 0
     * is raised to 10, which is about 0.04.
     */
    private fun setWindowBrightness(brightness: Int) {
        val lp = window.attributes
        val b = brightness.coerceIn(10, 255)
        lp.screenBrightness = b / 255f
        window.attributes = lp
    }

    private fun setupStatusBar() {
        window.statusBarColor = Color.TRANSPARENT
        // On API 30 and above, the status bar is shown through the insets controller. Older
        // versions use layout flags instead, including the light status bar flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.show(android.view.WindowInsets.Type.statusBars())
        } else {
            window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            )
        }
    }

    /**
     * Adds the book only if the shelf does not already hold its URL, and broadcasts a change only
     * in that case. The button is refreshed either way.
     */
    private fun addToBookshelf() {
        val book = currentBook ?: return
        if (!BookshelfManager.isBookOnShelf(this, book.url)) {
            BookshelfManager.addBook(this, book)
            // 发送书架变更广播
            val intent = Intent("com.priratra.xiniubox.BOOKSHELF_CHANGED")
            sendBroadcast(intent)
        }
        updateAddToBookshelfButton()
    }

    /**
     * A book already on the shelf leaves the button disabled, so it cannot be added twice.
     */
    private fun updateAddToBookshelfButton() {
        val book = currentBook ?: return
        val isOnShelf = BookshelfManager.isBookOnShelf(this, book.url)
        if (isOnShelf) {
            binding.btnAddToBookshelf.text = "已加书架"
            binding.btnAddToBookshelf.isEnabled = false
        } else {
            binding.btnAddToBookshelf.text = "加入书架"
            binding.btnAddToBookshelf.isEnabled = true
        }
    }

    /**
     * Both menus follow topMenu's visibility, so they always open and close together.
     */
    private fun toggleReaderBars() {
        val isShowing = binding.topMenu.visibility == View.VISIBLE
        binding.topMenu.visibility = if (isShowing) View.GONE else View.VISIBLE
        binding.bottomMenu.visibility = if (isShowing) View.GONE else View.VISIBLE
    }

    private fun initButtons() {
        // The back button goes through the overridden finish, so it may show the exit ad.
        binding.btnBack.setOnClickListener { finish() }
        binding.btnCatalogTop.setOnClickListener { binding.drawerLayout.openDrawer(GravityCompat.END) }
        binding.btnAddToBookshelf.setOnClickListener { addToBookshelf() }
        binding.btnListen.setOnClickListener {
            // 获取当前阅读位置（章节索引与页面索引）
            val curChapIndex = runCatching { readView.getCurChapIndex() }.getOrElse { 1 }
            val curPageIndex = runCatching { readView.getCurChapPageIndex() }.getOrElse { 1 }

            // 获取当前章节信息（用于兼容旧字段）
            val currentChapter = chapterList.getOrNull((curChapIndex - 1).coerceAtLeast(0))
                ?: chapterList.firstOrNull()

            // 计算近似的起始偏移（按当前页索引估算，仅作兼容字段使用）
            val estimatedCharOffset = if (currentChapter != null) {
                val chapterUrl = currentChapter.url
                val chapterContent = chapterContentCache[chapterUrl]
                if (!chapterContent.isNullOrBlank()) {
                    (curPageIndex - 1) * 500
                } else {
                    0
                }
            } else {
                0
            }

            // 在启动听书之前，先停止旧任务（如果正在播放其他书）
            val currentPlayingUrl = ListenStateManager.currentBookUrlFlow.value
            val targetBookUrl = currentBook?.url ?: ""
            // Sends STOP only when a different, non-blank book URL is playing, so reopening the
            // same book keeps its playback.
            if (currentPlayingUrl.isNotBlank() && currentPlayingUrl != targetBookUrl) {
                android.util.Log.d("ReadActivity", "切换到新书，停止旧听书: $currentPlayingUrl -> $targetBookUrl")
                ListenStateManager.commandFlow.tryEmit("STOP")
                // 等待一小段时间确保 Service 停止
                Thread.sleep(200)
            }

            // 启动听书页面并传递参数
            val intent = Intent(this, ListenActivity::class.java).apply {
                putExtra("extra_book_data", currentBook)
                putExtra("extra_book_title", currentBook?.title ?: "")
                putExtra("extra_book_url", currentBook?.url ?: "")

                // 兼容旧字段
                putExtra("extra_chapter_title", currentChapter?.title ?: "")
                putExtra("extra_chapter_url", currentChapter?.url ?: "")

                // 直接传章节索引和页索引
                putExtra("extra_chapter_index", curChapIndex)
                putExtra("extra_page_index", curPageIndex)

                // 保留旧字段（兼容）
                putExtra("extra_char_offset", estimatedCharOffset)

                // Copied into an ArrayList so the list can be passed as a serializable extra.
                putExtra("extra_chapter_list", ArrayList(chapterList))
                putExtra("came_from_read_activity", true)
            }
            startActivity(intent)
        }
    }
     
     /**
      * 进入阅读界面时弹出插屏广告
      */
     private fun showEnterInterstitialAd() {
         try {
             if (AdConfig.isAdsEnabled() && AdConfig.isInterstitialAdsEnabled()) {
                 val placementIds = PlacementIdUtil.getInterstitialPlacements(this)
                 val placementId = placementIds["All"]
                 if (!placementId.isNullOrEmpty()) {
                     // 标记插屏广告显示中，并设置回调
                     isShowingInterstitialAd = true
                     
                     TakuSDKMgr.getInstance().setInterstitialCallback(object : TakuSDKMgr.InterstitialCallback {
                         override fun onAdLoaded() {}
                         override fun onAdLoadFailed(errorCode: String, errorMsg: String) {
                             isShowingInterstitialAd = false  // 广告加载失败后重置标志
                         }
                         override fun onAdShow(placementId: String) {}
                         override fun onAdClicked(placementId: String) {}
                         override fun onAdClosed(placementId: String) {
                             isShowingInterstitialAd = false  // 广告关闭后重置标志
                         }
                     })
                     
                     // 显示插屏广告（没有可展示的广告时不会有回调，重置标志）
                     if (!TakuSDKMgr.getInstance().showInterstitialAd(this, AdTriggerPoint.INTER_IN_READ)) {
                         isShowingInterstitialAd = false
                     }
                 }
             }
         } catch (_: Exception) {
         }
     }

    /**
     * Marks the store tab as inactive while reading. Interstitials are also paused when the global
     * interstitial switch is off.
     */
    private fun stopInterstitialAdsInReading() {
        InterstitialAdManager.getInstance().setStoreTabActive(false)
        // 全局插屏开关关闭时暂停插屏
        if (!AdConfig.isGlobalInterstitialEnabled()) {
            InterstitialAdManager.getInstance().pauseOnAppBackground()
        }
    }

    private fun resumeInterstitialAdsAfterReading() {
        InterstitialAdManager.getInstance().setStoreTabActive(true)
    }
    
    /**
     * 加载底部 Banner 广告
     */
    private fun loadBannerAd() {
        try {
            if (AdConfig.isAdsEnabled()) {
                val placementIds = PlacementIdUtil.getBannerPlacements(this)
                val placementId = placementIds["All"]
                
                if (placementId != null) {
                    TakuSDKMgr.getInstance().setBannerCallback(object : TakuSDKMgr.BannerCallback {
                        override fun onAdLoaded() {
                            binding.bannerAdContainer.visibility = View.VISIBLE
                        }

                        override fun onAdLoadFailed(errorCode: String, errorMsg: String) {
                            binding.bannerAdContainer.visibility = View.GONE
                        }

                        override fun onAdShow(placementId: String) {}
                        override fun onAdClicked(placementId: String) {}
                    })

                    bannerAdView = TakuSDKMgr.getInstance().createBannerAd(
                        this, placementId, binding.bannerAdContainer, AdTriggerPoint.BANNER_READ_BOTTOM
                    )
                    bannerAdView?.visibility = View.GONE
                }
            }
        } catch (_: Exception) {}
    }
    
    // 章节加载器：目录来自 chapterList，正文来自缓存或网络
    private inner class ChapterBookLoader(private val book: Book) : BookLoader {
        private val activity = this@ReadActivity

        // 3.1 初始化目录
        override fun initToc(): org.evredex.libreadview.data.Book {
            val book = org.evredex.libreadview.data.Book(book.title)
            // The library book id is the hash of the book URL.
            book.id = this.book.url.hashCode()
            for (chapter in activity.chapterList) {
                val libChap = org.evredex.libreadview.data.Chapter(chapter.title)
                // 目录按需加载：所以 libChap 的 paragraphs 将为空！
                // 在 Chapter 中预设一个高效的索引信息来调用 loadChap 方法加载完整章节详情
                libChap.what = chapter.url
                book.addBookNode(libChap)
            }
            return book
        }

        // 3.2 加载章节详情
        override fun loadChap(chapter: org.evredex.libreadview.data.Chapter): org.evredex.libreadview.data.Chapter {
            // A chapter without a URL string is returned unchanged, with no paragraphs.
            val chapUrl = chapter.what as? String ?: return chapter
            var content = activity.chapterContentCache[chapUrl] ?: ""
            if (content.isBlank()) {
                // On a cache miss, the text is fetched once and retried once after 800 ms.
                content = Crawler.getContent(chapUrl)

                // 如果第一次获取为空，可能是防爬虫拦截或解析问题，尝试重试一次
                if (content.isBlank()) {
                    try {
                        Thread.sleep(800L) // 冷却时间后重试
                    } catch (e: Exception) {
                        // 忽略中断异常
                    }
                    content = Crawler.getContent(chapUrl)
                }

                // 如果前两次解析都返回为空，向用户显示友好反馈而非毫无反应的空白
                if (content.isBlank()) {
                    // The fallback message is cached like real text, so later loads of this
                    // chapter show it without fetching again while this activity lives.
                    content = "本章内容为空，可能是网络波动或遭遇防爬虫盾阻拦，请尝试重新加载或更换书源。"
                }

                activity.chapterContentCache[chapUrl] = content
            }

            // Clearing first means a reload of the same chapter does not duplicate its paragraphs.
            chapter.clearParagraph()
            // Paragraphs are split on blank lines. For example, "A\n\n  \n\nB" yields "A" and "B",
            // while single newlines stay inside a paragraph.
            val libParas = content.split("\n\n")
                .map { it.trim() }
                .filter { it.isNotEmpty() }

            for (para in libParas) {
                chapter.addParagraph(para)
            }
            return chapter
        }
    }

    // 目录适配器
    private inner class CatalogAdapter : BaseAdapter() {
        private var activeIndex = 0
        fun setCurrentIndex(index: Int) { activeIndex = index; notifyDataSetChanged() }
        override fun getCount(): Int = chapterList.size
        override fun getItem(position: Int): Any = chapterList[position]
        override fun getItemId(position: Int): Long = position.toLong()
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // Reuses a recycled row when one is given. The color is set on every call, so reused
            // rows lose any old highlight.
            val view = convertView ?: layoutInflater.inflate(android.R.layout.simple_list_item_1, parent, false)
            val textView = view.findViewById<TextView>(android.R.id.text1)
            textView.text = chapterList[position].title
            textView.setTextColor(if (position == activeIndex) Color.parseColor("#2196F3") else Color.parseColor("#333333"))
            return view
        }
    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel. For example, 34 dp at density 2.75
     * gives 93.5 + 0.5, which is 94.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density + 0.5f).toInt()

    /**
     * Brightness and theme text color are not stored here. The text color follows the default
     * until a swatch is tapped.
     */
    private fun loadReaderSettings() {
        currentFontSize = ReaderSettingsManager.getFontSize(this)
        currentTitleSize = ReaderSettingsManager.getTitleSize(this)
        currentLineSpacing = ReaderSettingsManager.getLineSpacing(this)
        currentParagraphSpacing = ReaderSettingsManager.getParagraphSpacing(this)
        currentPagePadding = ReaderSettingsManager.getPagePadding(this)
        currentPageBgColor = ReaderSettingsManager.getBgColor(this)
        currentPageEffectType = ReaderSettingsManager.getPageEffect(this)
        android.util.Log.d("ReadActivity", "加载阅读设置: fontSize=$currentFontSize, lineSpacing=$currentLineSpacing, bgColor=$currentPageBgColor, effect=$currentPageEffectType")
    }

    /**
     * Writes all seven cached values, each with its own manager call.
     */
    private fun saveReaderSettings() {
        ReaderSettingsManager.saveFontSize(this, currentFontSize)
        ReaderSettingsManager.saveTitleSize(this, currentTitleSize)
        ReaderSettingsManager.saveLineSpacing(this, currentLineSpacing)
        ReaderSettingsManager.saveParagraphSpacing(this, currentParagraphSpacing)
        ReaderSettingsManager.savePagePadding(this, currentPagePadding)
        ReaderSettingsManager.saveBgColor(this, currentPageBgColor)
        ReaderSettingsManager.savePageEffect(this, currentPageEffectType)
        android.util.Log.d("ReadActivity", "保存阅读设置: fontSize=$currentFontSize, lineSpacing=$currentLineSpacing, bgColor=$currentPageBgColor, effect=$currentPageEffectType")
    }

    /**
     * Cancelling any previous job first prevents two listeners when onResume runs again. The
     * listener stays registered until the job is cancelled, and finally removes it even when
     * lifecycleScope ends the job at destroy.
     */
    private fun startListeningToAudioProgress() {
        audioProgressJob?.cancel()
        val stateListener = AudioStateListener(this)
        ListenStateManager.addListener(stateListener)
        audioProgressJob = lifecycleScope.launch {
            // 协程取消时移除监听
            try {
                awaitCancellation()
            } finally {
                ListenStateManager.removeListener(stateListener)
            }
        }
    }
    
    // 听书状态监听器
    private class AudioStateListener(private val activity: ReadActivity) : ListenStateManager.StateListener {

        /**
         * Acts only when the listening chapter is positive, the chapter list is loaded, and the
         * same book URL is playing. For example, listening chapter 7 against a last sync of 6
         * jumps the reader to 7. A pending manual page turn skips that jump once and clears the
         * flag.
         */
        override fun onStateChanged() {
            val listenChapterIdx = ListenStateManager.getCurrentChapterIndex()
            if (listenChapterIdx > 0 && activity.chapterList.isNotEmpty() && activity.currentBook != null) {
                if (activity.currentBook?.url != ListenStateManager.getCurrentBookUrl()) {
                    android.util.Log.d("ReadActivity", "不同书籍，跳过同步: 当前=${activity.currentBook?.url}, 听书=${ListenStateManager.getCurrentBookUrl()}")
                    return
                }

                // This value is used only in the log line.
                val currentReadingIdx = runCatching { activity.readView.curChapIndex }.getOrDefault(1)

                if (listenChapterIdx != activity.lastSyncedChapterIndex && !activity.isManualPageTurn) {
                    android.util.Log.d("ReadActivity", "同步听书进度: 从章节$currentReadingIdx 跳转到 $listenChapterIdx")
                    if (activity.readView.navigateToChapter(listenChapterIdx)) {
                        activity.catalogAdapter.setCurrentIndex(listenChapterIdx - 1)
                        activity.binding.tvStickyHeader.text = activity.chapterList.getOrNull(listenChapterIdx - 1)?.title ?: ""
                        activity.lastSyncedChapterIndex = listenChapterIdx
                    }
                } else if (activity.isManualPageTurn) {
                    android.util.Log.d("ReadActivity", "用户手动翻页，跳过听书同步")
                    activity.isManualPageTurn = false
                }
            }
        }

        /**
         * Does nothing once the activity is finishing or destroyed. Otherwise it updates the
         * catalog highlight and the header on the UI thread, treating pageIndex as a list position
         * that counts from 1.
         */
        fun onPageIndexUpdated(pageIndex: Int, chapterIndex: Int) {
            if (activity.isFinishing || activity.isDestroyed) return
            activity.runOnUiThread {
                activity.catalogAdapter.setCurrentIndex(pageIndex - 1)
                activity.binding.tvStickyHeader.text = activity.chapterList.getOrNull(pageIndex - 1)?.title ?: ""
            }
        }
    }
}
