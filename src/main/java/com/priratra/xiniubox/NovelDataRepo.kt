/*
 * Keeps an in-memory, Compose-observable library of NovStory items and fills it in the background
 * by paging through every category returned by StoryApi, then mirrors the whole list to JSON
 * files. startPreload launches a coroutine on the main dispatcher that polls
 * PangleSDKManager.isSDKReady() once a second and then runs startSilentSync. startSilentSync waits
 * on the network on the IO dispatcher but switches back to Main for every read and write of
 * allStories and shuffledPool. Each page that adds unseen ids triggers saveStoriesToCache, which
 * writes one internal file and up to two external copies; loadCacheImmediately reads them back,
 * preferring the external ones. isSyncing stops repeated startPreload calls from starting a second
 * sync while one runs, and each stage is recorded in a timestamped diagnostic file in filesDir.
 */
package com.priratra.xiniubox

import android.content.Context
import android.os.Environment
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.bytedance.sdk.djx.model.DJXError
import com.bytedance.sdk.djx.model.DJXOthers
import com.bytedance.sdk.djx.proguard2.story.StoryApi
import com.bytedance.sdk.nov.api.INovCallback
import com.bytedance.sdk.nov.api.NovSdk
import com.bytedance.sdk.nov.api.model.NovCategory
import com.bytedance.sdk.nov.api.model.NovStory
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

object NovelDataRepo {

    /**
     * True from the moment startPreload accepts a call until its coroutine finishes; it is a plain
     * field, not Compose state, so UI that reads it is not recomposed when it changes.
     */
    var isSyncing = false
        private set

    /**
     * Library deduplicated by id, in the order books were first seen; it is always replaced by a
     * new list rather than mutated, so each assignment is observed by Compose.
     */
    var allStories by mutableStateOf<List<NovStory>>(emptyList())
    /**
     * Each batch of newly found books is shuffled within itself and appended, so earlier entries
     * keep their positions: pool [A,B] plus new {C,D} becomes [A,B,C,D] or [A,B,D,C].
     */
    var shuffledPool by mutableStateOf<List<NovStory>>(emptyList())

    /**
     * Main dispatcher so state writes happen on the UI thread; SupervisorJob keeps one failed
     * child from cancelling the scope, and nothing in this object cancels it.
     */
    private val repoScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * 在后台等待 Pangle SDK 就绪后执行静默同步；已在同步中则直接跳过。
     */
    fun startPreload(context: Context) {
        // The application context is kept so the long-running coroutine does not hold on to a
        // short-lived caller context.
        val appCtx = context.applicationContext
        appendNovelSyncDiag(appCtx, "startPreload() called")
        Log.i("YIKESSY", "=== [书籍预加载] startPreload() called ===")
        if (isSyncing) {
            appendNovelSyncDiag(appCtx, "skip: already syncing")
            Log.i("YIKESSY", "=== [书籍预加载] skip: already syncing ===")
            return
        }
        // Set before launching, so a second call that arrives before the coroutine starts is still
        // rejected.
        isSyncing = true
        Log.i("YIKESSY", "=== [书籍预加载] isSyncing=true ===")
        
        repoScope.launch {
            Log.i("YIKESSY", "=== [书籍预加载] 等待 Pangle SDK ready... ===")
            // 优先等待 SDK 就绪，后台静默爬取的前提
            var waitSec = 0
            // The loop has no timeout; it ends only when the SDK reports ready or the scope is
            // cancelled, logging every fifth second (5 s, 10 s, 15 s...).
            while (!PangleSDKManager.isSDKReady()) {
                delay(1000)
                waitSec++
                if (waitSec % 5 == 0) {
                    appendNovelSyncDiag(appCtx, "waiting PangleSDKManager.isSDKReady()... ${waitSec}s")
                    Log.i("YIKESSY", "=== [书籍预加载] waiting SDK ready ${waitSec}s ===")
                }
            }
            appendNovelSyncDiag(appCtx, "SDK ready after ${waitSec}s")
            Log.i("YIKESSY", "=== [书籍预加载] SDK ready 耗时=${waitSec}s ===")

            // SDK 就绪后，在后台做全量分类增量检查
            isSilentSyncing = true
            appendNovelSyncDiag(appCtx, "starting silent sync to check new books")
            Log.i("YIKESSY", "=== [书籍预加载] 启动静默同步检查新书... ===")
            // Suspends until every category has been walked; since startSilentSync catches
            // exceptions itself, this always returns a count (possibly 0), so the flags below are
            // reset.
            val newBooksCount = startSilentSync(appCtx)
            isSilentSyncing = false

            // Cleared only after the whole walk, so a later startPreload call can run another pass
            // to find newly published books.
            isSyncing = false
            Log.i("YIKESSY", "=== [书籍预加载] 全部完成: 新书=$newBooksCount 总数=${allStories.size} ===")
            
            appendNovelSyncDiag(appCtx, "silent sync done: found $newBooksCount new books, total=${allStories.size}")
        }
    }

