package com.priratra.xiniubox.listen.engine

import java.io.File

/** 下载完成的音频块（携带临时文件） */
data class DownloadedChunk(val chunk: PlayChunk, val tempFile: File)
