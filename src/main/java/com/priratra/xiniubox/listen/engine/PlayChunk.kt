package com.priratra.xiniubox.listen.engine

/** 听书播放单元 */
data class PlayChunk(
    val text: String,
    val paragraphIndex: Int,   // 所在自然段落索引
    val charOffset: Int,       // 字符偏移
    val textLength: Int        // 文本长度
)
