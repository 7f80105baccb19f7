package com.priratra.xiniubox

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.bytedance.sdk.nov.api.model.NovStory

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
