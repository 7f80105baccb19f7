package com.priratra.xiniubox

import android.util.Log

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

private const val TAG = "YIKESSY"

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
    NovelDataRepo.allStories = cachedStories
    NovelDataRepo.shuffledPool = cachedStories.shuffled()

    val key = tabKey(mainTabIndex, subTabIndex)
    val pool = getPoolForTab(cachedStories, mainTabIndex.intValue, subTabIndex.intValue)
    if (pool.isNotEmpty()) {
        val shuffled = pool.shuffled()
        // Both sections get the same first 16 of one shuffle, merged into the map so other tabs'
        // entries stay.
        featuredStories.value = featuredStories.value + (key to shuffled.take(16))
        guessStories.value = guessStories.value + (key to shuffled.take(16))
        // Pagination later adds to this count, so it starts equal to the seeded guess list size.
        guessVisibleCount.intValue = 16

        isCacheLoaded.value = true

        val totalMs = System.currentTimeMillis() - startTime
        Log.i(TAG, "=== [书城UI] ✅ 内容显示完成，总耗时: ${totalMs}ms ===")
    }
}
