/*
 * Reads a book chapter aloud through a text-to-speech bridge, shows its paragraphs, and highlights
 * the one being spoken. onCreate takes the book, chapter list, 1-based chapter index and a
 * starting character offset from the Intent, then publishes them to ListenStateManager.
 * loadChapter fetches the text off the main thread and splits it into paragraphs and speech chunks
 * of at most 120 characters. startSpeakFrom passes the remaining chunks to the bridge. Playback
 * position is a character offset held in savedPauseOffset, which chunk callbacks and a 100 ms
 * polling loop both update; the seek bar and time labels are derived from it. When every chunk has
 * played, the next chapter opens.
 */
package com.priratra.xiniubox.listen.ui

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.priratra.xiniubox.Book
import com.priratra.xiniubox.BookshelfManager
import com.priratra.xiniubox.Chapter
import com.priratra.xiniubox.Crawler
import com.priratra.xiniubox.ReadActivity
import com.priratra.xiniubox.databinding.ActivityListenBinding
import com.priratra.xiniubox.listen.data.ListenConfigManager
import com.priratra.xiniubox.listen.engine.ListenStateManager
import com.priratra.xiniubox.listen.engine.PlayChunk
import com.priratra.xiniubox.listen.engine.PlaybackListener
import com.priratra.xiniubox.listen.engine.TalkifyMicrosoftEngineBridge