    /**
     * 静默同步：全量分类增量检查
     * 返回本次新发现的书籍数量
     */
    private suspend fun startSilentSync(context: Context): Int {
        // Incremented inside the Main-dispatched blocks and read after withContext returns; all
        // accesses happen one after another within this coroutine.
        var totalNewBooks = 0
        Log.i("YIKESSY", "=== [书籍预加载] startSilentSync 开始 ===")
        // Network waits and file I/O run on IO; an exception anywhere is logged and ends the walk
        // early, keeping whatever was already added and saved.
        withContext(Dispatchers.IO) {
            try {
                Log.i("YIKESSY", "=== [书籍预加载] 拉取所有分类 ===")
                val categories = fetchAllCategories()
                Log.i("YIKESSY", "=== [书籍预加载] 分类数量: ${categories.size} ===")
                if (categories.isEmpty()) {
                    // Tells an uninitialised novel service apart from a service that answered with
                    // nothing, since fetchAllCategories also returns empty on error.
                    val isServiceNull = NovSdk.service() == null
                    appendNovelSyncDiag(context, "silent sync: categories empty, NovSdk.service() is null=$isServiceNull")
                    Log.w("YIKESSY", "=== [书籍预加载] 分类列表为空! NovSdk.service() is null=$isServiceNull ===")
                    return@withContext
                }
                
                Log.i("YIKESSY", "=== [书籍预加载] 遍历分类... ===")
                var catIndex = 0
                // Categories are visited in a fresh random order each run, so an interrupted sync
                // does not always cover the same ones first.
                for (category in categories.shuffled()) {
                    catIndex++
                    Log.i("YIKESSY", "=== [书籍预加载] 分类[$catIndex/${categories.size}] ${category.name} ===")
                    // 每类最多拉 10 页
                    for (pageIndex in 1..10) {
                        Log.i("YIKESSY", "=== [书籍预加载] 拉取分类[${category.name}] 第${pageIndex}页 ===")
                        // Type 1 and page size 50, so with ten pages one category adds at most 500
                        // stories per run; an empty page, which is also what an error returns,
                        // ends that category.
                        val batch = fetchStoriesByCategory(category.id, 1, pageIndex, 50)
                        Log.i("YIKESSY", "=== [书籍预加载] batch size=${batch.size} ===")
                        if (batch.isEmpty()) {
                            Log.i("YIKESSY", "=== [书籍预加载] 分类[${category.name}] 无更多数据，break ===")
                            break
                        }
                        
                        // Switches to Main so the filter, the state assignments and the counter
                        // update all touch allStories and shuffledPool on one thread; yields the
                        // new items, or null when the whole batch was already known.
                        val newlyAddedList = withContext(Dispatchers.Main) {
                            // Keeps only batch items whose id is not yet in allStories; the
                            // distinctBy below also collapses any id repeated within the batch,
                            // keeping its first occurrence.
                            val newItems = batch.filter { newItem ->
                                !allStories.any { it.id == newItem.id }
                            }
                            var result: List<NovStory>? = null
                            if (newItems.isNotEmpty()) {
                                allStories = (allStories + newItems).distinctBy { it.id }
                                shuffledPool = shuffledPool + newItems.shuffled()
                                totalNewBooks += newItems.size
                                appendNovelSyncDiag(context, "silent sync: fetched ${newItems.size} from ${category.name}, total=${allStories.size}")
                                Log.i("YIKESSY", "=== [书籍预加载] 新书=${newItems.size} 累计总数=${allStories.size} ===")
                                result = newItems
                            }
                            result
                        }

                        if (newlyAddedList != null) {
                            Log.i("YIKESSY", "=== [书籍预加载] 保存缓存... ===")
                            // The full library, not just the new items, is rewritten each time a
                            // page adds books.
                            saveStoriesToCache(context, allStories)
                        }
                        // The pauses apply even after a page that added nothing, so a category
                        // that yields ten full pages takes at least 10 s plus the 2 s gap before
                        // the next one.
                        delay(1000) // 请求间隔
                    }
                    delay(2000) // 切换分类间隔
                }
                Log.i("YIKESSY", "=== [书籍预加载] 同步结束 totalNewBooks=$totalNewBooks ===")
                // Repeats the last per-page save, and runs only when this pass found at least one
                // new book.
                if (totalNewBooks > 0) {
                    withContext(Dispatchers.Main) {
                        if (allStories.isNotEmpty()) {
                            saveStoriesToCache(context, allStories)
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e("YIKESSY", "=== [书籍预加载] silent sync ERROR ===", e)
                appendNovelSyncDiag(context, "silent sync error: ${e.message}")
            }
        }
        Log.i("YIKESSY", "=== [书籍预加载] startSilentSync 返回 totalNewBooks=$totalNewBooks ===")
        return totalNewBooks
    }

    /**
     * 后台同步：逐分类分页拉取新书并保存缓存
     */
    private suspend fun startInfiniteSync(context: Context) {
        // Same category and page walk as startSilentSync, but returns no count; the Main block
        // hands back the whole allStories list to save, or null when the page added nothing.
        withContext(Dispatchers.IO) {
            try {
                val categories = fetchAllCategories()
                if (categories.isEmpty()) {
                    val isServiceNull = NovSdk.service() == null
                    appendNovelSyncDiag(context, "sync: categories empty, NovSdk.service() is null=$isServiceNull")
                    Log.w("YIKESSY", "NovelDataRepo categories empty, NovSdk.service null=$isServiceNull")
                    return@withContext
                }
                var totalFetched = 0
                for (category in categories.shuffled()) {
                    var pageIndex = 1
                    while (pageIndex <= 10) {
                        val batch = fetchStoriesByCategory(category.id, 1, pageIndex, 50)
                        if (batch.isNotEmpty()) {
                            val currentList = withContext(Dispatchers.Main) {
                                val newItems = batch.filter { newItem ->
                                    allStories.none { it.id == newItem.id }
                                }
                                if (newItems.isNotEmpty()) {
                                    allStories = (allStories + newItems).distinctBy { it.id }
                                    shuffledPool = shuffledPool + newItems.shuffled()
                                    totalFetched += newItems.size
                                    Log.d("NovelDataRepo", "Background sync: fetched ${newItems.size} books. Total: ${allStories.size}")
                                    appendNovelSyncDiag(context, "sync fetched ${newItems.size} from ${category.name}, total=${allStories.size}")
                                    allStories
                                } else {
                                    null
                                }
                            }
                            if (currentList != null) {
                                saveStoriesToCache(context, currentList)
                            }
                            delay(1000) // 请求间隔
                        } else {
                            break
                        }
                        pageIndex++
                    }
                    delay(2000) // 切换分类间隔
                }
                // Snapshot of allStories read on Main for the closing save; an empty library skips
                // both the save and the 'sync done' diagnostic.
                val currentListForSave = withContext(Dispatchers.Main) {
                    if (allStories.isNotEmpty()) allStories else emptyList()
                }
                if (currentListForSave.isNotEmpty()) {
                    saveStoriesToCache(context, currentListForSave)
                    appendNovelSyncDiag(context, "sync done: ${allStories.size} stories saved")
                    Log.i("YIKESSY", "NovelDataRepo sync done: ${allStories.size} stories")
                }
            } catch (e: Exception) {
                Log.e("NovelDataRepo", "Sync loop error", e)
                appendNovelSyncDiag(context, "sync error: ${e.message}")
            }
        }
    }

    /**
     * 拉取全部分类（经 StoryApi 请求内容接口）；失败时返回空列表
     */
    private suspend fun fetchAllCategories(): List<NovCategory> = suspendCancellableCoroutine { cont ->
        StoryApi.loadCategories(object : INovCallback<List<NovCategory>> {
            // Resumes only while the waiting coroutine is still active, so a callback that arrives
            // after cancellation is ignored.
            override fun onSuccess(data: List<NovCategory>, others: DJXOthers?) {
                if (cont.isActive) cont.resume(data)
            }
            override fun onError(error: DJXError) {
                Log.w("NovelDataRepo", "拉取分类失败：${error.msg}")
                // Errors become an empty list, which both sync loops treat as 'no categories' and
                // stop.
                if (cont.isActive) cont.resume(emptyList())
            }
        })
    }

    /**
     * 按分类分页拉取书籍；失败时返回空列表。type 不属于 StoryApi 的分类请求，
     * 且 StoryApi.loadStoriesByCategory 的参数顺序是 pageSize 在 page 之前
     */
    private suspend fun fetchStoriesByCategory(categoryId: Int, type: Int, page: Int, pageSize: Int): List<NovStory> =
        suspendCancellableCoroutine { cont ->
            StoryApi.loadStoriesByCategory(categoryId, pageSize, page, object : INovCallback<List<NovStory>> {
                override fun onSuccess(data: List<NovStory>, others: DJXOthers?) {
                    if (cont.isActive) cont.resume(data)
                }
                override fun onError(error: DJXError) {
                    Log.w("NovelDataRepo", "拉取分类书籍失败：$categoryId 第${page}页 ${error.msg}")
                    // An error looks to callers like an empty page, which ends paging for that
                    // category.
                    if (cont.isActive) cont.resume(emptyList())
                }
            })
        }

    /**
     * 追加一行同步诊断到 filesDir/novel_sync_diag.txt
     */
    private fun appendNovelSyncDiag(context: Context, msg: String) {
        try {
            // A new formatter on each call, using the device locale; the file grows by one line
            // per call and nothing here truncates it.
            val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
            File(context.filesDir, "novel_sync_diag.txt").appendText("$time $msg\n")
        } catch (e: Exception) {
            Log.w("NovelDataRepo", "写入同步诊断失败", e)
        }
    }

    /**
     * Lists the documents subfolder first, then the external files root; either is skipped when
     * getExternalFilesDir returns null, and distinctBy drops a repeated path, so the result holds
     * 0 to 2 files.
     */
    private fun externalStoryCacheCandidates(context: Context): List<File> {
        val list = ArrayList<File>()
        context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
            ?.let { list.add(File(it, "story_cache_final.json")) }
        context.getExternalFilesDir(null)
            ?.let { list.add(File(it, "story_cache_final.json")) }
        return list.distinctBy { it.absolutePath }
    }

    /**
     * Serialises once and writes the same JSON to internal storage and to each external candidate;
     * each write fails on its own, so one failed location does not stop the others.
     */
    private fun saveStoriesToCache(context: Context, stories: List<NovStory>) {
        val json =
            try {
                // If serialisation throws, nothing is written anywhere and the existing cache
                // files stay as they were.
                Gson().toJson(stories)
            } catch (e: Exception) {
                appendNovelSyncDiag(context, "Gson serialize FAIL: ${e.message}")
                Log.e("NovelDataRepo", "Gson 序列化书库失败", e)
                Log.e("YIKESSY", "saveStoriesToCache Gson fail", e)
                return
            }

        try {
            // Internal copy is written first and replaced whole on each save.
            File(context.filesDir, "story_cache_final.json").writeText(json)
        } catch (e: Exception) {
            Log.e("NovelDataRepo", "写入内部缓存失败: ${context.filesDir}/story_cache_final.json", e)
        }

        for (file in externalStoryCacheCandidates(context)) {
            try {
                // Creates the folder if it is missing; writeText then replaces any previous file
                // contents.
                file.parentFile?.mkdirs()
                file.writeText(json)
                appendNovelSyncDiag(context, "OK wrote ${stories.size} stories -> ${file.absolutePath}")
                Log.d("NovelDataRepo", "已导出书库元数据: ${file.absolutePath} (${stories.size} 本)")
                Log.i("YIKESSY", "exported ${stories.size} -> ${file.absolutePath}")
            } catch (e: Exception) {
                appendNovelSyncDiag(context, "write FAIL ${file.absolutePath}: ${e.message}")
                Log.e("NovelDataRepo", "写入外部缓存失败: ${file.absolutePath}", e)
            }
        }
    }

    /**
     * Returns the first existing external candidate in the order above without checking the rest;
     * a file that fails to read or parse falls through to the next candidate and finally to the
     * internal file, with an empty list when none exists.
     */
    private fun loadStoriesFromCache(context: Context): List<NovStory> {
        for (file in externalStoryCacheCandidates(context)) {
            try {
                if (file.exists()) {
                    val json = file.readText()
                    // TypeToken captures the generic List<NovStory> type so Gson builds NovStory
                    // elements rather than untyped maps.
                    val type = object : TypeToken<List<NovStory>>() {}.type
                    return Gson().fromJson(json, type)
                }
            } catch (e: Exception) {
                Log.w("NovelDataRepo", "读取外部缓存失败: ${file.absolutePath}", e)
            }
        }
        try {
            val cacheFile = File(context.filesDir, "story_cache_final.json")
            if (cacheFile.exists()) {
                val json = cacheFile.readText()
                val type = object : TypeToken<List<NovStory>>() {}.type
                return Gson().fromJson(json, type)
            }
        } catch (e: Exception) {
            Log.e("NovelDataRepo", "读取内部缓存失败", e)
        }
        return emptyList()
    }
    
    /**
     * 同步读取本地书库缓存
     */
    fun loadCacheImmediately(context: Context): List<NovStory> {
        // File reads and JSON parsing run on the calling thread, and allStories is left untouched,
        // so the caller decides whether to assign the result.
        return loadStoriesFromCache(context)
    }

    var crawlerSearchResults by mutableStateOf<List<Book>>(emptyList())
    @JvmField
    var isSilentSyncing = false
}
