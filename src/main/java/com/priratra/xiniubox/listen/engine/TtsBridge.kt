package com.priratra.xiniubox.listen.engine

import com.priratra.xiniubox.listen.data.VoiceOption

/**
 * TTS 引擎适配层接口
 * 每个实现类代表一个 TTS 后端
 */
interface TtsBridge {
    /** 合成语音，返回音频字节数据 */
    fun synthesize(text: String, voiceId: String): ByteArray

    /** 本引擎可用的音色列表 */
    val availableVoices: List<VoiceOption>
}
