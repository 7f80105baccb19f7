package com.priratra.xiniubox

import android.util.Log

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private val TAG = "YIKESSY"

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
