/*
 * Implements TtsBridge by posting the text and voice id as form fields to one fixed endpoint and
 * returning the response bytes unchanged.
 */
package com.priratra.xiniubox.listen.engine

import com.priratra.xiniubox.listen.data.VoiceOption
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

/**
 * 微软 TTS 引擎适配器
 */
class MicrosoftTtsBridge : TtsBridge {

    /**
     * This is a getter, so each read builds a new list of the three voices.
     */
    override val availableVoices: List<VoiceOption>
        get() = listOf(
            VoiceOption("zh-CN-XiaoxiaoNeural", "晓晓", "zh-CN", "female"),
            VoiceOption("zh-CN-YunxiNeural", "云希", "zh-CN", "male"),
            VoiceOption("en-US-AriaNeural", "Aria", "en-US", "female")
        )

    /** 同步调用 TTS 服务（须在后台线程），返回 audio/wav 数据；失败时抛出 IOException */
    override fun synthesize(text: String, voiceId: String): ByteArray {
        val body = FormBody.Builder().add("text", text).add("voice", voiceId).build()
        val request = Request.Builder().url(TTS_URL).post(body).build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("TTS 合成失败: HTTP ${response.code}")
            // A missing body gives an empty array, not an error.
            return response.body?.bytes() ?: ByteArray(0)
        }
    }

    companion object {
        private const val TTS_URL = "https://tts.example/tts/v1/synthesize"
        /**
         * Shared by all instances, so they reuse one client.
         */
        private val client = OkHttpClient()
    }
}