import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ListenActivity : AppCompatActivity() {

    // 控制器
    private lateinit var binding: ActivityListenBinding
    /**
     * Created on first use from getInstance(this); every play, stop, voice list and offset query
     * in this activity goes through this instance.
     */
    private val bridge: TalkifyMicrosoftEngineBridge by lazy {
        TalkifyMicrosoftEngineBridge.getInstance(this)
    }

    // 书籍与章节信息
    private var currentBook: Book? = null
    /**
     * Chapter indices in this class are 1-based, so the current chapter is
     * chapterList[currentChapterIndex - 1].
     */
    private var chapterList: ArrayList<Chapter> = ArrayList()
    /**
     * Always at least 1, because onCreate coerces the Intent value.
     */
    private var currentChapterIndex: Int = 1
    /**
     * Only used when no character offset was supplied: loadChapter maps page n to offset (n - 1) *
     * 350, so page 3 starts at 700.
     */
    private var currentPageIndex: Int = 1
    /**
     * Also acts as a staleness check: loadChapter drops fetched text whose URL no longer equals
     * this value.
     */
    private var currentChapterUrl: String = ""
    /**
     * Empty while a chapter is loading; resumePlayback refuses to start while it is blank.
     */
    private var currentChapterText: String = ""

    // 播放进度
    private var savedPauseOffset = 0

    // 音色与语速
    private var currentVoiceId: String = ""
    private var currentVoiceName: String = ""
    /**
     * One of the five values offered by the speed dialog, or whatever ListenConfigManager
     * returned; it is passed to the bridge as its speed multiplier.
     */
    var currentSpeed: Float = 1.0f
    /**
     * Estimated characters per second, 4.8 at 1.0x, used for every time label. For example, 2400
     * characters at 1.0x gives 2400 / 4.8 = 500 s ("08:20"); at 2.0x it gives 250 s.
     */
    private val actualCPS: Float get() = currentSpeed * 4.8f

    // 段落
    private var paragraphs: List<String> = emptyList()
    /**
     * Start position of each paragraph in the raw chapter text, parallel to paragraphs and
     * ascending.
     */
    private var paragraphOffsets: List<Int> = emptyList()
    /**
     * -1 means nothing is highlighted, so the first highlightParagraph(0) call is not skipped as a
     * repeat.
     */
    private var activeParagraphIndex: Int = -1

    // 定时
    private var timerJob: Job? = null
    /**
     * Polling coroutine started by startUiUpdateLoop and cancelled in onDestroy.
     */
    private var uiUpdateJob: Job? = null
    /**
     * Set by the "播完本章" timer option and consumed by the next openChapter call, which then loads
     * without speaking.
     */
    private var stopAfterChapter: Boolean = false

    // 每段的播放块
    private var allChunks: List<PlayChunk> = emptyList()

    // 指令监听
    private val commandListener = object : ListenStateManager.CommandListener {
        // STOP clears the global book URL and playing flag directly because bridge.stop() runs
        // first, and pausePlayback returns without touching the flags whenever bridge.isPlaying is
        // already false.
        override fun onCommand(cmd: String) {
            when (cmd) {
                "PAUSE" -> pausePlayback()
                "RESUME" -> resumePlayback()
                "STOP" -> {
                    Log.d("ListenActivity", "收到 STOP 命令，停止听书")
                    bridge.stop()
                    pausePlayback()
                    ListenStateManager.setCurrentBookUrl("")
                    ListenStateManager.currentBookUrlFlow.value = ""
                    ListenStateManager.isPlayingFlow.value = false
                    finish()
                }
            }
        }
    }

    /**
     * Intent extras are read and published before any UI is bound. The chapter load runs last,
     * after the polling loop has started.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityListenBinding.inflate(layoutInflater)
        setContentView(binding.root)

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                Log.d("ListenActivity", "物理返回：关闭听书界面")
                finish()
            }
        })

        // ========== 重要：从 Intent 获取书籍和章节信息 ==========
        currentBook = intent.getSerializableExtra("extra_book_data") as? Book

        val bookTitle = intent.getStringExtra("extra_book_title") ?: ""
        val chapterTitle = intent.getStringExtra("extra_chapter_title") ?: ""
        currentChapterUrl = intent.getStringExtra("extra_chapter_url") ?: ""
        // A zero or negative index is raised to 1, so the first chapter is used instead of an
        // index before the list.
        currentChapterIndex = intent.getIntExtra("extra_chapter_index", 1)
            .coerceAtLeast(1)
        currentPageIndex = intent.getIntExtra("extra_page_index", 1)
            .coerceAtLeast(1)

        // 从 extra_char_offset 获取阅读进度
        val charOffset = intent.getIntExtra("extra_char_offset", -1)
        // Only positive offsets are kept. A missing value (-1) or 0 leaves savedPauseOffset at 0,
        // which lets loadChapter fall back to the page index.
        if (charOffset > 0) {
            savedPauseOffset = charOffset
            Log.d("ListenActivity", "接收到阅读进度: $charOffset")
        }

        // 同时从悬浮球获取进度
        val savedOffset = intent.getIntExtra("extra_saved_offset", -1)
        // This extra is read second, so it wins when both offsets are present.
        if (savedOffset > 0) {
            savedPauseOffset = savedOffset
            Log.d("ListenActivity", "接收到悬浮球进度: $savedOffset")
        }

        val flatExtra = intent.getSerializableExtra("extra_chapter_list")
        // A missing or non-list extra leaves an empty list. With an empty list, prev shows
        // "已经是第一章了", next shows "全书已读完", and the directory dialog has no entries.
        chapterList = (flatExtra as? ArrayList<Chapter>) ?: ArrayList()

        // 保存到全局状态
        ListenStateManager.setCurrentBookUrl(currentBook?.url ?: "")
        ListenStateManager.currentBookUrlFlow.value = currentBook?.url ?: ""
        ListenStateManager.setCurrentBookTitle(currentBook?.title ?: "")
        ListenStateManager.currentBook = currentBook
        ListenStateManager.chapterList = chapterList
        ListenStateManager.setCurrentChapterTitle(chapterTitle)
        ListenStateManager.setCurrentChapterUrl(currentChapterUrl)
        ListenStateManager.setCurrentChapterIndex(currentChapterIndex)

        // Commands reach onCommand by two routes: this listener, which is removed in onDestroy,
        // and the commandFlow collector, which ends with lifecycleScope.
        ListenStateManager.addCommandListener(commandListener)
        lifecycleScope.launch { ListenStateManager.commandFlow.collect { commandListener.onCommand(it) } }

        // UI 初始化
        binding.tvBookName.text = currentBook?.title ?: bookTitle.ifBlank { "听书" }
        binding.tvChapter.text = chapterTitle.ifBlank { "当前章节：未选择" }
        binding.btnPlaylist.text = if (chapterList.isNotEmpty()) "${chapterList.size}章" else "目录"

        currentVoiceId = ListenConfigManager.getVoiceId(this)
        currentVoiceName = ListenConfigManager.getVoiceName(this)
        currentSpeed = ListenConfigManager.getSpeed(this)
        binding.tvVoiceCurrent.text = "$currentVoiceName >"
        // The label is matched on exact float values. A stored speed outside the list shows
        // "1.0x", while currentSpeed still holds the stored value.
        binding.btnSpeed.text = when (currentSpeed) {
            0.75f -> "0.75x"
            1.0f -> "1.0x"
            1.25f -> "1.25x"
            1.5f -> "1.5x"
            2.0f -> "2.0x"
            else -> "1.0x"
        }

        // 把保存的语速同步给播放引擎
        bridge.currentSpeedMultiplier = currentSpeed

        binding.btnTimer.text = "定时"
        updatePlayIcon(false)

        // The cover is loaded only when the book has a non-blank cover URL.
        if (currentBook?.coverUrl.isNullOrBlank().not()) {
            Glide.with(this).load(currentBook?.coverUrl).into(binding.ivCover)
        }

        // 控件事件
        binding.btnBack.setOnClickListener {
            Log.d("ListenActivity", "点击返回按钮：关闭听书界面")
            finish()
        }
        binding.btnVoiceSettings.setOnClickListener { showVoiceSelectionDialog() }
        binding.btnSpeed.setOnClickListener { showSpeedSelectionDialog() }
        binding.btnTimer.setOnClickListener { showTimerSelectionDialog() }
        binding.btnAddBookshelf.setOnClickListener { addToBookshelf() }

        binding.btnReadOriginal.setOnClickListener {
            Log.d("ListenActivity", "========== 点击看原文 ==========")
            Log.d("ListenActivity", "当前章节索引: $currentChapterIndex")
            Log.d("ListenActivity", "当前章节URL: $currentChapterUrl")
            Log.d("ListenActivity", "当前章节内偏移: $savedPauseOffset")
            Log.d("ListenActivity", "当前章节总长度: ${currentChapterText.length}")
            Log.d("ListenActivity", "全局状态章节索引: ${ListenStateManager.getCurrentChapterIndex()}")

            // REORDER_TO_FRONT brings an existing ReadActivity in the task forward rather than
            // stacking a new one. It receives the 1-based chapter index and the current in-chapter
            // offset.
            val intent = Intent(this, ReadActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                putExtra("book_data", currentBook)
                putExtra("extra_chapter_index", currentChapterIndex)
                putExtra("extra_char_offset_in_chapter", savedPauseOffset)
            }
            Log.d("ListenActivity", "已传递章节索引=$currentChapterIndex, 章节内偏移=$savedPauseOffset 到 ReadActivity")
            startActivity(intent)
        }
        binding.btnPlay.setOnClickListener {
            // The toggle follows the bridge's own playing state, not a local flag.
            if (bridge.isPlaying) pausePlayback() else resumePlayback()
        }
        binding.btnPrev.setOnClickListener {
            // The index is decremented before the lookup, so going back from chapter 3 sets it to
            // 2 and opens chapterList[1].
            if (chapterList.isNotEmpty() && currentChapterIndex > 1) {
                currentChapterIndex--
                chapterList.getOrNull(currentChapterIndex - 1)?.let { openChapter(it) }
            } else {
                Toast.makeText(this, "已经是第一章了", Toast.LENGTH_SHORT).show()
            }
        }
        binding.btnNext.setOnClickListener {
            playNextChapter(manual = true)
        }
        binding.btnPlaylist.setOnClickListener { showDirectoryPicker() }

        // 拖动进度条
        binding.seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // While dragging, only the time label and highlight preview the new position; speech
            // is restarted on release.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    binding.tvCurrentTime.text = formatTime((progress / actualCPS).toInt())
                    highlightParagraph(findParagraphIndexByOffset(progress))
                }
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            // On release, playing audio is stopped and restarted from the nearest chunk. When
            // paused, only the offset is stored for the next resume.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                val pos = seekBar?.progress ?: 0
                if (bridge.isPlaying) {
                    pausePlayback()
                    startSpeakFrom(pos)
                } else {
                    savedPauseOffset = pos
                    updateProgressUI(savedPauseOffset)
                }
            }
        })

        startUiUpdateLoop()
        // With a blank URL nothing is loaded, and the text area stays empty until a chapter is
        // picked.
        if (currentChapterUrl.isNotBlank()) {
            loadChapter(currentChapterUrl, autoSpeak = true)
        }
    }

    /**
     * Every 100 ms while the bridge is playing, copies its global offset into the seek bar,
     * savedPauseOffset and the shared currentCharOffset flow. Negative offsets are ignored. The
     * loop runs until the job is cancelled or lifecycleScope ends.
     */
    private fun startUiUpdateLoop() {
        uiUpdateJob?.cancel()
        uiUpdateJob = lifecycleScope.launch {
            while (true) {
                if (bridge.isPlaying) {
                    val offset = bridge.getCurrentGlobalOffset()
                    if (offset >= 0) {
                        updateProgressUI(offset)
                        savedPauseOffset = offset
                        ListenStateManager.currentCharOffset.value = offset
                    }
                }
                delay(100)
            }
        }
    }

    private fun showSpeedSelectionDialog() {
        // speeds and speedValues are parallel lists; a list position indexes both.
        val speeds = listOf("0.75x", "1.0x", "1.25x", "1.5x", "2.0x")
        val speedValues = listOf(0.75f, 1.0f, 1.25f, 1.5f, 2.0f)
        val bottomSheetDialog = BottomSheetDialog(this)
        val container = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            val radius = 32.dp
            background = GradientDrawable().apply {
                setColor(Color.WHITE)
                // GradientDrawable takes x/y radius pairs for top-left, top-right, bottom-right
                // and bottom-left, so only the two top corners are rounded.
                cornerRadii = floatArrayOf(radius.toFloat(), radius.toFloat(), radius.toFloat(), radius.toFloat(), 0f, 0f, 0f, 0f)
            }
            setPadding(0, 16.dp, 0, 24.dp)
        }
        val titleTextView = TextView(this).apply {
            text = "选择倍速"
            textSize = 16f
            setTextColor(Color.parseColor("#333333"))
            gravity = Gravity.CENTER
            setPadding(0, 0, 0, 12.dp)
            setTypeface(Typeface.DEFAULT_BOLD)
        }
        container.addView(titleTextView)
        val listView = ListView(this).apply {
            divider = ColorDrawable(Color.parseColor("#EEEEEE"))
            dividerHeight = 1
        }
        container.addView(listView)
        bottomSheetDialog.setContentView(container)
        // The sheet's own background is made transparent so the rounded container background shows
        // through.
        bottomSheetDialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.setBackgroundColor(Color.TRANSPARENT)
        listView.adapter = object : ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, speeds) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent) as TextView
                // The row matching the current speed is drawn in red.
                view.setTextColor(Color.parseColor(if (speedValues[position] == currentSpeed) "#D32F2F" else "#333333"))
                view.setGravity(Gravity.CENTER)
                return view
            }
        }
        // Applies the new speed: it is persisted, the total and current time labels are recomputed
        // with the new actualCPS, and active speech is restarted so the bridge uses the new
        // multiplier. The restart snaps to the start of the current chunk.
        listView.setOnItemClickListener { _, _, pos, _ ->
            currentSpeed = speedValues[pos]
            binding.btnSpeed.text = speeds[pos]
            bridge.currentSpeedMultiplier = currentSpeed
            ListenConfigManager.saveConfig(this, currentVoiceId, currentVoiceName, currentSpeed)
            binding.tvTotalTime.text = formatTime((currentChapterText.length / actualCPS).toInt())
            updateProgressUI(savedPauseOffset)
            if (bridge.isPlaying) {
                pausePlayback()
                resumePlayback()
            }
            bottomSheetDialog.dismiss()
        }
        bottomSheetDialog.show()
    }

    private fun showTimerSelectionDialog() {
        val names = listOf("取消定时", "15分钟", "30分钟", "60分钟", "90分钟", "播完本章")
        // Parallel to names: 0 cancels the timer, -1 means stop after the current chapter, and any
        // other value is a countdown in minutes.
        val values = listOf(0, 15, 30, 60, 90, -1)
        val bottomSheetDialog = BottomSheetDialog(this)
        val container = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            val radius = 32.dp
            background = GradientDrawable().apply {
                setColor(Color.WHITE)
                cornerRadii = floatArrayOf(radius.toFloat(), radius.toFloat(), radius.toFloat(), radius.toFloat(), 0f, 0f, 0f, 0f)
            }
            setPadding(0, 16.dp, 0, 24.dp)
        }
        val titleTextView = TextView(this).apply {
            text = "定时关闭"
            textSize = 16f
            setTextColor(Color.parseColor("#333333"))
            gravity = Gravity.CENTER
            setPadding(0, 0, 0, 12.dp)
            setTypeface(Typeface.DEFAULT_BOLD)
        }
        container.addView(titleTextView)
        val listView = ListView(this).apply {
            divider = ColorDrawable(Color.parseColor("#EEEEEE"))
            dividerHeight = 1
        }
        container.addView(listView)
        bottomSheetDialog.setContentView(container)
        bottomSheetDialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.setBackgroundColor(Color.TRANSPARENT)
        listView.adapter = object : ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent) as TextView
                view.setTextColor(Color.parseColor("#333333"))
                view.setGravity(Gravity.CENTER)
                return view
            }
        }
        listView.setOnItemClickListener { _, _, pos, _ ->
            startTimer(values[pos])
            bottomSheetDialog.dismiss()
        }
        bottomSheetDialog.show()
    }

    private fun showVoiceSelectionDialog() {
        val bottomSheetDialog = BottomSheetDialog(this)
        val container = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            val radius = 32.dp
            background = GradientDrawable().apply {
                setColor(Color.WHITE)
                cornerRadii = floatArrayOf(radius.toFloat(), radius.toFloat(), radius.toFloat(), radius.toFloat(), 0f, 0f, 0f, 0f)
            }
            setPadding(0, 16.dp, 0, 24.dp)
        }

        val titleTextView = TextView(this).apply {
            text = "选择音色"
            textSize = 16f
            setTextColor(Color.parseColor("#333333"))
            gravity = Gravity.CENTER
            setPadding(0, 0, 0, 12.dp)
            setTypeface(Typeface.DEFAULT_BOLD)
        }
        container.addView(titleTextView)

        val listView = ListView(this).apply {
            divider = ColorDrawable(Color.parseColor("#EEEEEE"))
            dividerHeight = 1
        }
        container.addView(listView)
        bottomSheetDialog.setContentView(container)
        bottomSheetDialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.setBackgroundColor(Color.TRANSPARENT)
        // The sheet is shown before the voice list is fetched, and the adapter is attached
        // afterwards.
        bottomSheetDialog.show()

        val voices = bridge.getAvailableVoices()
        // voiceNames keeps the order of voices, so a clicked position maps back to the same voice
        // object.
        val voiceNames = voices.map { it.name }

        listView.adapter = object : ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, voiceNames) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent) as TextView
                view.setTextColor(Color.parseColor("#333333"))
                view.setGravity(Gravity.CENTER)
                return view
            }
        }

        listView.setOnItemClickListener { _, _, pos, _ ->
            val selectedVoice = voices[pos]
            // 选中后记录 ID 和名称
            currentVoiceId = selectedVoice.id
            currentVoiceName = selectedVoice.name

            binding.tvVoiceCurrent.text = "$currentVoiceName >"

            ListenConfigManager.saveConfig(this@ListenActivity, currentVoiceId, currentVoiceName, currentSpeed)
            // Speech is restarted because startSpeakFrom passes currentVoiceId to the bridge only
            // when playback begins.
            if (bridge.isPlaying) { pausePlayback(); resumePlayback() }
            bottomSheetDialog.dismiss()
        }
    }

    /**
     * Any earlier countdown and the stop-after-chapter mode are cleared first, so only one timer
     * mode is ever active. A countdown ticks once per second: 15 minutes starts at 900 s and shows
     * "15:00". At zero it pauses playback but leaves the screen open.
     */
    private fun startTimer(minutes: Int) {
        timerJob?.cancel()
        stopAfterChapter = false
        if (minutes == 0) { binding.btnTimer.text = "定时"; Toast.makeText(this, "定时已取消", Toast.LENGTH_SHORT).show(); return }
        if (minutes == -1) { stopAfterChapter = true; binding.btnTimer.text = "本章"; Toast.makeText(this, "播完本章后将停止", Toast.LENGTH_SHORT).show(); return }
        timerJob = lifecycleScope.launch {
            var secondsLeft = minutes * 60
            while (secondsLeft > 0) {
                val mins = secondsLeft / 60
                val secs = secondsLeft % 60
                binding.btnTimer.text = String.format("%02d:%02d", mins, secs)
                delay(1000); secondsLeft--
            }
            binding.btnTimer.text = "定时"
            pausePlayback()
            Toast.makeText(this@ListenActivity, "定时结束，已停止播放", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Expects the play button's first child to be an ImageView. Any exception is swallowed, so the
     * icon simply stays unchanged.
     */
    private fun updatePlayIcon(isPlaying: Boolean) {
        val icon = if (isPlaying) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play
        try {
            (binding.btnPlay.getChildAt(0) as ImageView).setImageResource(icon)
        } catch (e: Exception) {}
    }

    /**
     * Callers must set currentChapterIndex before calling. All per-chapter state is reset,
     * including the offset and page index, so the new chapter starts at offset 0.
     */
    private fun openChapter(chapter: Chapter) {
        currentChapterUrl = chapter.url
        currentChapterText = ""
        paragraphs = emptyList()
        paragraphOffsets = emptyList()
        allChunks = emptyList()
        savedPauseOffset = 0
        currentPageIndex = 1
        activeParagraphIndex = -1

        // Speech is stopped before the views are cleared, so no chunk callback highlights a
        // paragraph of the old chapter.
        if (bridge.isPlaying) pausePlayback()
        binding.tvChapter.text = chapter.title
        (binding.scrollContainer.getChildAt(0) as ViewGroup).removeAllViews()
        binding.seekbar.progress = 0
        binding.tvCurrentTime.text = "00:00"
        binding.tvTotalTime.text = "00:00"
        ListenStateManager.setCurrentChapterTitle(chapter.title)
        ListenStateManager.setCurrentChapterUrl(chapter.url)
        ListenStateManager.setCurrentChapterIndex(currentChapterIndex)

        // When stop-after-chapter is armed, the chapter is loaded silently and the mode is
        // disarmed.
        if (stopAfterChapter) {
            stopAfterChapter = false
            binding.btnTimer.text = "定时"
            Toast.makeText(this, "定时本章结束，已暂停", Toast.LENGTH_SHORT).show()
            loadChapter(chapter.url, autoSpeak = false)
            return
        }
        loadChapter(chapter.url, autoSpeak = true)
    }

    /**
     * Fetches on the IO dispatcher. Any exception becomes an empty string and is reported as a
     * read failure; on failure the old text stays empty and playback cannot start.
     */
    private fun loadChapter(chapterUrl: String, autoSpeak: Boolean) {
        lifecycleScope.launch {
            val content = withContext(Dispatchers.IO) { runCatching { Crawler.getContent(chapterUrl) }.getOrElse { "" } }
            // If another chapter was opened while this fetch ran, its result is discarded.
            if (chapterUrl != currentChapterUrl) return@launch
            if (content.isBlank()) {
                Toast.makeText(this@ListenActivity, "章节读取失败", Toast.LENGTH_SHORT).show()
                return@launch
            }
            currentChapterText = content
            buildParagraphViews(content)
            // The seek bar is measured in characters, so its progress equals a character offset.
            binding.seekbar.max = content.length
            binding.tvTotalTime.text = formatTime((content.length / actualCPS).toInt())

            // The page fallback applies only when no offset was carried over.
            if (savedPauseOffset == 0 && currentPageIndex > 1) {
                savedPauseOffset = (currentPageIndex - 1) * 350
            }

            if (autoSpeak) {
                Log.d("ListenActivity", "自动播放: savedPauseOffset=$savedPauseOffset, autoSpeak=$autoSpeak")
                startSpeakFrom(savedPauseOffset)
            }
        }
    }

    /**
     * Minutes are not capped at 59: 500 gives "08:20" and 3700 gives "61:40".
     */
    private fun formatTime(totalSeconds: Int): String {
        val min = totalSeconds / 60
        val sec = totalSeconds % 60
        return String.format("%02d:%02d", min, sec)
    }

    private fun updateProgressUI(currentOffset: Int) {
        binding.seekbar.progress = currentOffset
        binding.tvCurrentTime.text = formatTime((currentOffset / actualCPS).toInt())
    }

    /**
     * Paragraphs are the trimmed non-empty lines of the text. Each offset is found by searching
     * forward from the end of the previous paragraph, so repeated identical lines map to
     * successive positions rather than to the first occurrence.
     */
    private fun buildParagraphViews(content: String) {
        val list = content.split("\n").map { it.trim() }.filter { it.isNotEmpty() }
        paragraphs = list
        val offsets = mutableListOf<Int>()
        var cumulative = 0
        for (p in paragraphs) {
            offsets.add(cumulative)
            val idx = content.indexOf(p, cumulative)
            if (idx != -1) { offsets[offsets.size-1] = idx; cumulative = idx + p.length } else { cumulative += p.length }
        }
        paragraphOffsets = offsets

        val chunks = mutableListOf<PlayChunk>()
        for ((pi, para) in list.withIndex()) {
            val base = paragraphOffsets[pi]
            var start = 0
            // Splits each paragraph into chunks of at most 120 characters. When the cut falls
            // inside the paragraph, it moves back to just after the nearest listed punctuation
            // mark; if there is none, the hard cut at 120 is kept. For example, a 300-character
            // paragraph with a '，' at index 99 yields a first chunk covering 0 to 100.
            while (start < para.length) {
                // Each chunk is at most 120 characters.
                var end = (start + 120).coerceAtMost(para.length)
                if (end < para.length) {
                    var bp = end - 1
                    while (bp > start && para[bp] !in listOf('。','！','？','；','”','，',',')) bp--
                    if (bp != start) end = bp + 1
                }
                val slice = para.substring(start, end)
                // The chunk offset is global (paragraph base plus position within the paragraph),
                // matching the seek bar and savedPauseOffset.
                chunks.add(PlayChunk(slice, pi, base + start, slice.length))
                start = end
            }
        }
        allChunks = chunks

        // One TextView per paragraph is added in order; highlightParagraph relies on child index
        // equalling paragraph index.
        val container = binding.scrollContainer.getChildAt(0) as ViewGroup
        container.removeAllViews()
        for ((index, para) in list.withIndex()) {
            container.addView(TextView(this).apply {
                text = para
                textSize = 18f
                setTextColor(Color.parseColor("#66FFFFFF"))
                setLineSpacing(12.dp.toFloat(), 1f)
                setPadding(0, 0, 0, 16.dp)
                setTypeface(Typeface.DEFAULT_BOLD)
                // Tapping a paragraph restarts speech at that paragraph's start offset.
                setOnClickListener {
                    if (bridge.isPlaying) pausePlayback()
                    startSpeakFrom(paragraphOffsets.getOrNull(index) ?: 0)
                }
            })
        }
    }

    /**
     * Repeats and out-of-range indices are ignored. The active paragraph is enlarged and scrolled
     * so its top sits a third of the way down the view; post defers the scroll until after the
     * size change is laid out.
     */
    private fun highlightParagraph(index: Int) {
        if (index == activeParagraphIndex || index !in paragraphs.indices) return
        activeParagraphIndex = index
        val container = binding.scrollContainer.getChildAt(0) as ViewGroup
        for (i in 0 until container.childCount) {
            (container.getChildAt(i) as? TextView)?.let { tv ->
                if (i == index) { tv.setTextColor(Color.WHITE); tv.textSize = 22f
                    binding.scrollContainer.post { binding.scrollContainer.smoothScrollTo(0, (tv.top - binding.scrollContainer.height/3).coerceAtLeast(0)) }
                } else { tv.setTextColor(Color.parseColor("#66FFFFFF")); tv.textSize = 18f }
            }
        }
    }

    /**
     * Returns the last paragraph whose start is at or before the offset. With offsets [0, 50,
     * 120], offset 80 gives 1. An offset before every start, or an empty list, gives 0.
     */
    private fun findParagraphIndexByOffset(offset: Int): Int {
        for (i in paragraphOffsets.indices.reversed()) if (offset >= paragraphOffsets[i]) return i
        return 0
    }

    /**
     * Picks the first chunk whose midpoint is at or after the offset. For a chunk at 100 with
     * length 120 (midpoint 160), offset 150 starts at this chunk and offset 170 starts at the next
     * one. Offsets past every midpoint use the last chunk. Nothing happens when no chunks exist.
     */
    private fun startSpeakFrom(offset: Int) {
        if (allChunks.isEmpty()) return
        var startIdx = allChunks.lastIndex
        for (i in allChunks.indices) {
            if (offset <= allChunks[i].charOffset + allChunks[i].textLength / 2) { startIdx = i; break }
        }
        // The stored position snaps to the chosen chunk's start, which is where speech actually
        // begins.
        savedPauseOffset = allChunks[startIdx].charOffset
        updateProgressUI(savedPauseOffset)
        updatePlayIcon(true)

        // 同步全局播放状态
        ListenStateManager.setPlaying(true)
        ListenStateManager.isPlayingFlow.value = true

        // A view of allChunks from the chosen chunk to the end; the bridge receives only what is
        // left to play.
        val remaining = allChunks.subList(startIdx, allChunks.size)
        bridge.startPlaying(remaining, currentVoiceId, object : PlaybackListener {
            override fun onChunkStart(chunk: PlayChunk) {
                highlightParagraph(chunk.paragraphIndex)
                savedPauseOffset = chunk.charOffset
            }
            // Passing manual = false keeps stop-after-chapter armed, so openChapter loads the next
            // chapter without speaking.
            override fun onAllFinished() = playNextChapter(manual = false)
            override fun onError(msg: String) { Toast.makeText(this@ListenActivity, "播放出错", Toast.LENGTH_SHORT).show(); pausePlayback() }
        })
    }

    /**
     * A manual skip disarms stop-after-chapter. At the last chapter, or with an empty list,
     * playback pauses with a "全书已读完" toast.
     */
    private fun playNextChapter(manual: Boolean) {
        if (manual && stopAfterChapter) { stopAfterChapter = false; binding.btnTimer.text = "定时" }
        if (chapterList.isNotEmpty() && currentChapterIndex < chapterList.size) {
            currentChapterIndex++
            chapterList.getOrNull(currentChapterIndex - 1)?.let { openChapter(it) }
        } else {
            Toast.makeText(this, "全书已读完", Toast.LENGTH_SHORT).show(); pausePlayback()
        }
    }

    /**
     * Does nothing unless the bridge reports it is playing. Otherwise it stops the bridge, clears
     * the shared playing flags, and redraws the icon and progress at savedPauseOffset.
     */
    fun pausePlayback() {
        if (!bridge.isPlaying) return

        bridge.stop()

        ListenStateManager.setPlaying(false)
        ListenStateManager.isPlayingFlow.value = false

        updatePlayIcon(false)
        updateProgressUI(savedPauseOffset)
    }

    /**
     * Speech resumes from savedPauseOffset, which startSpeakFrom snaps to a chunk start.
     */
    private fun resumePlayback() {
        if (currentChapterText.isBlank()) { Toast.makeText(this, "章节加载中，请稍候", Toast.LENGTH_SHORT).show(); return }
        startSpeakFrom(savedPauseOffset)
    }

    private fun showDirectoryPicker() {
        val items = chapterList.mapIndexed { i, ch -> "${i+1}. ${ch.title}" }.toTypedArray()
        AlertDialog.Builder(this).setTitle("目录").setItems(items) { _, which ->
            currentChapterIndex = which + 1
            openChapter(chapterList[which])
        }.setNegativeButton("取消", null).show()
    }

    /**
     * Rounds to the nearest pixel: 12 at density 2.625 gives 31.5 + 0.5, which becomes 32.
     */
    private val Int.dp: Int get() = (this * resources.displayMetrics.density + 0.5f).toInt()

    /**
     * Does nothing without a book. The change broadcast is sent only when the book is actually
     * added.
     */
    private fun addToBookshelf() {
        val book = currentBook ?: return
        if (!BookshelfManager.isBookOnShelf(this, book.url)) {
            BookshelfManager.addBook(this, book)
            sendBroadcast(Intent("com.priratra.xiniubox.BOOKSHELF_CHANGED"))
            Toast.makeText(this, "已加入书架", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(this, "书籍已在书架中", Toast.LENGTH_SHORT).show()
        }
        updateAddToBookshelfButton()
    }

    /**
     * Once the book is on the shelf, the button is disabled and relabelled.
     */
    private fun updateAddToBookshelfButton() {
        val book = currentBook ?: return
        val isOnShelf = BookshelfManager.isBookOnShelf(this, book.url)
        if (isOnShelf) {
            binding.btnAddBookshelf.text = "已加书架"
            binding.btnAddBookshelf.isEnabled = false
        } else {
            binding.btnAddBookshelf.text = "加书架"
            binding.btnAddBookshelf.isEnabled = true
        }
    }

    /**
     * Unregisters the command listener and cancels the polling and timer coroutines.
     */
    override fun onDestroy() {
        super.onDestroy()
        ListenStateManager.removeCommandListener(commandListener)
        uiUpdateJob?.cancel()
        timerJob?.cancel()
    }

    /**
     * Labels and shared chapter state are refreshed from chapterList on every resume, and the
     * bookshelf button reflects changes made on other screens.
     */
    override fun onResume() {
        super.onResume()
        if (currentChapterUrl.isNotBlank()) {
            val chapter = chapterList.getOrNull(currentChapterIndex - 1)
            if (chapter != null) {
                binding.tvChapter.text = chapter.title
                ListenStateManager.setCurrentChapterTitle(chapter.title)
                ListenStateManager.setCurrentChapterUrl(chapter.url)
                ListenStateManager.setCurrentChapterIndex(currentChapterIndex)
            }
        }
        binding.tvBookName.text = currentBook?.title ?: "听书"
        binding.btnPlaylist.text = if (chapterList.isNotEmpty()) "${chapterList.size}章" else "目录"
        updateAddToBookshelfButton()
    }
}
