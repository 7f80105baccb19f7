/*
 * Shows the book store in a fragment as Compose UI: a main tab row, a category sub-tab row, a
 * horizontal featured strip, and a two-column guess list with a native ad after every eighth
 * story. Lists are kept per tab in maps keyed by tabKey. One effect seeds them from the disk cache
 * on the IO dispatcher, one fills an empty tab when the tab or the story count changes, and one
 * appends stories when the list can no longer scroll forward. A footer spinner shows until the
 * tab's list covers its pool, and tapping a story caches it and opens the reader.
 */
package com.priratra.xiniubox

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.Fragment

import com.bytedance.sdk.nov.api.model.NovStory
import com.priratra.xiniubox.utils.ImageLoaderUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

private const val TAG = "YIKESSY"

/**
 * 书城（穿山甲小说书库，Compose）：顶部 推荐/分类 Tab，精选横排 + 猜你喜欢瀑布流，滑底分页；
 * 数据来自 NovelDataRepo（本地缓存 + 后台同步），点书打开 SDK 阅读器。
 */
class StoreCsjFragment : Fragment() {

    /**
     * Held in Compose state so that showDebugPage and hideDebugPage, called from outside the
     * composition, recompose the content and add or remove the debug page after the store screen.
     */
    private val debugPageShowing = mutableStateOf(false)

