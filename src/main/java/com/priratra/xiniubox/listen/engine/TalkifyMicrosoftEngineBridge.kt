/*
 * Plays a list of text chunks as speech. A single background thread turns each chunk into a
 * temporary WAV file in the cache directory, staying at most PREFETCH chunks ahead of playback,
 * and posts each file to the main thread. There it waits in downloaded until playChunk plays it
 * with a MediaPlayer and chains to the next chunk when playback completes. A generation counter
 * ties every queued task, post and completion listener to one startPlaying call. stop increments
 * the counter, so stale work discards its result and deletes its file.
 */
package com.priratra.xiniubox.listen.engine

import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.priratra.xiniubox.listen.data.VoiceOption
import java.io.File
import java.util.concurrent.Executors

/**
 * 听书播放引擎：后台线程逐块通过 MicrosoftTtsBridge 合成音频（保存为临时文件），
 * 主线程用 MediaPlayer 按顺序播放；回调均在主线程。
 */
class TalkifyMicrosoftEngineBridge private constructor(private val context: Context) {

    companion object {
        private const val TAG = "TalkifyEngine"
        // 最多提前合成的块数
        private const val PREFETCH = 2

        @Volatile
        private var instance: TalkifyMicrosoftEngineBridge? = null

        /**
         * Double-checked locking on the companion; the application context is kept, so the
         * singleton holds no activity.
         */
        fun getInstance(context: Context): TalkifyMicrosoftEngineBridge =
            instance ?: synchronized(this) {
                instance ?: TalkifyMicrosoftEngineBridge(context.applicationContext).also { instance = it }
            }
    }

    private val tts: TtsBridge = MicrosoftTtsBridge()
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * With one thread, a new session's synthesis task starts only after the previous task returns.
     * That happens at the old task's next generation check or after its current synthesize call.
     */
    private val downloader = Executors.newSingleThreadExecutor()

    /** 播放倍速，每块开始播放时生效 */
    var currentSpeedMultiplier: Float = 1.0f

    /** 从 startPlaying 到 stop 之间为 true */
    var isPlaying: Boolean = false
        private set

    // 每次 startPlaying/stop 递增，旧任务据此作废
    @Volatile
    private var generation = 0
    @Volatile
    private var playingIndex = 0
    private var chunks: List<PlayChunk> = emptyList()
    private var listener: PlaybackListener? = null
    private val downloaded = HashMap<Int, DownloadedChunk>()
    private var player: MediaPlayer? = null
    private var currentChunk: PlayChunk? = null

    fun getAvailableVoices(): List<VoiceOption> = tts.availableVoices

    fun startPlaying(chunks: List<PlayChunk>, voiceId: String, listener: PlaybackListener) {
        stop()
        // This is read after stop has incremented generation, so this session's tasks compare
        // against the new value.
        val gen = generation
        this.chunks = ArrayList(chunks)
        this.listener = listener
        isPlaying = true
        playingIndex = 0
        // An empty list reports completion synchronously, before startPlaying returns.
        if (this.chunks.isEmpty()) { listener.onAllFinished(); return }
        val list = this.chunks
        downloader.execute {
            for ((i, chunk) in list.withIndex()) {
                // Throttles synthesis. With PREFETCH 2 and playingIndex 0, chunks 0 to 2 are made
                // at once, and chunk 3 polls every 50 ms until playback reaches chunk 1.
                while (gen == generation && i > playingIndex + PREFETCH) Thread.sleep(50)
                if (gen != generation) return@execute
                val file = try {
                    val audio = tts.synthesize(chunk.text, voiceId)
                    if (audio.isEmpty()) throw IllegalStateException("TTS 返回空音频")
                    File.createTempFile("tts_", ".wav", context.cacheDir).apply { writeBytes(audio) }
                } catch (e: Exception) {
                    Log.e(TAG, "合成失败: ${e.message}")
                    mainHandler.post { if (gen == generation) listener.onError(e.message ?: "合成失败") }
                    return@execute
                }
                // The map and the player are updated on the main thread. The chunk starts at once
                // only if playChunk has already moved playingIndex to it and found nothing to
                // play.
                mainHandler.post {
                    if (gen != generation) { file.delete(); return@post }
                    downloaded[i] = DownloadedChunk(chunk, file)
                    if (i == playingIndex && player == null) playChunk(i)
                }
            }
        }
    }

    /** 主线程：播放第 index 块，未合成完时等合成完成后再播 */
    private fun playChunk(index: Int) {
        val gen = generation
        // playingIndex is set even when the chunk is not ready yet; the download post for this
        // index then starts it.
        playingIndex = index
        if (index >= chunks.size) { currentChunk = null; listener?.onAllFinished(); return }
        val item = downloaded.remove(index) ?: return
        val mp = MediaPlayer()
        try {
            mp.setDataSource(item.tempFile.absolutePath)
            mp.setOnCompletionListener {
                it.release(); item.tempFile.delete()
                if (gen == generation) { player = null; playChunk(index + 1) }
            }
            mp.prepare()
            if (currentSpeedMultiplier != 1.0f) mp.playbackParams = mp.playbackParams.setSpeed(currentSpeedMultiplier)
            mp.start()
        } catch (e: Exception) {
            Log.e(TAG, "播放失败: ${e.message}")
            mp.release(); item.tempFile.delete()
            listener?.onError(e.message ?: "播放失败")
            return
        }
        player = mp
        currentChunk = item.chunk
        listener?.onChunkStart(item.chunk)
    }

    /** 当前播放位置（章节内全局字符偏移），未知时返回 -1 */
    fun getCurrentGlobalOffset(): Int {
        val chunk = currentChunk ?: return -1
        // 上一块已播完、下一块尚在合成时停在上一块末尾
        val mp = player ?: return chunk.charOffset + chunk.textLength
        return try {
            val duration = mp.duration
            if (duration <= 0) chunk.charOffset
            else chunk.charOffset + (chunk.textLength.toLong() * mp.currentPosition / duration).toInt().coerceIn(0, chunk.textLength)
        } catch (e: IllegalStateException) {
            chunk.charOffset
        }
    }

    fun stop() {
        // Incrementing first makes every pending post, every completion listener and the old
        // session's synthesis loop see a stale generation.
        generation++
        isPlaying = false
        player?.let { runCatching { it.stop() }; it.release() }
        player = null
        currentChunk = null
        listener = null
        // Files still being synthesized are not in the map yet; their posts delete them when they
        // see the stale generation.
        downloaded.values.forEach { it.tempFile.delete() }
        downloaded.clear()
    }
}
