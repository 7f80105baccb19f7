/*
 * Keeps one floating listen control that screens attach to their content view. The lazily created
 * singleton registers itself with the listen state manager on creation. Each state change
 * refreshes the book and chapter text and the play or pause icon, and removes the view once no
 * book URL is set. Tapping the card reopens the listen screen at the current position, its icon
 * sends pause or resume commands, and the close button stops playback and clears the listen state.
 */
package com.priratra.xiniubox.listen.service

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.priratra.xiniubox.databinding.LayoutFloatingListenBinding
import com.priratra.xiniubox.listen.engine.ListenStateManager
import com.priratra.xiniubox.listen.engine.TalkifyMicrosoftEngineBridge
import com.priratra.xiniubox.listen.ui.ListenActivity

/**
 * 全局听书悬浮球：挂在各页面的 android.R.id.content 上，显示当前书名与章节；
 * 点击回到听书页，播放/暂停与关闭通过 ListenStateManager 的命令通知听书页。
 */
class GlobalListenFloatingWindow private constructor() : ListenStateManager.StateListener {

    companion object {
        private const val TAG = "FloatingListen"

        /**
         * Volatile with double-checked locking, so concurrent first calls create only one instance
         * and the listener is registered once.
         */
        @Volatile
        private var instance: GlobalListenFloatingWindow? = null

        // Activity 字段初始化时即调用，此时 context 尚未可用，所以这里不使用它
        fun getInstance(context: Context): GlobalListenFloatingWindow =
            instance ?: synchronized(this) {
                instance ?: GlobalListenFloatingWindow().also { instance = it }
            }
    }

    private var binding: LayoutFloatingListenBinding? = null

    /**
     * The singleton listens for its whole lifetime; onStateChanged returns early while no view is
     * attached.
     */
    init {
        ListenStateManager.addListener(this)
    }

    /** 显示在 parent 上（已在其它页面显示时先移走） */
    fun show(parent: ViewGroup) {
        val current = binding
        // Reuses a view already on this parent and only refreshes it. Otherwise it removes the
        // view from any other page first, so one view is never in two parents, then inflates a new
        // one attached to parent.
        if (current == null || current.root.parent !== parent) {
            hide()
            val b = LayoutFloatingListenBinding.inflate(LayoutInflater.from(parent.context), parent, true)
            // 悬浮在页面右下角（底部导航栏之上）
            val density = parent.resources.displayMetrics.density
            (b.root.layoutParams as? FrameLayout.LayoutParams)?.apply {
                gravity = Gravity.BOTTOM or Gravity.END
                setMargins(0, 0, (16 * density).toInt(), (96 * density).toInt())
            }
            b.cvFloatingMini.visibility = View.GONE
            b.cvFloatingFull.visibility = View.VISIBLE
            b.cvFloatingFull.setOnClickListener { openListenActivity(parent.context) }
            b.ivFullIcon.setOnClickListener {
                ListenStateManager.sendCommand(if (ListenStateManager.isPlayingFlow.value) "PAUSE" else "RESUME")
            }
            b.btnFloatingClose.setOnClickListener { close(parent.context) }
            binding = b
        }
        // Refreshes at once, which removes the new view again if no book is being listened to.
        onStateChanged()
    }

    private fun hide() {
        binding?.root?.let { (it.parent as? ViewGroup)?.removeView(it) }
        binding = null
    }

    /** 状态变化时刷新文字与播放图标；听书任务结束则移除 */
    override fun onStateChanged() {
        val b = binding ?: return
        if (ListenStateManager.currentBookUrlFlow.value.isBlank()) { hide(); return }
        // Falls back to the stored title when no book object is set.
        val bookTitle = ListenStateManager.currentBook?.title ?: ListenStateManager.getCurrentBookTitle()
        b.tvFloatingText.text = "$bookTitle · ${ListenStateManager.getCurrentChapterTitle()}"
        b.ivFullIcon.setImageResource(
            if (ListenStateManager.isPlayingFlow.value) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play
        )
    }

    private fun openListenActivity(context: Context) {
        val intent = Intent(context, ListenActivity::class.java).apply {
            // 听书页仍在任务栈中时直接回到它，否则按以下参数重新打开
            addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            putExtra("extra_book_data", ListenStateManager.currentBook)
            putExtra("extra_book_title", ListenStateManager.getCurrentBookTitle())
            putExtra("extra_chapter_title", ListenStateManager.getCurrentChapterTitle())
            putExtra("extra_chapter_url", ListenStateManager.getCurrentChapterUrl())
            putExtra("extra_chapter_index", ListenStateManager.getCurrentChapterIndex())
            putExtra("extra_saved_offset", ListenStateManager.currentCharOffset.value)
            putExtra("extra_chapter_list", ListenStateManager.chapterList)
        }
        context.startActivity(intent)
    }

    /** 关闭：通知听书页停止；听书页已关闭时由这里停止引擎并清除听书任务 */
    private fun close(context: Context) {
        Log.d(TAG, "关闭悬浮球，停止听书")
        ListenStateManager.sendCommand("STOP")
        TalkifyMicrosoftEngineBridge.getInstance(context).stop()
        // Clearing the URL in both the flow and the manager keeps the ball hidden on later state
        // changes.
        ListenStateManager.currentBookUrlFlow.value = ""
        ListenStateManager.isPlayingFlow.value = false
        ListenStateManager.setCurrentBookUrl("")
        hide()
    }
}
