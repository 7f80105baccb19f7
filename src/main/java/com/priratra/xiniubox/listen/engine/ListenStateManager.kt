/*
 * Holds one process-wide listening session: a playing flag, the current book and chapter
 * identifiers, and two listener lists. Each setter stores its value and then posts a main-thread
 * task that calls every state listener, so callbacks arrive after the setter returns and may
 * already see later values. sendCommand delivers a command string the same way. The Flow fields,
 * currentBook and chapterList are separate state that no setter writes.
 */
package com.priratra.xiniubox.listen.engine

import android.os.Handler
import android.os.Looper
import com.priratra.xiniubox.Book
import com.priratra.xiniubox.Chapter
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * 听书全局状态管理器
 * 状态变化和命令均在主线程通知监听者
 */
object ListenStateManager {

    // 播放状态
    private var isPlaying = false

    fun isPlaying(): Boolean = isPlaying

    /**
     * Notifies even when the new value equals the old one; every setter below behaves the same.
     */
    fun setPlaying(value: Boolean) {
        isPlaying = value
        notifyChange()
    }

    // 当前播放书籍信息
    private var currentBookUrl: String = ""
    private var currentBookTitle: String = ""
    private var currentChapterTitle: String = ""
    private var currentChapterUrl: String = ""
    private var currentChapterIndex: Int = 0

    fun getCurrentBookUrl(): String = currentBookUrl
    fun setCurrentBookUrl(value: String) { currentBookUrl = value; notifyChange() }

    fun getCurrentBookTitle(): String = currentBookTitle
    fun setCurrentBookTitle(value: String) { currentBookTitle = value; notifyChange() }

    fun getCurrentChapterTitle(): String = currentChapterTitle
    fun setCurrentChapterTitle(value: String) { currentChapterTitle = value; notifyChange() }

    fun getCurrentChapterUrl(): String = currentChapterUrl
    fun setCurrentChapterUrl(value: String) { currentChapterUrl = value; notifyChange() }

    fun getCurrentChapterIndex(): Int = currentChapterIndex
    fun setCurrentChapterIndex(value: Int) { currentChapterIndex = value; notifyChange() }

    // 状态变化监听
    interface StateListener { fun onStateChanged() }
    private val listeners = mutableListOf<StateListener>()

    /**
     * Duplicate registration is ignored, so each listener gets one callback per change.
     */
    fun addListener(l: StateListener) {
        if (!listeners.contains(l)) listeners.add(l)
    }

    fun removeListener(l: StateListener) {
        listeners.remove(l)
    }

    private fun notifyChange() {
        // Posting from any thread moves the callbacks onto the main thread, and listeners added
        // before the task runs are called too.
        Handler(Looper.getMainLooper()).post {
            for (listener in listeners) listener.onStateChanged()
        }
    }

    // 命令广播
    interface CommandListener { fun onCommand(cmd: String) }
    private val cmdListeners = mutableListOf<CommandListener>()

    fun addCommandListener(l: CommandListener) {
        if (!cmdListeners.contains(l)) cmdListeners.add(l)
    }

    fun removeCommandListener(l: CommandListener) {
        cmdListeners.remove(l)
    }

    fun sendCommand(cmd: String) {
        Handler(Looper.getMainLooper()).post {
            for (l in cmdListeners) l.onCommand(cmd)
        }
    }

    // ═══ Flow ═══

    val isPlayingFlow = MutableStateFlow(false)
    val currentBookUrlFlow = MutableStateFlow("")
    /**
     * With no replay and one extra slot, one value can wait for a slow collector, and with no
     * collectors an emitted value is dropped.
     */
    val commandFlow = MutableSharedFlow<String>(extraBufferCapacity = 1)

    var currentBook: Book? = null
    var chapterList: ArrayList<Chapter> = arrayListOf()
    val currentCharOffset = MutableStateFlow(0)
}
