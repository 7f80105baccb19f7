/*
 * Keeps the listening voice id, its display name and the speech speed in the private listen_config
 * preferences, reading each value fresh on every call and falling back to a default when nothing
 * has been saved.
 */
package com.priratra.xiniubox.listen.data

import android.content.Context

/** 听书配置（音色与语速）持久化 */
object ListenConfigManager {
    private const val PREF_NAME = "listen_config"

    private const val KEY_VOICE_ID = "voice_id"
    private const val KEY_VOICE_NAME = "voice_name"
    private const val KEY_SPEED = "speed"

    // 默认音色为微软引擎的第一个音色（晓晓），语速 1.0x
    private const val DEFAULT_VOICE_ID = "zh-CN-XiaoxiaoNeural"
    private const val DEFAULT_VOICE_NAME = "晓晓"
    private const val DEFAULT_SPEED = 1.0f

    /**
     * The elvis keeps the result non-null for Kotlin, because getString is declared as returning a
     * nullable String.
     */
    fun getVoiceId(context: Context): String =
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .getString(KEY_VOICE_ID, DEFAULT_VOICE_ID) ?: DEFAULT_VOICE_ID

    fun getVoiceName(context: Context): String =
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .getString(KEY_VOICE_NAME, DEFAULT_VOICE_NAME) ?: DEFAULT_VOICE_NAME

    fun getSpeed(context: Context): Float =
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .getFloat(KEY_SPEED, DEFAULT_SPEED)

    /**
     * All three values go into one edit. apply updates the in-memory preferences at once and
     * writes to disk in the background, so a getter called right afterwards already sees the new
     * values.
     */
    fun saveConfig(context: Context, voiceId: String, voiceName: String, speed: Float) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
            .putString(KEY_VOICE_ID, voiceId)
            .putString(KEY_VOICE_NAME, voiceName)
            .putFloat(KEY_SPEED, speed)
            .apply()
    }
}
