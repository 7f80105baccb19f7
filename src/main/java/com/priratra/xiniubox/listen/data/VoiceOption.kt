package com.priratra.xiniubox.listen.data

import java.io.Serializable

/** 共享听书音色 */
data class VoiceOption(
    val id: String,
    val name: String,
    val language: String,
    val gender: String = "",
    val engineId: String = "microsoft-tts"
) : Serializable
