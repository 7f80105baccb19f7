/*
 * One chapter's title and URL, plus optional content that is null by default.
 */
package com.priratra.xiniubox

import java.io.Serializable

data class Chapter(
    val title: String,
    val url: String,
    var content: String? = null
) : Serializable
