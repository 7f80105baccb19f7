package com.priratra.xiniubox

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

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
