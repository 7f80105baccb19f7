package com.priratra.xiniubox.listen.engine

/** 播放状态监听 */
interface PlaybackListener {
    /**
     * Called once for each chunk as it begins playing.
     */
    fun onChunkStart(chunk: PlayChunk)      // chunk 开始播放
    fun onAllFinished()                      // 本章全部播完
    fun onError(msg: String)                 // 播放错误
}
