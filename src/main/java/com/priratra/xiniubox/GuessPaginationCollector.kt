package com.priratra.xiniubox

import android.util.Log

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.flow.FlowCollector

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
        val pool = getPoolForTab(NovelDataRepo.allStories, mainTabIndex.intValue, subTabIndex.intValue)
        // Stops once the list holds as many stories as the pool, so repeated emissions add
        // nothing.
        if (current.size >= pool.size) return
        val existingIds = current.map { it.id }.toSet()
        // Filters by id so no story repeats; at most 8 per emission, fewer near the end of the
        // pool.
        val more = pool.filter { it.id !in existingIds }.shuffled().take(8)
        if (more.isNotEmpty()) {
            guessStories.value = guessStories.value + (key to (current + more))
            // The visible count grows by exactly the number appended, keeping it in step with the
            // list.
            guessVisibleCount.intValue = guessVisibleCount.intValue + more.size
            Log.d("GuessAd", "[Pagination] 滑底追加+${more.size} 本，guessStories[$key].size=${current.size + more.size}，guessVisibleCount=${guessVisibleCount.intValue}")
        }
    }
}