    companion object {
        private const val ARG_MAIN_TAB = "main_tab_index"

        // Stores the starting main tab in the arguments bundle, which the fragment framework keeps
        // when it recreates the fragment, so onCreateView reads it back instead of taking a
        // constructor parameter.
        fun newInstance(mainTabIndex: Int): StoreCsjFragment {
            return StoreCsjFragment().apply {
                arguments = Bundle().apply { putInt(ARG_MAIN_TAB, mainTabIndex) }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // With no arguments the screen starts on tab 0, the all-books tab; getInt also returns 0
        // for a missing key.
        val initialMainTab = arguments?.getInt(ARG_MAIN_TAB) ?: 0
        return ComposeView(requireContext()).apply {
            // The store screen always composes; the debug page is composed after it only while the
            // flag is true, and its close button clears the flag.
            setContent {
                StoreCsjScreen(initialMainTab)
                if (debugPageShowing.value) {
                    StoreDebugPage(onClose = { hideDebugPage() })
                }
            }
        }
    }

    fun isDebugPageShowing(): Boolean = debugPageShowing.value

    fun showDebugPage() {
        debugPageShowing.value = true
    }

    fun hideDebugPage() {
        debugPageShowing.value = false
    }
}

/**
 * Index 0 is the all-books tab and index 1 the category tab; getPoolForTab and the sub-tab row
 * test those indices directly, so the order matters.
 */
private val storeMainTabs = listOf("推荐", "分类")

/** 分类 Tab 下的子 Tab：书库里出现过的分类名，按出现顺序 */
private fun storeCategories(stories: List<NovStory>): List<String> =
    stories.mapNotNull { it.categoryName?.toString() }.filter { it.isNotBlank() }.distinct()

/** 每个 (主Tab, 子Tab) 的列表各自缓存在 Map 里，以此为键 */
fun tabKey(mainTabIndex: MutableIntState, subTabIndex: MutableIntState): String =
    "${mainTabIndex.intValue}_${subTabIndex.intValue}"

/** 主Tab 0 为全部书籍；主Tab 1 为子Tab 所选分类下的书籍 */
fun getPoolForTab(stories: List<NovStory>, mainTabIndex: Int, subTabIndex: Int): List<NovStory> {
    // Tab 0 ignores the sub-tab index entirely.
    if (mainTabIndex == 0) return stories
    // A sub-tab index past the category list, such as 4 when only 3 categories exist, falls back
    // to every story rather than an empty list.
    val category = storeCategories(stories).getOrNull(subTabIndex) ?: return stories
    // Matches on the string form of categoryName, the same form storeCategories uses to build the
    // names.
    return stories.filter { it.categoryName?.toString() == category }
}

/**
 * The extension compiles to a static method with the same JVM signature as the top-level
 * getPoolForTab(List, Int, Int), so it needs a different JVM name to avoid a clash.
 */
@JvmName("poolForTab")
fun List<NovStory>.getPoolForTab(mainTabIndex: Int, subTabIndex: Int): List<NovStory> =
    getPoolForTab(this, mainTabIndex, subTabIndex)

/** 猜你喜欢瀑布流里的一格：一本书，或一条信息流广告 */
sealed class GuessFeedItem {
    // Wraps one book so that stories and ad slots can share one list; the ad slot is a single
    // object because it carries no data.
    data class Story(val story: NovStory) : GuessFeedItem()
    object Ad : GuessFeedItem()
}

private fun openStory(context: Context, story: NovStory) {
    ContentSDKIntegration.sdkStoryCache["sdk://${story.id}"] = story
    ContentSDKIntegration.openNovelReader(context, story)
    ContentSDKIntegration.showInterstitialAfterOpenNovel(context)
}

/**
 * Owns all store state. remember keeps it across recompositions, but initialMainTab is read only
 * on the first composition, so later values of the argument have no effect.
 */
@Composable
private fun StoreCsjScreen(initialMainTab: Int) {
    val context = LocalContext.current
    val mainTabIndex = remember { mutableIntStateOf(initialMainTab) }
    val subTabIndex = remember { mutableIntStateOf(0) }
    // Per-tab lists keyed by tabKey; entries for other tabs are kept, so returning to a tab shows
    // the lists it had before.
    val featuredStories = remember { mutableStateOf<Map<String, List<NovStory>>>(emptyMap()) }
    val guessStories = remember { mutableStateOf<Map<String, List<NovStory>>>(emptyMap()) }
    // How many stories of the current tab's guess list are shown. It is one counter for all tabs,
    // so each tab change resets it to the new tab's list size.
    val guessVisibleCount = remember { mutableIntStateOf(0) }
    val isCacheLoaded = remember { mutableStateOf(false) }
    val listState = rememberLazyListState()

    // For example, main tab 1 with sub-tab 2 gives "1_2"; the key changes on every tab click and
    // restarts the two effects keyed on it.
    val key = tabKey(mainTabIndex, subTabIndex)
    // Read at each recomposition; its size is an effect key below, so a recomposition that sees a
    // different story count reruns the seeding effect.
    val allStories = NovelDataRepo.allStories

    // 先用本地缓存秒开
    LaunchedEffect(Unit) {
        // Keyed on Unit, so the cache read runs once when the screen enters the composition, not
        // on tab changes.
        showCachedStories(System.currentTimeMillis(), context, mainTabIndex, subTabIndex, featuredStories, guessStories, guessVisibleCount, isCacheLoaded)
    }
    // 切换 Tab 或后台同步到新书时，给还没有内容的 Tab 填充
    LaunchedEffect(key, allStories.size) {
        // An already seeded tab only resets the shared visible count to its full list. For
        // example, switching back to a tab holding 24 stories shows all 24 even if the previous
        // tab showed 16. An unseeded tab is seeded from the repository's current stories.
        val seeded = guessStories.value[key]
        if (seeded.isNullOrEmpty()) {
            // Passes the repository's own list, which applyCachedStories writes back to the
            // repository and reshuffles into the shuffled pool.
            applyCachedStories(allStories, System.currentTimeMillis(), mainTabIndex, subTabIndex, featuredStories, guessStories, guessVisibleCount, isCacheLoaded)
        } else {
            guessVisibleCount.intValue = seeded.size
        }
    }
    // 滑到底（不能再向下滚动）时追加
    LaunchedEffect(key) {
        // snapshotFlow emits only when canScrollForward changes, so reaching the bottom sends one
        // false. After items are appended the list can scroll again, and the next arrival at the
        // bottom sends false again. The collector is rebuilt for each key, so it always appends to
        // the current tab.
        snapshotFlow { listState.canScrollForward }
            .collect(GuessPaginationCollector(key, guessStories, mainTabIndex, subTabIndex, guessVisibleCount))
    }

    val currentFeatured = featuredStories.value[key] ?: emptyList()
    val currentGuess = guessStories.value[key] ?: emptyList()
    // Only the first guessVisibleCount stories are shown, since that count is what pagination and
    // tab changes adjust.
    val currentGuessDisplay = currentGuess.take(guessVisibleCount.intValue)
    val adsOn = AdConfig.isNativeAdsEnabled()
    // An ad follows every eighth story: with 16 stories shown, ads go after indexes 7 and 15,
    // giving 18 feed items; with ads off the feed is just the stories.
    val guessFeed = buildList {
        currentGuessDisplay.forEachIndexed { i, story ->
            add(GuessFeedItem.Story(story))
            if (adsOn && (i + 1) % 8 == 0) add(GuessFeedItem.Ad)
        }
    }
    // Built at each recomposition from the lists just computed, and invoked inside the last lazy
    // item.
    val footer = CustomNovelPageItemContent(currentGuess, currentGuessDisplay, mainTabIndex, subTabIndex)

    Column(modifier = Modifier.fillMaxSize().background(Color.White).statusBarsPadding()) {
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
            storeMainTabs.forEachIndexed { index, title ->
                val selected = mainTabIndex.intValue == index
                Text(
                    text = title,
                    fontSize = if (selected) 22.sp else 17.sp,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                    color = if (selected) Color(0xFF222222) else Color(0xFF999999),
                    modifier = Modifier.padding(end = 20.dp).clickable {
                        // Picking a main tab resets the sub-tab to 0, so entering the category tab
                        // always starts on its first category, key "1_0".
                        mainTabIndex.intValue = index
                        subTabIndex.intValue = 0
                    }
                )
            }
        }
        // The sub-tab row exists only on the category tab. Its names come from all stories at each
        // recomposition, in order of first appearance, so a sub-tab index matches the lookup in
        // getPoolForTab.
        if (mainTabIndex.intValue == 1) {
            Row(modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 12.dp)) {
                storeCategories(allStories).forEachIndexed { index, name ->
                    val selected = subTabIndex.intValue == index
                    Text(
                        text = name,
                        fontSize = 14.sp,
                        color = if (selected) Color(0xFF2196F3) else Color(0xFF666666),
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 6.dp).clickable { subTabIndex.intValue = index }
                    )
                }
            }
        }
        // The loading text also stays for a tab whose pool is empty, because applyCachedStories
        // writes nothing for such a tab.
        if (currentGuess.isEmpty() && currentFeatured.isEmpty()) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("书库加载中…", color = Color(0xFF999999))
            }
        } else {
            // One list state serves every tab, so the scroll position carries across tab changes.
            LazyColumn(state = listState, modifier = Modifier.fillMaxSize()) {
                item { FeaturedSectionItem(currentFeatured) }
                item { GuessLikeSectionItem(guessFeed, currentGuess, guessStories) }
                // Passes this item's LazyItemScope to the footer object's invoke operator.
                item { footer(this) }
            }
        }
    }
}

