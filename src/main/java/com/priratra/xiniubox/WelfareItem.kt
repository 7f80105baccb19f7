/*
 * Holds one welfare entry's display fields and its link as strings.
 */
package com.priratra.xiniubox

data class WelfareItem(
    val id: String,
    val icon: String,
    val title: String,
    val content: String,
    val button: String,
    val url: String
)
