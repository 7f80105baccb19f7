package com.priratra.xiniubox

import android.util.Log
import com.priratra.xiniubox.listen.engine.ListenStateManager

class ListenStateSyncListener(
    private val activity: ReadActivity
) : ListenStateManager.StateListener {

    override fun onStateChanged() {
        val listenChapterIdx = ListenStateManager.getCurrentChapterIndex()
        // Listen chapter indices are 1-based; zero or less means nothing to sync.
        if (listenChapterIdx > 0 && activity.chapterList.isNotEmpty() && activity.currentBook != null) {
            if (activity.currentBook?.url != ListenStateManager.getCurrentBookUrl()) {
                Log.d("ReadActivity", "不同书籍，跳过同步: 当前=${activity.currentBook?.url}, 听书=${ListenStateManager.getCurrentBookUrl()}")
                return
            }
            
            // Used only for logging; falls back to 1 if reading the view throws.
            val currentReadingIdx = runCatching { activity.readView.curChapIndex }.getOrDefault(1)
            
            // Navigation is skipped when the chapter was already synced, avoiding repeated jumps
            // on each state change.
            if (listenChapterIdx != activity.lastSyncedChapterIndex && !activity.isManualPageTurn) {
                Log.d("ReadActivity", "同步听书进度: 从章节$currentReadingIdx 跳转到 $listenChapterIdx")
                if (activity.readView.navigateToChapter(listenChapterIdx)) {
                    // The catalog and chapter list are 0-based, hence the minus one.
                    activity.catalogAdapter.setCurrentIndex(listenChapterIdx - 1)
                    activity.binding.tvStickyHeader.text = activity.chapterList.getOrNull(listenChapterIdx - 1)?.title ?: ""
                    // Only recorded when navigation succeeds, so a failed jump is retried on the
                    // next state change.
                    activity.lastSyncedChapterIndex = listenChapterIdx
                }
            } else if (activity.isManualPageTurn) {
                Log.d("ReadActivity", "用户手动翻页，跳过听书同步")
                // A manual page turn suppresses exactly one sync, then the flag is cleared.
                activity.isManualPageTurn = false
            }
        }
    }
}