@Composable
private fun StoryCover(story: NovStory, modifier: Modifier) {
    // The ImageView is created once by factory; update runs on recomposition and reloads the cover
    // for the current story, passing the default cover drawable for both trailing image arguments.
    AndroidView(
        factory = { ctx -> ImageView(ctx).apply { scaleType = ImageView.ScaleType.CENTER_CROP } },
        update = { iv ->
            ImageLoaderUtils.loadImage(iv.context, story.coverImage, iv, R.drawable.img_book_cover, R.drawable.img_book_cover)
        },
        modifier = modifier
    )
}

@Composable
fun FeaturedHorizontalSectionUI(stories: List<NovStory>) {
    // An empty list composes nothing, header included.
    if (stories.isEmpty()) return
    val context = LocalContext.current
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        Text("精选推荐", fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp))
        LazyRow(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // This 6 dp spacer plus the 10 dp item spacing puts the first cover 16 dp from the
            // edge, in line with the header's 16 dp padding.
            item { Spacer(Modifier.width(6.dp)) }
            items(stories) { story ->
                Column(modifier = Modifier.width(96.dp).clickable { openStory(context, story) }) {
                    StoryCover(story, Modifier.width(96.dp).height(128.dp))
                    Text(story.title ?: "", fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 4.dp))
                }
            }
        }
    }
}

