/*
 * Serializable holder for one book's display and reading-state fields. copy() carries over id,
 * which defaults to a random UUID, and equals compares every field, mutable flags such as
 * isSelected included.
 */
package com.priratra.xiniubox

import java.io.Serializable
import java.util.UUID

data class Book(
    var title: String = "",
    var url: String = "",
    var coverUrl: String = "",
    var author: String = "未知",
    var intro: String = "暂无简介",
    var source: String = "本地",
    var score: String = "0.0",
    var status: String = "连载",
    var category: String = "未知",
    val id: String = UUID.randomUUID().toString(),
    val coverText: String = "-TXT-",
    var progress: Int = 0,
    var isFinished: Boolean = false,
    var isReReading: Boolean = false,
    var isSelected: Boolean = false,
    var addedTime: Long = 0L
) : Serializable {
    // 返回书籍链接，与 url 相同
    fun getBookUrl(): String = url
}
