package com.priratra.xiniubox.listen.engine

import com.priratra.xiniubox.listen.data.VoiceOption

/**
 * 微软 TTS 引擎适配器
 */
class MicrosoftTtsBridge : TtsBridge {

    /**
     * Each read builds a new list; engineId is left at its "microsoft-tts" default for every
     * voice.
     */
    override val availableVoices: List<VoiceOption>
        get() = listOf(
            VoiceOption("zh-CN-XiaoxiaoNeural", "晓晓", "zh-CN", "female"),
            VoiceOption("zh-CN-YunxiNeural", "云希", "zh-CN", "male"),
            VoiceOption("en-US-AriaNeural", "Aria", "en-US", "female")
        )

    override fun synthesize(text: String, voiceId: String): ByteArray {
        // 尚未实现合成，返回空数据
        return ByteArray(0)
    }
}