@Composable
fun GuessLikeMasonrySectionUI(
    guessFeed: List<GuessFeedItem>,
    currentGuess: List<NovStory>,
    guessStories: Map<String, List<NovStory>>
) {
    // The whole section, header included, is skipped while the current tab has no guess stories.
    if (currentGuess.isEmpty()) return
    val context = LocalContext.current
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp)) {
        Text("猜你喜欢", fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 4.dp, vertical = 6.dp))
        // 两列交错排布，封面高低错落
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Each column walks the whole feed and keeps the items whose index parity matches it:
            // even indexes go left and odd indexes go right. With 8 stories and an ad at index 8,
            // the ad lands in the left column.
            for (column in 0..1) {
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    guessFeed.forEachIndexed { index, item ->
                        if (index % 2 != column) return@forEachIndexed
                        when (item) {
                            is GuessFeedItem.Story -> Column(modifier = Modifier.fillMaxWidth().clickable { openStory(context, item.story) }) {
                                // Covers at indexes divisible by 3 are 200 dp tall and the rest
                                // 160 dp, so tall covers fall at 0 and 6 on the left and 3 and 9
                                // on the right, which makes the columns stagger.
                                StoryCover(item.story, Modifier.fillMaxWidth().height(if (index % 3 == 0) 200.dp else 160.dp))
                                Text(item.story.title ?: "", fontSize = 14.sp, maxLines = 2, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 4.dp))
                                Text(item.story.author ?: "", fontSize = 12.sp, color = Color(0xFF999999), maxLines = 1)
                            }
                            is GuessFeedItem.Ad -> NativeAdItem(modifier = Modifier.fillMaxWidth())
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun StoreDebugPage(onClose: () -> Unit) {
    // Reads the repository directly, so the counts reflect what it holds at recomposition.
    val stories = NovelDataRepo.allStories
    Column(
        modifier = Modifier.fillMaxSize().background(Color.White).statusBarsPadding().padding(16.dp).verticalScroll(rememberScrollState())
    ) {
        Text("书城调试", fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Text("书库总数: ${stories.size}")
        Text("随机池: ${NovelDataRepo.shuffledPool.size}")
        Text("预加载中: ${NovelDataRepo.isSyncing}  静默同步中: ${NovelDataRepo.isSilentSyncing}")
        Text("SDK 就绪: ${PangleSDKManager.isSDKReady()}")
        // Lists each category with its story count, using the same string matching as
        // getPoolForTab.
        storeCategories(stories).forEach { name ->
            Text("$name: ${stories.count { it.categoryName?.toString() == name }}", fontSize = 13.sp, color = Color(0xFF666666))
        }
        Button(onClick = onClose, modifier = Modifier.padding(top = 12.dp)) { Text("关闭") }
    }
}

/**
 * The application context is passed so the repository never holds an activity.
 */
fun loadCachedStories(context: android.content.Context): List<com.bytedance.sdk.nov.api.model.NovStory> {
    return NovelDataRepo.loadCacheImmediately(context.applicationContext)
}

/**
 * Reads the cache off the main thread and, if it holds stories, applies them on the main thread;
 * startTime is taken by the caller just before the call and is used only to log elapsed times.
 */
suspend fun showCachedStories(
    startTime: Long,
    context: android.content.Context,
    mainTabIndex: MutableIntState,
    subTabIndex: MutableIntState,
    featuredStories: MutableState<Map<String, List<com.bytedance.sdk.nov.api.model.NovStory>>>,
    guessStories: MutableState<Map<String, List<com.bytedance.sdk.nov.api.model.NovStory>>>,
    guessVisibleCount: MutableIntState,
    isCacheLoaded: MutableState<Boolean>
) {
    // Cache reading runs on the IO dispatcher to keep disk access off the main thread.
    val cachedStories = withContext(Dispatchers.IO) {
        loadCachedStories(context)
    }

    val loadTime = System.currentTimeMillis() - startTime
    Log.i(TAG, "=== [书城UI] 缓存加载耗时: ${loadTime}ms, 数量: ${cachedStories.size} ===")

    // An empty cache returns early and leaves the state for the network load to fill.
    if (cachedStories.isEmpty()) {
        Log.i(TAG, "=== [书城UI] 缓存为空，等待网络加载 ===")
        return
    }

    Log.i(TAG, "=== [书城UI] 缓存命中: ${cachedStories.size} 本书籍 ===")

    // State writes switch back to the main dispatcher before applying.
    withContext(Dispatchers.Main) {
        applyCachedStories(cachedStories, startTime, mainTabIndex, subTabIndex, featuredStories, guessStories, guessVisibleCount, isCacheLoaded)
    }
}

/**
 * Runs on the main thread, since it writes Compose state; an empty pool for the current tab leaves
 * the UI state and the loaded flag untouched.
 */
fun applyCachedStories(
    cachedStories: List<com.bytedance.sdk.nov.api.model.NovStory>,
    startTime: Long,
    mainTabIndex: MutableIntState,
    subTabIndex: MutableIntState,
    featuredStories: MutableState<Map<String, List<com.bytedance.sdk.nov.api.model.NovStory>>>,
    guessStories: MutableState<Map<String, List<com.bytedance.sdk.nov.api.model.NovStory>>>,
    guessVisibleCount: MutableIntState,
    isCacheLoaded: MutableState<Boolean>
) {
    // Overwrites the repository's story list and its shuffled pool with the given list, so calling
    // this with the repository's own list just reshuffles the pool.
    NovelDataRepo.allStories = cachedStories
    NovelDataRepo.shuffledPool = cachedStories.shuffled()

    // The key and the pool both follow the tab selected when this runs, so only that tab is
    // seeded.
    val key = tabKey(mainTabIndex, subTabIndex)
    val pool = getPoolForTab(cachedStories, mainTabIndex.intValue, subTabIndex.intValue)
    if (pool.isNotEmpty()) {
        // For a pool of 40, featured gets shuffled positions 0 to 15 and guess gets 16 to 31; for
        // a pool of 20, guess gets only the 4 stories left after featured.
        val shuffled = pool.shuffled()
        // Featured gets the first 16 of one shuffle and guess the next 16, merged into the map so
        // other tabs' entries stay. A pool of 16 or fewer has no others, so guess shows those.
        val guess = shuffled.drop(16).take(16).ifEmpty { shuffled.take(16) }
        featuredStories.value = featuredStories.value + (key to shuffled.take(16))
        guessStories.value = guessStories.value + (key to guess)
        // Pagination later adds to this count, so it starts equal to the seeded guess list size.
        guessVisibleCount.intValue = guess.size

        // Set only when a non-empty pool was seeded.
        isCacheLoaded.value = true

        val totalMs = System.currentTimeMillis() - startTime
        Log.i(TAG, "=== [书城UI] ✅ 内容显示完成，总耗时: ${totalMs}ms ===")
    }
}

/** Appends unseen stories from the current tab's pool whenever a false value arrives. */
class GuessPaginationCollector(
    private val key: String,
    private val guessStories: MutableState<Map<String, List<com.bytedance.sdk.nov.api.model.NovStory>>>,
    private val mainTabIndex: MutableIntState,
    private val subTabIndex: MutableIntState,
    private val guessVisibleCount: MutableIntState
) : FlowCollector<Boolean> {
    /**
     * Only a false value triggers loading; true is ignored.
     */
    override suspend fun emit(value: Boolean) {
        if (value) return
        val current = guessStories.value[key] ?: emptyList()
        // The pool is recomputed from the repository on each emission, so stories synced since the
        // tab was seeded can be appended.
        val pool = getPoolForTab(NovelDataRepo.allStories, mainTabIndex.intValue, subTabIndex.intValue)
        // Stops once the list holds as many stories as the pool, so repeated emissions add
        // nothing.
        if (current.size >= pool.size) return
        val existingIds = current.map { it.id }.toSet()
        // Filters by id so no story repeats; at most 8 per emission, fewer near the end of the
        // pool.
        val more = pool.filter { it.id !in existingIds }.shuffled().take(8)
        // For example, a pool of 40 with 32 shown gives 8 more, and with 36 shown gives 4. If
        // every pool id is already present even though the sizes differ, nothing is appended and
        // the state is untouched.
        if (more.isNotEmpty()) {
            guessStories.value = guessStories.value + (key to (current + more))
            // The visible count grows by exactly the number appended, keeping it in step with the
            // list.
            guessVisibleCount.intValue = guessVisibleCount.intValue + more.size
            Log.d("GuessAd", "[Pagination] 滑底追加+${more.size} 本，guessStories[$key].size=${current.size + more.size}，guessVisibleCount=${guessVisibleCount.intValue}")
        }
    }
}

/**
 * Thin wrapper so the horizontal section can be used as a lazy list item.
 */
@Composable
fun LazyItemScope.FeaturedSectionItem(
    currentFeatured: List<com.bytedance.sdk.nov.api.model.NovStory>
) {
    FeaturedHorizontalSectionUI(currentFeatured)
}

/**
 * Reads guessStories.value here, so this item recomposes whenever any tab's guess list changes.
 */
@Composable
fun LazyItemScope.GuessLikeSectionItem(
    guessFeed: List<GuessFeedItem>,
    currentGuess: List<com.bytedance.sdk.nov.api.model.NovStory>,
    guessStories: MutableState<Map<String, List<com.bytedance.sdk.nov.api.model.NovStory>>>
) {
    GuessLikeMasonrySectionUI(
        guessFeed,
        currentGuess,
        guessStories.value
    )
}

/**
 * Footer item for a story list that shows a spinner until either buffer holds the whole pool for
 * the selected tab.
 */
private class CustomNovelPageItemContent(
    private val currentGuess: List<NovStory>,
    private val currentGuessDisplay: List<NovStory>,
    private val mainTabIndex: MutableIntState,
    private val subTabIndex: MutableIntState
) {

    /**
     * An invoke operator, so the screen can call footer(this) from inside a lazy item. For
     * example, a pool of 20 with all 20 loaded hides the spinner behind a 1 dp spacer; with 16
     * loaded, the spinner shows until pagination adds the last 4.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) { with(scope) {
        // The pool is looked up from the current tab indices on every recomposition, so switching
        // tabs changes the threshold without rebuilding this item.
        val totalCount = NovelDataRepo.allStories.getPoolForTab(mainTabIndex.intValue, subTabIndex.intValue).size

        // 任一缓冲区达到当前池总数时，不再展示转菊花
        val isBufferFull = currentGuess.size >= totalCount || currentGuessDisplay.size >= totalCount

        if (!isBufferFull) {
            Box(modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    color = Color(0xFFBBBBBB),
                    strokeWidth = 2.dp
                )
            }
        } else {
            // 不可见的占位
            Spacer(Modifier.height(1.dp))
        }
    } }
}
