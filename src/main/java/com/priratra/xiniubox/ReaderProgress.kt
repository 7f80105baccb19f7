/*
 * One book's saved reading position, which ReaderProgressManager stores as JSON under its bookUrl.
 */
package com.priratra.xiniubox

data class ReaderProgress(
    val bookUrl: String,
    val title: String,
    val coverUrl: String,
    val chapterName: String,
    val chapterIndex: Int,
    val pageIndex: Int,
    val timestamp: Long
)
